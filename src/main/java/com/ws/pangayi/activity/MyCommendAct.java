/*
 * Shows the signed-in user's reviews in one list, split into shop reviews and staff reviews that a
 * radio group switches between. initWidget reads the saved token, binds the adapter and asks
 * Common for the reviews. The reply arrives later in handleMessage, which parses it with Gson into
 * shoplist and stafflist and shows the shop set first. The adapter is bound only to normallist, so
 * every view change copies one source list into normallist and calls notifyDataSetChanged.
 */
package com.ws.pangayi.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.tools.BaseMyListViewAdapter;
import com.ws.pangayi.tools.Common;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 我的点评
 * 
 */
public class MyCommendAct extends BaseActivity implements View.OnClickListener {
	ListView commendList;
	RadioGroup mRadioGroup;
	RadioButton btn1, btn2;
	String userToken;
	/**
	 * shoplist and stafflist keep the two parsed sets; normallist is the only list the adapter
	 * draws, and it holds a copy of one of them.
	 */
	ArrayList<shopCommend> shoplist = new ArrayList<shopCommend>();
	ArrayList<shopCommend> stafflist = new ArrayList<shopCommend>();
	ArrayList<shopCommend> normallist = new ArrayList<shopCommend>();
	BaseMyListViewAdapter<shopCommend> commendAdapter = new BaseMyListViewAdapter<shopCommend>(
			normallist) {

		// Reuses a recycled row and the ViewHolder in its tag, so findViewById runs once per row
		// view; the text always comes from normallist at position.
		@Override
		public View getView(ArrayList<shopCommend> list, final int position,
				View view, ViewGroup arg2) {
			ViewHolder holder = null;

			if (view == null) {

				// Inflating with the parent and false applies the row's layout params without
				// attaching it, because the ListView adds the row itself.
				view = getLayoutInflater().inflate(R.layout.commend_item,
						arg2, false);

				holder = new ViewHolder();

				holder.dataText = ((TextView) view
						.findViewById(R.id.commend_data));
				holder.countText = ((TextView) view
						.findViewById(R.id.commend_count));
				holder.contentText = ((TextView) view
						.findViewById(R.id.commend_content));
				holder.nameText = ((TextView) view
						.findViewById(R.id.commend_dot));
				holder.smileImg = ((ImageView) view
						.findViewById(R.id.commend_img));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.dataText.setText(normallist.get(position).time);
			holder.countText.setText(normallist.get(position).kind);
			holder.contentText.setText(normallist.get(position).content);
			holder.nameText.setText(normallist.get(position).uname);
			return view;
		}

		class ViewHolder {
			TextView dataText, countText, contentText, nameText;
			ImageView smileImg;
		}

	};

	@Override
	protected int getContentViewID() {
		return R.layout.my_commend_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		userToken = getStringFromSP("SpName", "SpToken");
		((TextView) findViewById(R.id.head_name)).setText("我的点评");
		commendList = (ListView) findViewById(R.id.listview);
		mRadioGroup= (RadioGroup) findViewById(R.id.commend_radio);
		btn1= (RadioButton) findViewById(R.id.dot_service_place);
		btn2= (RadioButton) findViewById(R.id.dot_service_nearby);
		commendList.setAdapter(commendAdapter);
		getCommend();
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Contents are copied rather than the list swapped, so the list the adapter was
				// built with stays the one it reads; each check replaces normallist's contents
				// wholesale.
				switch (arg1) {
				case R.id.dot_service_place:
					normallist.clear();
					normallist.addAll(shoplist);
					commendAdapter.notifyDataSetChanged();
					break;
				case R.id.dot_service_nearby:
					normallist.clear();
					normallist.addAll(stafflist);
					commendAdapter.notifyDataSetChanged();
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			finishActivity();
			break;
		}
	}
	private void getCommend() {
		try {
			// The 1 is the what code that case 1 in handleMessage picks up.
			Common.getDataFromHttp(userToken, handler, 1, "https://api.homeservice.example/APPAPI/user.comments");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			// Gson fills the private holder classes by matching field names to JSON keys, so the
			// reply is read as data.shoplist and data.stafflist of objects with id, oid, kind,
			// content, uname and time.
			CommendIndex mCommendIndex = gson.fromJson(msg.obj.toString(),
					new TypeToken<CommendIndex>() {
					}.getType());
			shoplist.addAll(mCommendIndex.data.shoplist);
			stafflist.addAll(mCommendIndex.data.stafflist);
			// After loading, the list shows shop reviews first.
			normallist.clear();
			normallist.addAll(shoplist);
			commendAdapter.notifyDataSetChanged();
			break;

		}
		return super.handleMessage(msg);

	}
	private class CommendIndex {
		Data data;
	}
	private class Data {
		ArrayList<shopCommend> shoplist,stafflist;

	}
	private class shopCommend {
		String id, oid, kind, content, uname, time;

	}
}
