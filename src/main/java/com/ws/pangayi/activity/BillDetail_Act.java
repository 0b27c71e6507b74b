/*
 * Shows one bill, fetched by the bill code passed in the launching Intent, and lets the user start
 * paying it. initWidget sends the code with the stored token and reply tag 1. handleMessage parses
 * that reply and changeUI fills the views, caches the bill's fields and enables the pay button
 * only for a payable bill. A logged-in tap on the pay button calls getab with the cached SID; its
 * reply comes back tagged 6 and opens PayDialog with the returned payment data. Tapping the detail
 * area opens a dialog listing up to three cached fee rows.
 */
package com.ws.pangayi.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.tools.Common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDetail_Act extends BaseActivity implements View.OnClickListener{

	TextView outlayText,nameText,numText,timeText,typeText,buildTimeText,orderNumText;
	Button payBtn;
	RelativeLayout detailLayout;
	/**
	 * Fee rows from the parsed bill; changeUI appends to it and showAlertDialog reads its first
	 * three entries.
	 */
	List<BillDetails> bill_list = new ArrayList<BillDetails>();
	/**
	 * Cached by changeUI for later clicks: sid feeds getab, and billcodeStr and detail become the
	 * name and detail extras sent to PayDialog.
	 */
	String billId,timeStr,status,PayMoney,pay,sid,detail,billcodeStr;
	
	@Override
	protected int getContentViewID() {
		return R.layout.bill_detail_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_name)).setText("账单详情");
		billId = getIntent().getStringExtra("billId");
		payBtn = (Button) findViewById(R.id.login_register);
		outlayText = (TextView) findViewById(R.id.order_detail_wester);
		nameText = (TextView) findViewById(R.id.order_detail_name);
		numText = (TextView) findViewById(R.id.order_detail_num);
		timeText = (TextView) findViewById(R.id.prepare_work_time);
		typeText = (TextView) findViewById(R.id.prepare_success_account);
		buildTimeText = (TextView) findViewById(R.id.prepare_work_huafei);
		orderNumText = (TextView) findViewById(R.id.order_detail_bianhao);
		detailLayout = (RelativeLayout) findViewById(R.id.bill_detail_layout);
		detailLayout.setOnClickListener(this);
		// The request body carries only the bill code, under the key code.
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", billId);
			showProgressDialog("");
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), obj,handler, 1,"https://api.example/APPAPI//bill.code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		// Tags match those passed to Common.getDataFromHttp: 1 for the bill request and 6 for
		// getab's payment request; 1011 is handled as a failed bill lookup.
		switch (msg.what) {
			case 1:
				// The reply must nest the bill two levels deep, data inside data, to match
				// BillDetailInfo, BillDetailIndex and BillInfoData.
				BillDetailInfo mBillDetailInfo = gson.fromJson(msg.obj.toString(), new TypeToken<BillDetailInfo>() {}.getType());
				changeUI(mBillDetailInfo.data);
				break;
			case 1011:
				nameText.setText("错误的商品名称");
				timeText.setText("错误的账单周期");
				typeText.setText("错误的交易类型");
				buildTimeText.setText("错误的创建时间");
				orderNumText.setText("错误的账单编号");
				break;
			case 6:
				endData mendData = gson.fromJson(msg.obj.toString(),new TypeToken<endData>() {}.getType());
				// The payment data goes across as a Serializable extra. It travels with a name
				// built from the cached OrderFID and the detail text that changeUI prepared.
				startActivity(new Intent(BillDetail_Act.this, PayDialog.class).putExtra("data", mendData.data).putExtra("name", "订单["+billcodeStr+"]").putExtra("detail", detail));
				break;
		}
		
		return super.handleMessage(msg);
	}

	private void changeUI(BillDetailIndex data) {
		timeStr = data.data.StartTime + "~" + data.data.EndTime;
		// Compared as text, so only the exact string 0.00 counts as zero: 12.50 is shown as is,
		// 0.00 is replaced by the label Amount, and 0 would still be shown.
		if (!data.data.PayMoney.equals("0.00")) {
			outlayText.setText(data.data.PayMoney);
		} else {
			outlayText.setText("Amount");
		}
		pay = data.data.PayMoney;
		nameText.setText(data.data.JobName);
		numText.setText(data.data.OderId);
		timeText.setText(data.data.StartTime + "~" + data.data.EndTime);
		typeText.setText("家政账单支付");
		buildTimeText.setText(data.data.PayTime);
		orderNumText.setText(data.data.BillCode);
		// Rows are appended, not replaced, and a missing BillDetail array leaves the list
		// unchanged.
		if(data.data.BillDetail != null){
			bill_list.addAll(data.data.BillDetail);
		}
		status = data.data.Status;
		PayMoney = data.data.PayMoney;
		billcodeStr = data.data.OrderFID;
		detail = "家政账单支付["+data.data.JobName+data.data.CustomerFID+"]";
		sid = data.data.SID;
		// The button is live only for status 1 with a non-zero amount; status 1 with 0.00, or any
		// other status, gets the grey, disabled style.
		if(status.equals("1") && !PayMoney.equals("0.00")){
			payBtn.setBackgroundResource(R.drawable.btn_register_next);
			payBtn.setTextColor(Color.WHITE);
			payBtn.setEnabled(true);
		}else{
			payBtn.setBackgroundResource(R.drawable.bg_order_id);
			payBtn.setTextColor(Color.GRAY);
			payBtn.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bill_detail_layout:
				showAlertDialog();
				break;
			case R.id.login_register:
				// A logged-in user goes straight to the payment request; otherwise Login is opened
				// with its static flag set to 2 first.
				if(getBooleanFromSP("SpName", "SpLoginFlag")){
					getab(sid,getStringFromSP("SpName", "SpToken"),handler);
				}else{
					Login.flag = 2;
					startActivity(new Intent(this, Login.class));
				}
				break;
			case R.id.head_back:
				finishActivity();
				break;
		}
	}
	
	/**
	 * Static, so any caller can pass its own handler; the reply reaches that handler with what 6,
	 * and no progress dialog is shown here.
	 */
	public static void getab(String sid,String token,Handler handler){
		JSONObject obj = new JSONObject();
		try {
			obj.put("sid", sid);
			obj.put("expireddate", "2015-2-4 23:59:59");
			Common.getDataFromHttp(token,obj, handler,6, "https://api.example/APPAPI/epay.alipay.app");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void showAlertDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this,R.style.dialog_untran).create();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.mystyle);
		// The window's content view is replaced only after show(), and the rows are looked up
		// after that, so they come from dialog_bill_detail.
		dlg.show();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialog_bill_detail);
		TextView  salay1 =(TextView)dlg.findViewById(R.id.salay_num1);
		TextView  salay2 =(TextView)dlg.findViewById(R.id.salay_num2);
		TextView  salay3 =(TextView)dlg.findViewById(R.id.salay_num3);
		TextView  name1 =(TextView)dlg.findViewById(R.id.salay_name1);
		TextView  name2 =(TextView)dlg.findViewById(R.id.salay_name2);
		TextView  name3 =(TextView)dlg.findViewById(R.id.salay_name3);
		// falls through so that every available row is filled
		switch (bill_list.size()) {
		// With two rows, execution enters at case 2, fills the second row, then falls into case 1
		// and fills the first.
		case 3:
			salay3.setText("￥"+bill_list.get(2).RecePrice);
			name3.setText(bill_list.get(2).TypeString);
		case 2:
			salay2.setText("￥"+bill_list.get(1).RecePrice);
			name2.setText(bill_list.get(1).TypeString);
		case 1 :
			salay1.setText("￥"+bill_list.get(0).RecePrice);
			name1.setText(bill_list.get(0).TypeString);
			break;
		// Any other size, including an empty list or more than three rows, fills no row.
		default:
			break;
		}
		TextView cancle = (TextView) window.findViewById(R.id.close);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * One fee row as Gson fills it from the BillDetail array; RecePrice is shown after a yuan sign
	 * with TypeString as its label.
	 */
	class BillDetails{
	    String TypeString;
	    String SID;
	    String RecePrice;
	}
	
	class BillInfoData{
	    String Status;
	    String SID;
	    String ShopId;
	    String ShopName;
	    String OrderFID;
	    String OderId;
	    String BillCode;
	    String CreateTime;
	    String TotalPrice;
	    String RecePrice;
	    String AccountPrice;
	    String OtherPrice;
	    String PayMoney;
	    String FID;
	    String JobName;
	    String StartTime;
	    String EndTime;
	    String CustomerName;
	    String CustomerFID;
	    String Amount;
	    String CashPrice;
	    String PayTime;
	    String EBankPrice;
	    ArrayList<BillDetails> BillDetail;
	}
	
	private class BillDetailIndex{
		BillInfoData data;
	}
	
	private class BillDetailInfo{
		 BillDetailIndex data;
	}
		public class endData {
			public Datas data;
		}
		/**
		 * Serializable so it can be put into an Intent as a Serializable extra.
		 */
		public class Datas implements Serializable{
			private static final long serialVersionUID = 1L;
			public String PayCallBackPage;
			public String Price;
			public String OrderId;
		}
}
