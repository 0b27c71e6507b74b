/*
 * Lists the user's bills in two tabs, split by each bill's PayStatus. The bills come either from
 * the "bills" intent extra, when the "flag" extra is "1", or from a server request that
 * pull-to-refresh can repeat. Server replies are parsed in handleMessage into allList.
 * analyticalBillList then splits allList into signed_List and cancel_List and copies the active
 * tab into normal_List, which is the list the adapter shows. Tapping a row opens BillDetail_Act
 * with that bill's BillCode.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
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

public class BillAct extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {
	RadioGroup mRadioGroup;
	PullToRefreshView mPullToRefreshView;
	// Whether this screen is currently in the foreground
	public static boolean isForeground = false;
	ListView orderList;
	String typeFlag = "";




	@Override
	protected int getContentViewID() {
		return R.layout.my_bill_layout;
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	@Override
	protected void initWidget(Bundle savedInstanceState) {
		// This extra must be present, because equals is called on it directly.
		typeFlag = getIntent().getStringExtra("flag");
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the header refresh is active, so the whole list is always reloaded and never
		// appended.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mRadioGroup = (RadioGroup) findViewById(R.id.order_radio_group);
		((TextView) findViewById(R.id.head_name)).setText("我的帐单");
		orderList = (ListView) findViewById(R.id.order_listView);
		orderList.setAdapter(orderAdapter);
		if (typeFlag.equals("1")) {
			allList.clear();
			// Replaces the allList reference, which does not matter to the adapter because the
			// adapter is bound to normal_List.
			allList = (ArrayList<OrderInfo>) getIntent().getSerializableExtra(
					"bills");
			analyticalBillList();
		} else {
			getOrderBill();
		}
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						switch (arg1) {
						case R.id.dot_service_place:
							// Remembers the active tab, so a later analyticalBillList refills the
							// same tab after a refresh.
							flag = true;
							normal_List.clear();
							normal_List.addAll(signed_List);
							orderAdapter.notifyDataSetChanged();
							break;
						case R.id.dot_service_nearby:
							flag = false;
							normal_List.clear();
							normal_List.addAll(cancel_List);
							orderAdapter.notifyDataSetChanged();
							break;
						}
					}
				});

		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes normal_List, so it points to the bill shown in the tab that is
				// currently active.
				startActivity(new Intent(BillAct.this, BillDetail_Act.class)
						.putExtra("billId", normal_List.get(arg2).BillCode));
			}
		});
	}

	ArrayList<OrderInfo> allList = new ArrayList<OrderInfo>();
	ArrayList<OrderInfo> normal_List = new ArrayList<OrderInfo>();
	/**
	 * Bills with PayStatus false go here and are shown when flag is true.
	 */
	ArrayList<OrderInfo> signed_List = new ArrayList<OrderInfo>();
	/**
	 * Bills with PayStatus true go here and are shown when flag is false.
	 */
	ArrayList<OrderInfo> cancel_List = new ArrayList<OrderInfo>();

	boolean flag = true;

	private void getOrderBill() {
		// The dialog is dismissed at the start of handleMessage, whatever the reply is.
		showProgressDialog("");
		try {
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), handler, 1,
					"https://api.example/APPAPI//user.mybill");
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
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every reply closes the dialog and the refresh header first, so neither stays open even
		// if parsing stops early.
		dismissProgressDialog();
		if (mPullToRefreshView.isEnablePullTorefresh()) {
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		switch (msg.what) {
		case 1:
			BillIndex mOrderIndex = gson.fromJson(msg.obj.toString(),
					new TypeToken<BillIndex>() {
					}.getType());
			// A reply with no list returns false before super is called and leaves the current
			// bills on screen.
			if (mOrderIndex.data.list == null) {
				return false;
			}
			allList.clear();
			allList.addAll(mOrderIndex.data.list);
			analyticalBillList();
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Rebuilds all three derived lists from allList on every call. For example, PayStatus values
	 * true, false, false give cancel_List one bill and signed_List two, and with flag true the tab
	 * shows the two unpaid-status bills.
	 */
	private void analyticalBillList() {
		normal_List.clear();
		signed_List.clear();
		cancel_List.clear();
		for (int i = 0; i < allList.size(); i++) {
			if (allList.get(i).PayStatus) {
				cancel_List.add(allList.get(i));
			} else {
				signed_List.add(allList.get(i));
			}
		}
		if (flag) {
			normal_List.addAll(signed_List);
		} else {
			normal_List.addAll(cancel_List);
		}
		// A single notify call covers both tabs, because the adapter only reads normal_List.
		orderAdapter.notifyDataSetChanged();
	}

	public class BillIndex {
		public BillData data;
	}

	/**
	 * Serializable, so the bills can arrive through the "bills" intent extra as well as from the
	 * server reply.
	 */
	public class BillData implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<OrderInfo> list;
	}

	public class OrderInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String StatusStr;
		public String SID;
		public String TotalPrice;
		public String JobName;
		public String FID;
		public String BillCode;
		public String Address;
		public String OrderFID;
		public String CustomerName;
		public String CashPrice;
		public String OtherPrice;
		public String RecePrice;
		public String EBankPrice;
		public String EndTime;
		public String StartTime;
		public String Status;
		public String Amount;
		public String CustomerFID;
		public String ShopName;
		public String ShopId;
		public String AccountPrice;
		public String PayTime;
		public boolean PayStatus;
		public String PayTimeDay;
		public String PayTimeYearAndMonth;
		public String PayMoney;

	}

	/**
	 * Built during field setup with normal_List, which is declared earlier, so the adapter always
	 * holds that one list object. Every update fills this list in place.
	 */
	BaseMyListViewAdapter<OrderInfo> orderAdapter = new BaseMyListViewAdapter<OrderInfo>(
			normal_List) {
		@Override
		public View getView(ArrayList<OrderInfo> list, int position,
				View contentView, ViewGroup arg2) {
			BillViewHolder holder;
			if (contentView == null) {
				holder = new BillViewHolder();
				contentView = getLayoutInflater().inflate(R.layout.bill_item,
						null);
				holder.dateText = (TextView) contentView
						.findViewById(R.id.commend_data);
				holder.numText = (TextView) contentView
						.findViewById(R.id.commend_count);
				holder.styleText = (TextView) contentView
						.findViewById(R.id.bill_item_style);
				holder.nameText = (TextView) contentView
						.findViewById(R.id.bill_item_name);
				holder.addressText = (TextView) contentView
						.findViewById(R.id.bill_item_address);
				holder.outlayText = (TextView) contentView
						.findViewById(R.id.bill_item_outlay);
				holder.typeText = (TextView) contentView
						.findViewById(R.id.bill_item_status);
				contentView.setTag(holder);
			} else {
				holder = (BillViewHolder) contentView.getTag();
			}
			holder.dateText.setText(normal_List.get(position).PayTimeYearAndMonth + "");
			holder.numText.setText(normal_List.get(position).PayTimeDay+ "");
			holder.nameText.setText(normal_List.get(position).JobName
					+ normal_List.get(position).StartTime);
			holder.addressText.setText(normal_List.get(position).Address + "");
			// Bills with PayStatus true show the fixed text "Amount", and the others show ￥
			// followed by PayMoney.
			if (normal_List.get(position).PayStatus) {
				holder.outlayText.setText("Amount");
			} else {
				holder.outlayText.setText("￥"
						+ normal_List.get(position).PayMoney);
			}
			holder.typeText.setText(normal_List.get(position).StatusStr);
			return contentView;
		}

		class BillViewHolder {
			TextView dateText, numText, styleText, nameText, addressText,
					outlayText, typeText;
		}
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Runs the same request as the first load, and handleMessage then ends the refresh
		// animation.
		getOrderBill();
	}

}
