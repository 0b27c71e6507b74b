/*
 * Shows the details of one reservation. initWidget first shows the status the caller passed, then
 * posts {"rid": orderId} with the saved token through Common.getDataFromHttp using what code 1.
 * The reply comes back to handleMessage, which parses it with Gson into OrderIndex and OrderInfo
 * and fills every field, including the status. The progress dialog shown before the request is
 * dismissed on any message.
 */
package com.ws.pangayi.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：按 "orderId" 取一条预约并显示。
 */
public class OrderDetail_Act extends BaseActivity implements View.OnClickListener {

	TextView numText, jobText, timeText, addressText, salaryText, statusText;

	@Override
	protected int getContentViewID() {
		return R.layout.order_detail_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_name)).setText("订单详情");
		numText = (TextView) findViewById(R.id.order_detail_bianhao);
		jobText = (TextView) findViewById(R.id.order_detail_name);
		timeText = (TextView) findViewById(R.id.order_list_time);
		addressText = (TextView) findViewById(R.id.order_list_address);
		salaryText = (TextView) findViewById(R.id.order_detail_wester);
		statusText = (TextView) findViewById(R.id.order_item_status);
		// Shown right away from the caller's extra so the screen has a status before the reply
		// arrives; the status in the reply later replaces it.
		statusText.setText(getIntent().getStringExtra("status"));
		JSONObject obj = new JSONObject();
		try {
			obj.put("rid", getIntent().getStringExtra("orderId"));
			showProgressDialog("");
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), obj, handler, 1,
					"https://api.homemaking.example/APPAPI/reservate.info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			// msg.obj holds the raw JSON reply. Gson maps its "data" object onto OrderInfo by
			// field name, so the keys must be addr, status, salary, job, stime and id.
			OrderIndex mOrderIndex = gson.fromJson(msg.obj.toString(), new TypeToken<OrderIndex>() {
			}.getType());
			numText.setText("预约编号：" + mOrderIndex.data.id);
			jobText.setText("服务类型：" + mOrderIndex.data.job);
			timeText.setText("服务时间：" + mOrderIndex.data.stime);
			addressText.setText("服务地址：" + mOrderIndex.data.addr);
			salaryText.setText("薪资：" + mOrderIndex.data.salary);
			statusText.setText(mOrderIndex.data.status);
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

	/**
	 * These classes are only the Gson targets for the reply; keys that match no field here are
	 * ignored.
	 */
	private class OrderIndex {
		OrderInfo data;
	}

	private class OrderInfo {
		String addr;
		String status;
		String salary;
		String job;
		String stime;
		String id;
	}
}
