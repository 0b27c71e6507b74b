/*
 * Shows a shop's name, address and customer comments, with a button that calls the shop.
 * initWidget takes the shop from the shopId extra, posts its id with the stored token to the
 * comment service and attaches the adapter. The reply arrives as message 1 in handleMessage. There
 * Gson parses it, the two rating buttons are filled, and the comments are appended to the list the
 * adapter reads.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.HomeApplication;
import com.ws.pangayi.fragment.HomeFagment;
import com.ws.pangayi.tools.BaseMyListViewAdapter;
import com.ws.pangayi.tools.Common;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//商户评论界面
public class CommendShopAct extends BaseActivity implements View.OnClickListener {
	private ImageView iv_menu;
	private Button btn_back;
	private TextView topbar_title;
	private Button btn_confirm, btn_phone;
	ListView commendList;

	private TextView tv_shopname, tv_address;
	private Button btn_good, btn_popularity;
	/**
	 * Backing list for commendAdapter; it is declared before the adapter so that, in field
	 * initialisation order, the adapter receives a non-null list.
	 */
	ArrayList<Commend> shopCommend = new ArrayList<CommendShopAct.Commend>();
	HomeFagment.Recommend mRecommend = new HomeFagment.Recommend();

	/**
	 * Gson fills these classes by field name, so the names must match the keys in the service's
	 * JSON; a kind of "1" shows the happy icon and any other value shows the sad one.
	 */
	class Commend {
		String content, id, kind, pic, time, uid, uname;
	}

	class ShopCommendData {
		ArrayList<Commend> list;
		String percent, rank;
	}

	class ShopCommendIndex {
		ShopCommendData data;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finishActivity();
			break;
		case R.id.btn_phone:
			// ACTION_CALL dials directly rather than opening the dialer, and it needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ mRecommend.phone));
			startActivity(intent);
			break;

		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.shop_commend_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_name)).setText("商户评论");
		mRecommend = (HomeFagment.Recommend) getIntent().getSerializableExtra("shopId");
		commendList = (ListView) findViewById(R.id.listview);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tv_address = (TextView) findViewById(R.id.tv_address);
		btn_good = (Button) findViewById(R.id.btn_good);
		btn_popularity = (Button) findViewById(R.id.btn_popularity);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		btn_phone = (Button) findViewById(R.id.btn_phone);
		btn_phone.setOnClickListener(this);

		tv_shopname.setText(mRecommend.name);
		tv_address.setText(mRecommend.addr);

		JSONObject obj = new JSONObject();
		try {
			obj.put("shopid", mRecommend.id);
			// The reply is delivered to handler with what = 1, matching the case in handleMessage.
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), obj, handler, 1,
					"https://api.service.example/APPAPI/comment.shopinfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		commendList.setAdapter(commendAdapter);
	}

	/**
	 * Reads rows from shopCommend directly rather than from the list argument; each row's views
	 * are reused through the ViewHolder kept in its tag.
	 */
	BaseMyListViewAdapter<Commend> commendAdapter = new BaseMyListViewAdapter<Commend>(
			shopCommend) {

		@Override
		public View getView(ArrayList<Commend> list, int position,
				View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shop_commend_item, parent, false);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.commend_item_name);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.commend_item_date);
				holder.img = (ImageView) convertView
						.findViewById(R.id.commend_item_img);
				holder.statusImg = (ImageView) convertView
						.findViewById(R.id.commend_img);
				holder.content = (TextView) convertView
						.findViewById(R.id.commend_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText(shopCommend.get(position).uname);
			holder.dateText.setText(shopCommend.get(position).time);
			holder.content.setText(shopCommend.get(position).content);
			if (shopCommend.get(position).kind.equals("1"))
				holder.statusImg
						.setBackgroundResource(R.drawable.ic_happy);
			else
				holder.statusImg.setBackgroundResource(R.drawable.ic_sad);
			// The comment's pic value is appended as the query string of the image storage
			// address.
			HomeApplication.iLoader.displayImage("http://storage.service.example/?"
					+ shopCommend.get(position).pic, holder.img);
			return convertView;
		}

		class ViewHolder {
			ImageView img, statusImg;
			TextView nameText;
			TextView dateText;
			TextView content;
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			ShopCommendIndex mShopCommendIndex = gson.fromJson(msg.obj
					.toString(), new TypeToken<ShopCommendIndex>() {
			}.getType());
			btn_good.setText(mShopCommendIndex.data.percent);
			btn_popularity.setText(mShopCommendIndex.data.rank);
			// Comments are appended, not replaced, so each reply adds to the comments already
			// shown.
			shopCommend.addAll(mShopCommendIndex.data.list);
			commendAdapter.notifyDataSetChanged();
			break;
		}
		return super.handleMessage(msg);
	}
}
