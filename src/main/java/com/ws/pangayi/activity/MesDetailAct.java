/*
 * Shows one message passed in as the serializable MES extra and marks it read on the server.
 * initWidget fills the title, content and time views, then posts the message id with the saved
 * token to msg.setread, tagged 1.
 */
package com.ws.pangayi.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类  描  述 : 消息详情
 */

public class MesDetailAct extends BaseActivity implements View.OnClickListener {
    TextView timeText, contentText, titleText;

    @Override
    protected int getContentViewID() {
        return R.layout.mes_detail_layout;
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.head_name)).setText("消息详情");

        // The extra must be present, because its fields are read just below with no null check.
        MyMesAct.MES mes = (MyMesAct.MES) getIntent().getSerializableExtra("MES");

        titleText = (TextView) findViewById(R.id.mes_detail_title);
        contentText = (TextView) findViewById(R.id.mes_detail_content);
        timeText = (TextView) findViewById(R.id.mes_detail_time);

        titleText.setText(mes.title);
        contentText.setText(mes.content);
        timeText.setText(mes.time);

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", mes.id);
            // Sent once each time the screen opens, as soon as the views are filled; the reply,
            // tagged 1, matches no case in handleMessage and goes on to the base handler.
            Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), obj, handler,
                    1, "https://api.service.example/APPAPI/msg.setread");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finishActivity();
                break;

            default:
                break;
        }

    }

}
