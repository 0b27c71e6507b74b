/*
 * Lists the user's housekeepers. initWidget binds jzyAdapter to JZY_list and requests the list
 * with the stored token. handleMessage parses the reply with Gson into JZYIndex, appends data.list
 * to JZY_list and refreshes the adapter. Each row shows name, age, job, rating, shop, salary and a
 * photo loaded through the application's image loader, and tapping the shop text starts a phone
 * call to that housekeeper.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.HomeApplication;
import com.ws.pangayi.tools.BaseMyListViewAdapter;
import com.ws.pangayi.tools.Common;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 我的家政员
 * 
 */
public class MyJZYAct extends BaseActivity implements View.OnClickListener {
	ListView JZYListView;
	ArrayList<JZY> JZY_list = new ArrayList<JZY>();
	BaseMyListViewAdapter<JZY> jzyAdapter = new BaseMyListViewAdapter<JZY>(JZY_list) {

		@Override
		public View getView(ArrayList<JZY> list, final int position,
				View view, ViewGroup arg2) {
			JZYViewHolder mJZYViewHolder;

			// A new row gets a holder with all its views looked up once; a recycled row reuses the
			// holder stored in its tag.
			if (view == null) {
				mJZYViewHolder = new JZYViewHolder();

				view = getLayoutInflater().inflate(R.layout.jzy_item, null);

				mJZYViewHolder.nameText = ((TextView) view
						.findViewById(R.id.jzy_item_name));
				mJZYViewHolder.ageText = ((TextView) view
						.findViewById(R.id.jzy_item_age));
				mJZYViewHolder.kindText = ((TextView) view
						.findViewById(R.id.jzy_item_kind));
				mJZYViewHolder.commendText = ((TextView) view
						.findViewById(R.id.jzy_item_commend));
				mJZYViewHolder.addressText = ((TextView) view
						.findViewById(R.id.jzy_item_addr));
				mJZYViewHolder.salayText = ((TextView) view
						.findViewById(R.id.jzy_item_salay));
				mJZYViewHolder.headImg = ((ImageView) view
						.findViewById(R.id.rank_item_img));
				view.setTag(mJZYViewHolder);
			}

			else {
				mJZYViewHolder = (JZYViewHolder) view.getTag();
			}
			// The listener is set again on every bind because rows are recycled, so the position
			// it captures is the one this row now shows and the call goes to the matching phone
			// number.
			mJZYViewHolder.addressText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The action string is Intent.ACTION_CALL, which places the call directly
					// instead of opening the dialer.
					Intent intent=new Intent("android.intent.action.CALL",
							Uri.parse("tel:"+JZY_list.get(position).phone));
					startActivity(intent);
				}
			});
			// Appending "" turns a null field into the text "null" rather than passing null to
			// setText.
			mJZYViewHolder.nameText.setText(JZY_list
					.get(position).name+"");
			mJZYViewHolder.ageText.setText(JZY_list
					.get(position).age+"");
			mJZYViewHolder.kindText.setText(JZY_list
					.get(position).job+"");
			mJZYViewHolder.commendText.setText(JZY_list
					.get(position).percent+"");
			mJZYViewHolder.addressText.setText(JZY_list
					.get(position).shop+"");
			mJZYViewHolder.salayText.setText(JZY_list
					.get(position).salary+"");
			HomeApplication.iLoader.displayImage(JZY_list
					.get(position).img, mJZYViewHolder.headImg);
			return view;
		}

		class JZYViewHolder {
			ImageView headImg;
			TextView nameText, ageText, kindText, commendText,
					addressText, salayText;
		}

	};


	/**
	 * Field names are the JSON keys Gson maps from; every value is kept as a string, including
	 * age, salary and percent.
	 */
	private class JZY {
		String jobid;
		String shopid;
		String phone;
		String age;
		String name;
		String job;
		String id;
		String shop;
		String img;
		String salary;
		String rid;
		String percent;
	}
		
	private class JZYIndex {
		JZYData data;
	}
	private class JZYData {
		ArrayList<JZY> list;
	}

	@Override
	protected int getContentViewID() {
		return R.layout.my_jzy_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_name)).setText("我的家政员");
		JZYListView = (ListView) findViewById(R.id.order_listView);
		JZYListView.setAdapter(jzyAdapter);
		try {
			// The what code 1 matches case 1 in handleMessage.
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"),
					handler, 1, "https://api.homeservice.example/APPAPI/user.housekeepers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finishActivity();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			JZYIndex index = gson.fromJson(msg.obj.toString(),
					new TypeToken<JZYIndex>() {
					}.getType());
			// Results are appended to what JZY_list already holds, not swapped in.
			JZY_list.addAll(index.data.list);
			jzyAdapter.notifyDataSetChanged();
			break;
		}
		return super.handleMessage(msg);
	}

}
