/*
 * Lists the user's messages with pull-to-refresh. The list is fetched on every onResume and on
 * each header pull, and handleMessage replaces mes_list with the parsed reply and ends any refresh
 * in progress. Each row picks an icon from the message kind and shows an unread marker when isread
 * is false. Tapping a row opens MesDetailAct with that MES as a Serializable extra. The static
 * isForeground flag is true only between onResume and onPause, so other code can tell whether this
 * screen is showing.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.tools.BaseMyListViewAdapter;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.widget.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 我的消息
 * 
 */
public class MyMesAct extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Static, so it can be read without an instance; onResume sets it and onPause clears it.
	 */
	public static boolean isForeground = false;
	PullToRefreshView mPullToRefreshView;
	ListView mesList;
	ArrayList<MES> mes_list = new ArrayList<MES>();
	BaseMyListViewAdapter<MES> mesAdapter = new BaseMyListViewAdapter<MES>(mes_list) {

		@Override
		public View getView(ArrayList<MES> list, final int position,
				View view, ViewGroup arg2) {
			MesViewHolder holder;

			if (view == null) {
				holder = new MesViewHolder();

				view = getLayoutInflater().inflate(R.layout.mes_item, null);

				holder.isReadText = ((TextView) view
						.findViewById(R.id.mes_item_is_read));
				holder.logoImg = ((ImageView) view
						.findViewById(R.id.mes_item_id));
				holder.kindText = ((TextView) view
						.findViewById(R.id.bill_item_style));
				holder.titleText = ((TextView) view
						.findViewById(R.id.bill_item_name));
				holder.contentText = ((TextView) view
						.findViewById(R.id.bill_item_address));
				holder.dateText = ((TextView) view
						.findViewById(R.id.mes_item_date));
				
				view.setTag(holder);
			}

			else {
				holder = (MesViewHolder) view.getTag();
			}
			// The kind is shown followed by a dash, ahead of the title.
			holder.kindText.setText(mes_list.get(position).kind + "-");
			holder.titleText.setText(mes_list.get(position).title + "");
			holder.contentText.setText(mes_list
					.get(position).content
					+ "");
			holder.dateText.setText(mes_list
					.get(position).time
					+ "");
			// Three known kind labels map to ic_mes_1 through ic_mes_3, and any other kind,
			// including null, falls to ic_mes_4. Calling equals on the constant keeps a null kind
			// from throwing.
			if("系统消息".equals(mes_list.get(position).kind)){
				holder.logoImg.setBackgroundResource(R.drawable.ic_mes_1);
			}else if("预约信息".equals(mes_list.get(position).kind)){
				holder.logoImg.setBackgroundResource(R.drawable.ic_mes_2);
			}else if("家政账单".equals(mes_list.get(position).kind)){
				holder.logoImg.setBackgroundResource(R.drawable.ic_mes_3);
			}else{
				holder.logoImg.setBackgroundResource(R.drawable.ic_mes_4);
			}
			// Both branches set visibility because a recycled row may still carry the other state
			// from the message it showed before.
			if (mes_list.get(position).isread) {
				holder.isReadText.setVisibility(View.GONE);
			} else {
				holder.isReadText.setVisibility(View.VISIBLE);
			}
			return view;
		}

		class MesViewHolder {
			TextView isReadText,kindText,titleText,contentText,dateText;
			ImageView logoImg;
		}

	};


	/**
	 * Static and Serializable, so it can be carried in an Intent extra to MesDetailAct without
	 * pulling in the activity.
	 */
	public static class MES implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String kind;
		public String title;
		public String content;
		public String time;
		public boolean isread;

	}
		
	public class MesIndex {
		public MesData data;
	}
	public class MesData {
		public ArrayList<MES> list;
	}

	@Override
	protected int getContentViewID() {
		return R.layout.my_mes_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		mPullToRefreshView=(PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		((TextView) findViewById(R.id.head_name)).setText("我的消息");
		mesList = (ListView) findViewById(R.id.order_listView);
		mesList.setAdapter(mesAdapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only pull-down refresh is used; loading more from the bottom is switched off.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes mes_list directly, which holds while the list has no header views.
				startActivity(new Intent(MyMesAct.this,MesDetailAct.class).putExtra("MES", mes_list.get(arg2)));
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// Fetching here reloads the list each time the screen comes back to the front, not only
		// when it is first created.
		isForeground = true;
		getMes();
	};
	
	private void getMes(){
		try {
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"),
					handler, 1, "https://api.homeservice.example/APPAPI/user.messages");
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
		
		// The refresh header is closed before the message is handled, whatever its what code.
		if(mPullToRefreshView.isEnablePullTorefresh()){
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		
		switch (msg.what) {
		case 1:
			MesIndex index = gson.fromJson(msg.obj.toString(),
					new TypeToken<MesIndex>() {
					}.getType());
			// Clearing first keeps the repeated loads from resume and refresh from stacking
			// duplicate entries.
			mes_list.clear();
			mes_list.addAll(index.data.list);
			mesAdapter.notifyDataSetChanged();
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getMes();
	}
	
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
}
