/*
 * Lets the user pick a service district. On creation it sends a JSON request to the district
 * endpoint on a pool thread. The reply comes back through handleMessage as case 1, where Gson
 * parses it into PositionData and appends it to position_list, which the adapter draws. Tapping a
 * row returns that PositionIndex under "position" with RESULT_OK, while back or the header button
 * returns 0x123 with no data. The row whose name matches the "city" extra is drawn in bold.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.http.JsonRunnable;
import com.ws.pangayi.http.ThreadPoolUtils;
import com.ws.pangayi.tools.BaseMyListViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePosition_Act extends BaseActivity implements View.OnClickListener{

	String city;
	ListView positionList;
	Intent intent = new Intent();
	
	class PositionViewHolder{
		TextView nameText;
		RelativeLayout item_bg;
	}
	/**
	 * Serializable so it can go back to the caller as an Intent extra. Gson fills id and name from
	 * the entries in the reply's list.
	 */
	public static class PositionIndex implements Serializable{
		private static final long serialVersionUID = 4238492510912297773L;
		public String id, name;
	}
	
	ArrayList<PositionIndex> position_list = new ArrayList<PositionIndex>();
	BaseMyListViewAdapter<PositionIndex> mBaseMyListViewAdapter = new BaseMyListViewAdapter<PositionIndex>(position_list){
		
		@Override
		public View getView(ArrayList<PositionIndex> list,final int position,View view,ViewGroup parent){
			PositionViewHolder holder;
			if (view == null) {
				holder = new PositionViewHolder();
				view = getLayoutInflater().inflate(R.layout.position_item, null);
				holder.nameText = (TextView)view.findViewById(R.id.position_item_name);
				holder.item_bg = (RelativeLayout)view.findViewById(R.id.item_bg);
				view.setTag(holder);
			}else{
				holder = (PositionViewHolder)view.getTag();
			}
			// Alternates the row shading: even positions are transparent and odd ones grey, so
			// rows 0 and 2 are clear and rows 1 and 3 are grey.
			if(position%2 == 0){
				holder.item_bg.setBackgroundColor(getResources().getColor(R.color.transparent));
			}else{
				holder.item_bg.setBackgroundColor(getResources().getColor(R.color.my_grey));
			}
			// Bold is set either way on the row's TextPaint, because a recycled row may still be
			// bold from another district.
			TextPaint tp =  holder.nameText.getPaint();
			// Compares the exact district name with the "city" extra.
			if(city.equals(position_list.get(position).name)){
				tp.setFakeBoldText(true);
			}else{
				tp.setFakeBoldText(false);
			}
			holder.nameText.setText(position_list.get(position).name);
			return view;
		}
	};
	
	@Override
	protected int getContentViewID() {
		return R.layout.choose_position_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		city = getIntent().getStringExtra("city");
		((TextView)findViewById(R.id.head_name)).setText("选择服务区域");
		positionList = (ListView)findViewById(R.id.position_list);
		positionList.setAdapter(mBaseMyListViewAdapter);
		getPosition();
		positionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent.putExtra("position", position_list.get(position));
				setResult(RESULT_OK,intent);
				finishActivity();
			}
		});
	}
	
	private void getPosition(){
		// The dialog is dismissed at the top of handleMessage, before the message type is checked.
		showProgressDialog("");
		JSONObject obj = new JSONObject();
        try {
        	obj.put("appid", "");
			obj.put("v", "1.0");
			obj.put("token", "");
			obj.put("sign", "");
			obj.put("device","AND");
			JSONObject accountObj = new JSONObject();
			// The body sends fixed values, including citycode "SHS" inside "data", whatever the
			// "city" extra holds.
			accountObj.put("citycode","SHS");
			obj.put("data", accountObj);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
		// The trailing 1 matches case 1 in handleMessage, where the reply is parsed.
		ThreadPoolUtils.execute(new JsonRunnable(handler,"https://app.household.example/APPAPI/data.district",
		obj.toString(),1));
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			// The expected shape is {"data":{"list":[{"id":...,"name":...}]}}, which PositionData
			// and Data mirror.
			PositionData index = gson.fromJson(msg.obj.toString(),new TypeToken<PositionData>(){}.getType());
			// Appends rather than replaces, so each reply adds its entries to those already in the
			// list.
			position_list.addAll(index.data.list);
			mBaseMyListViewAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		// The base handler runs after this class's own handling.
		return super.handleMessage(msg);
	}
	
	private class PositionData{
		Data data;
	}
	class Data{
		ArrayList<PositionIndex> list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			setResult(0x123, null);
			finishActivity();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// the result is set before super finishes the screen, or it would not be delivered
		setResult(0x123, null);
		super.onBackPressed();
		finishActivity();
	}

}
