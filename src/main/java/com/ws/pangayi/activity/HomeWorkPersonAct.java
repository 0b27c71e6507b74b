/*
 * Shows one home-service worker's profile, read from the serializable person extra into hk, and
 * lets the user follow that worker. initWidget looks up every view and copies hk's fields into
 * text views. It also fills the certificate list through cardAdapter and lays out the skills in a
 * MultipleTextView, padded with blank entries. The follow button posts objkind and objid with the
 * saved token, tagged 2, and handleMessage answers tag 2 with a success toast.
 */
package com.ws.pangayi.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.HomeApplication;
import com.ws.pangayi.tools.BaseMyListViewAdapter;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.widget.MultipleTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类  描  述 : 家政员详情
 */

public class HomeWorkPersonAct extends BaseActivity implements MultipleTextView.OnMultipleTVItemClickListener, View.OnClickListener {
    Button prepareBtn, callBtn, collectBtn;
    ImageView headImg;
    TextView nameText, expTimesText, commendText, goodCommendText, type1Text, type2Text, type3Text, addressText, ageText,
            tiJianText, zhengshuText, marryText, shengXiaoText,
            xingZuoText, workStyleText1, workStyleText2, workStyleText3;
    ListView myListView;
    CheckAct.HK hk;   // 家政员
    /**
     * Must stay declared before cardAdapter: field initializers run in order, and the adapter is
     * built from this list.
     */
    ArrayList<CheckAct.Cards> card = new ArrayList<CheckAct.Cards>();
    String flag;
    List<String> skill_list = new ArrayList<String>();


    @Override
    protected int getContentViewID() {
        return R.layout.person_work_make;
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {

        ((TextView) findViewById(R.id.head_name)).setText("家政员详情");

        // hk is dereferenced throughout initWidget with no null check, so this screen needs the
        // person extra to be present.
        hk = (CheckAct.HK) getIntent().getSerializableExtra("person");
        flag = getIntent().getStringExtra("flag");
        prepareBtn = (Button) findViewById(R.id.login_register);
        headImg = (ImageView) findViewById(R.id.persion_img);
        callBtn = (Button) findViewById(R.id.persion_call);
        collectBtn = (Button) findViewById(R.id.persion_collect);
        callBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);

        // 初始化 数据
        expTimesText = (TextView) findViewById(R.id.person_exp_time);
        commendText = (TextView) findViewById(R.id.person_commend_count);
        goodCommendText = (TextView) findViewById(R.id.person_good_commend);
        type1Text = (TextView) findViewById(R.id.persion_work_style11);
        type2Text = (TextView) findViewById(R.id.persion_work_style12);
        type3Text = (TextView) findViewById(R.id.persion_work_style13);
        addressText = (TextView) findViewById(R.id.persion_address);
        ageText = (TextView) findViewById(R.id.persion_age);

        tiJianText = (TextView) findViewById(R.id.persion_tijian);
        zhengshuText = (TextView) findViewById(R.id.person_zhengshu_num);
        marryText = (TextView) findViewById(R.id.person_marry);
        shengXiaoText = (TextView) findViewById(R.id.persion_shengxiao);
        xingZuoText = (TextView) findViewById(R.id.persion_xingzuo);

        workStyleText1 = (TextView) findViewById(R.id.persion_work_style1);
        workStyleText2 = (TextView) findViewById(R.id.persion_work_style2);
        workStyleText3 = (TextView) findViewById(R.id.persion_work_style3);
        nameText = (TextView) findViewById(R.id.persion_name);

        myListView = (ListView) findViewById(R.id.listview);
        // The adapter is attached while card is still empty; the certificates are added just below
        // and the list is refreshed with notifyDataSetChanged.
        myListView.setAdapter(cardAdapter);

        card.addAll(hk.cards);
        Common.setListViewHeightBasedOnChildren(myListView);
        cardAdapter.notifyDataSetChanged();

        // 数据的绑定
        expTimesText.setText(hk.experience + "");
        // Each value is joined to an empty string or a unit so the argument is a String, e.g.
        // comments 5 shows "5个" and percent 98 shows "98%"; a null object field shows as the text
        // null.
        commendText.setText(hk.comments + "个");
        goodCommendText.setText(hk.percent + "%");
        addressText.setText(hk.hometown + "");
        ageText.setText(hk.age + "");

        // 得到体检的时间
        tiJianText.setText(hk.healthlicensedate + "");
        // 证书数量
        zhengshuText.setText(hk.cards.size() + "份");
        marryText.setText(hk.worklicensedate + "");
        shengXiaoText.setText(hk.animal + "");
        xingZuoText.setText(hk.constellation + "");

        // 按数量依次填入工种，故意贯穿
        switch (hk.jobs.size()) {
            // Each case shows the job of that index. More than three jobs, or none, fills no slot.
            case 3:
                // Trace for three jobs: control enters case 3, falls into case 2 and then case 1,
                // filling slot 3, then 2, then 1 before the break.
                workStyleText3.setText(hk.jobs.get(2).name + "");
                type3Text.setText("工种");
            case 2:
                workStyleText2.setText(hk.jobs.get(1).name + "");
                type2Text.setText("工种");
            case 1:
                workStyleText1.setText(hk.jobs.get(0).name + "");
                type1Text.setText("工种");
                break;
            default:
                break;

        }

        nameText.setText(hk.name + "");

        // Skill names are copied in order; the blank entries appended below pad the grid.
        for (int i = 0; i < hk.skills.size(); i++) {
            skill_list.add(hk.skills.get(i).name);
        }

        // Pads with empty strings to four entries when there are fewer than four skills, or to
        // eight when there are five to seven: two skills gain two blanks to make 4, six skills
        // gain two to make 8. Exactly four skills, or eight and more, are left unpadded.
        if (hk.skills.size() < 4) {
            for (int i = 0; i < 4 - hk.skills.size(); i++) {
                skill_list.add("");
            }
        } else if (hk.skills.size() < 8 && hk.skills.size() > 4) {
            for (int i = 0; i < 8 - hk.skills.size(); i++) {
                skill_list.add("");
            }
        }
        MultipleTextView skillsView = (MultipleTextView) findViewById(R.id.main_rl);
        skillsView.setOnMultipleTVItemClickListener(this);
        skillsView.setTextViews(skill_list);
        HomeApplication.iLoader.displayImage(hk.headpic, headImg);

    }

    @Override
    public void onMultipleTVItemClick(View view, int position) {
        // Only shows a toast with the tapped skill's position; no other action is taken.
        Toast.makeText(getApplicationContext(), "sssss" + position, Toast.LENGTH_SHORT)
                .show();
    }

    // 证书列表

    BaseMyListViewAdapter<CheckAct.Cards> cardAdapter = new BaseMyListViewAdapter<CheckAct.Cards>(
            card) {

        // Builds or reuses a certificate row. A new row inflates zhengshu_item_layout and stores
        // its two TextViews in a ViewHolder set as the tag; a recycled convertView gets its holder
        // back from the tag and skips findViewById. Name and time are read from the card field by
        // position.
        @Override
        public View getView(ArrayList<CheckAct.Cards> list, int position,
                            View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.zhengshu_item_layout, parent, false);
                holder = new ViewHolder();

                holder.nameText = (TextView) convertView
                        .findViewById(R.id.zhengshu_name);
                holder.dateText = (TextView) convertView
                        .findViewById(R.id.zhengshu_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(card.get(position).name);
            holder.dateText.setText(card.get(position).time);

            return convertView;
        }

        // Holds a row's two TextViews so they are looked up once per inflated view.
        class ViewHolder {

            TextView nameText, dateText;
        }
    };

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.head_back:
                finishActivity();
                break;
            case R.id.persion_call:
                showShortToast("暂无电话提供");
                break;
            case R.id.persion_collect:
                // The follow request carries objkind 2, which the inline note maps to a worker,
                // and this worker's id; the token saved under SpName/SpToken is handed to
                // Common.getDataFromHttp with it.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("objkind", "2"); // 1 门店 2 家政员
                    obj.put("objid", hk.id);

                    // Tagged 2, so the reply reaches the handleMessage case that shows the success
                    // toast.
                    Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), obj, handler,
                            2, "https://api.service.example/APPAPI/attention.add");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                showShortToast("关注成功");
                break;

            default:
                break;
        }
        // Every message, tag 2 included, is also passed on to the base handler.
        return super.handleMessage(msg);
    }


}
