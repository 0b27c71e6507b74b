/*
 * Shows the signed-in user's reservations, fetched over HTTP, in a pull-to-refresh list and sorts
 * them by status into three tabs. A radio group picks the tab, and a search box filters it by job
 * or address text. getOrder and the row buttons send requests through Common.getDataFromHttp with
 * the shared handler. The replies come back in handleMessage, keyed by what: 1 is the order list,
 * 2 a confirm, 3 a cancel and 4 a housekeeper lookup. normal_List backs the adapter,
 * screening_list keeps the current tab unfiltered, and orderCheckFlag picks both the tab and the
 * status styling.
 */
package com.ws.pangayi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.enity.AYiAdapter;
import com.ws.pangayi.tools.BaseMyListViewAdapter;
import com.ws.pangayi.tools.CharacterParser;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.widget.PullToRefreshView;
import com.ws.pangayi.widget.ShowWindows;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View clicks are handled only for head_back; the pull-refresh header callback reloads the whole
 * list.
 */
public class CheckAllOrder_Act extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

	PullToRefreshView mPullToRefreshView;
	RadioGroup mRadioGroup;
	ShowWindows mShowWindows;
	ListView orderList;
	AYiAdapter aYiAdapter;	

	// 当前显示的订单集合
	ArrayList<OrderInfo> normal_List = new ArrayList<OrderInfo>();
	// 已完成一般订单集合
	ArrayList<OrderInfo> signed_List = new ArrayList<OrderInfo>();
	// 取消
	ArrayList<OrderInfo> cancel_List = new ArrayList<OrderInfo>();
	// 待配对
	ArrayList<OrderInfo> wait_List = new ArrayList<OrderInfo>();

	/**
	 * Read once in initWidget and used only by the confirm button; the other requests read the
	 * token from shared preferences again each time.
	 */
	String tokenStr = "";
	// 订单状态：1未完成 ；2已完成 ；3取消
	int orderCheckFlag = 1;

	/**
	 * Replaced each time a row in the 配对中 status is bound, so it holds the candidates of the most
	 * recently bound row.
	 */
	ArrayList<HKSIndex> hksList = null;

	@SuppressLint("UseSparseArrays")
	HashMap<Integer, HashMap<Integer, Boolean>> isSelectedMap = new HashMap<Integer, HashMap<Integer, Boolean>>();

	HashMap<Integer, ArrayList<HKSIndex>> isSelect_list = new HashMap<Integer, ArrayList<HKSIndex>>();
	// 阿姨id
	public static String did;
	/**
	 * Supplies getSelling, whose result filterData prefix-matches against the typed text.
	 */
	CharacterParser characterParser;
	EditText screenEdit;
	/**
	 * Unfiltered copy of the current tab; filterData reads from it and rewrites normal_List, so
	 * clearing the search box restores the whole tab.
	 */
	ArrayList<OrderInfo> screening_list = new ArrayList<OrderInfo>();
	
	
	@Override
	protected int getContentViewID() {
		return R.layout.my_all_order_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mRadioGroup = (RadioGroup) findViewById(R.id.order_radio_group);
		((TextView) findViewById(R.id.head_name)).setText("我的订单");
		orderList = (ListView) findViewById(R.id.order_listView);
		tokenStr = getStringFromSP("SpName", "SpToken");
		// The adapter is attached before the first request, so the reply in handleMessage only has
		// to call notifyDataSetChanged.
		orderList.setAdapter(orderAdapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the header refresh is used; there is no paging, since each fetch replaces all
		// lists.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mShowWindows = new ShowWindows(CheckAllOrder_Act.this, width, height);
		// Starts the first load; the progress dialog it shows is dismissed in handleMessage.
		getOrder();

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab copies its bucket into both normal_List and screening_list, so any text
				// filter is dropped while the search box keeps its text. dot_service_place gives
				// flag 1 (waiting), dot_service_pingjia flag 2 (signed) and dot_service_nearby
				// flag 3 (cancelled).
				switch (checkedId) {
				case R.id.dot_service_place:// 待配对
					orderCheckFlag = 1;
					normal_List.clear();
					normal_List.addAll(wait_List);
					screening_list.clear();
					screening_list.addAll(wait_List);
					orderAdapter.notifyDataSetChanged();
					break;
				case R.id.dot_service_pingjia:// 待评价
					orderCheckFlag = 2;
					normal_List.clear();
					normal_List.addAll(signed_List);
					screening_list.clear();
					screening_list.addAll(signed_List);
					orderAdapter.notifyDataSetChanged();
					break;

				case R.id.dot_service_nearby:// 已取消
					orderCheckFlag = 3;
					normal_List.clear();
					normal_List.addAll(cancel_List);
					screening_list.clear();
					screening_list.addAll(cancel_List);
					orderAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		characterParser = CharacterParser.getInstance();
		screenEdit = (EditText) findViewById(R.id.screen);
		screenEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs on every keystroke against screening_list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) { // 过滤工作
		if (TextUtils.isEmpty(filterStr)) {
			normal_List.clear();
			// 用screening_list的内容填充normal_List，保证screening_list的内容不被改变
			normal_List.addAll(screening_list);
		} else {
			normal_List.clear();
			// An order is kept if its job or address contains the raw input, or if the getSelling
			// text of either starts with the lowercased input. For example, input "Bao" is tested
			// as the prefix "bao".
			for (OrderInfo sortModel : screening_list) {
				// 把用户输入的大写全部转成小写，这样全拼输入大小写都可以查询
				String name = sortModel.job;
				String address = sortModel.addr;
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString().toLowerCase())
						|| address.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(address).startsWith(filterStr.toString().toLowerCase())) {
					normal_List.add(sortModel);
				}
			}
		}
		// normal_List is the same instance the adapter holds, so notifying is enough and no new
		// adapter is needed.
		orderAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取订单信息
	 */

	private void getOrder() {
		try {
			showProgressDialog("");
			// Reply code 1 routes the result to the list-parsing branch of handleMessage.
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), handler, 1, "https://api.homemaking.example/APPAPI/user.reservates");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			finishActivity();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every reply, whatever its code, ends a pending pull refresh, dismisses the progress
		// dialog and shows the list.
		if (mPullToRefreshView.isEnablePullTorefresh()) {
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		dismissProgressDialog();
		orderList.setVisibility(View.VISIBLE);
		switch (msg.what) {
		case 1:
			OrderIndex mOrderIndex = gson.fromJson(msg.obj.toString(), new TypeToken<OrderIndex>() {
			}.getType());
			// A null list returns false without calling the base handler and leaves the lists as
			// they were.
			if (mOrderIndex.data.list != null) {
				signed_List.clear();
				wait_List.clear();
				cancel_List.clear();
				normal_List.clear();
				screening_list.clear();
				for (int i = 0; i < mOrderIndex.data.list.size(); i++) {
					// Statuses 已签约 and 完成 go to the signed tab; 待发布, 配对中, 待配对 and 已配对 go to the
					// waiting tab. Every other status, including unknown ones such as 返单中, goes to
					// the cancelled tab.
					if (mOrderIndex.data.list.get(i).status.equals("已签约") || mOrderIndex.data.list.get(i).status.equals("完成")) {
						signed_List.add(mOrderIndex.data.list.get(i));
					} else if (mOrderIndex.data.list.get(i).status.equals("待发布") || mOrderIndex.data.list.get(i).status.equals("配对中") || mOrderIndex.data.list.get(i).status.equals("待配对")|| mOrderIndex.data.list.get(i).status.equals("已配对")) {
						wait_List.add(mOrderIndex.data.list.get(i));
					} else {
						cancel_List.add(mOrderIndex.data.list.get(i));
					}
				}

				// Refills the tab the user is on, so a refresh or a refetch after confirm or
				// cancel keeps the selected tab.
				switch (orderCheckFlag) {
				case 1:
					normal_List.addAll(wait_List);
					screening_list.addAll(wait_List);
					break;

				case 2:
					normal_List.addAll(signed_List);
					screening_list.addAll(signed_List);
					break;

				case 3:
					normal_List.addAll(cancel_List);
					screening_list.addAll(cancel_List);
					break;

				default:
					break;
				}

				orderAdapter.notifyDataSetChanged();
			} else {

				return false;
			}
			break;
		case 2:
			// After a confirm (2) or a cancel (3), the list is fetched again so the order moves to
			// the bucket its new status selects.
			showShortToast("匹配请求已提交，请耐心等待");
			getOrder();
			break;
		case 3:
			showShortToast("预约已成功取消");
			getOrder();
			break;
		case 4:
			// Parses the reply with CheckAct's result model and opens HomeWorkPersonAct with the
			// hk object as "person" and flag "1".
			CheckAct.CheckResultIndex mCheckResultIndex = gson.fromJson(msg.obj.toString(), new TypeToken<CheckAct.CheckResultIndex>() {
			}.getType());
			startActivity(new Intent(getApplicationContext(), HomeWorkPersonAct.class).putExtra("person", mCheckResultIndex.data.hk).putExtra("flag", "1"));
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Built over normal_List at field initialisation; normal_List is declared above it, so it is
	 * already allocated when the adapter receives it.
	 */
	BaseMyListViewAdapter<OrderInfo> orderAdapter = new BaseMyListViewAdapter<OrderInfo>(normal_List) {

		@Override
		public View getView(final ArrayList<OrderInfo> lists, final int position, View view, ViewGroup parent) {
			// The view holder keeps the child lookups for recycled rows; every binding below runs
			// again each time a row is shown.
			OrderViewHolder mOrderViewHolder;
			if (view == null) {
				mOrderViewHolder = new OrderViewHolder();
				view = getLayoutInflater().inflate(R.layout.order_list_item, null);
				mOrderViewHolder.layout = (LinearLayout) view.findViewById(R.id.relative_id);
				mOrderViewHolder.jobText = (TextView) view.findViewById(R.id.order_item_job);
				mOrderViewHolder.aYiListView = (ListView) view.findViewById(R.id.ayi_listView);
				mOrderViewHolder.addressText = (TextView) view.findViewById(R.id.order_list_address);
				mOrderViewHolder.timeText = (TextView) view.findViewById(R.id.order_list_time);
				mOrderViewHolder.statusText = (TextView) view.findViewById(R.id.order_item_status);
				mOrderViewHolder.salayText = (TextView) view.findViewById(R.id.order_item_salay);
				mOrderViewHolder.noText = (TextView) view.findViewById(R.id.ordesr_item_no);
				mOrderViewHolder.commendLayout = (LinearLayout) view.findViewById(R.id.order_item_commend);
				mOrderViewHolder.recommendImg = (ImageView) view.findViewById(R.id.order_item_recommend);
				mOrderViewHolder.layout2 = (LinearLayout) view.findViewById(R.id.pipei_layout);
				mOrderViewHolder.sumbitBtn = (Button) view.findViewById(R.id.prepare_her);
				mOrderViewHolder.cancelBtn = (Button) view.findViewById(R.id.prepare_cancel);
				view.setTag(mOrderViewHolder);
			} else {
				mOrderViewHolder = (OrderViewHolder) view.getTag();
			}
			// Listeners are set again on every bind because a recycled view may have served
			// another position; each closure captures this row's position. index picks the
			// candidate within this order's hks list, and its id is sent with reply code 4.
			mOrderViewHolder.aYiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					CheckAllOrder_Act.this.showProgressDialog("");
					JSONObject json = new JSONObject();
					try {
						json.put("id", normal_List.get(position).hks.get(index).id);
						Common.getDataFromHttp(CheckAllOrder_Act.this.getStringFromSP("SpName", "SpToken"), json, handler, 4, "https://api.homemaking.example/APPAPI/search.housekeeper");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			mOrderViewHolder.commendLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showShortToast("点评");
				}
			});
			// Appending an empty string turns a null field into the text "null" instead of
			// throwing.
			mOrderViewHolder.jobText.setText(normal_List.get(position).job + "");
			mOrderViewHolder.addressText.setText(normal_List.get(position).addr + "");
			mOrderViewHolder.timeText.setText(normal_List.get(position).stime + "");
			mOrderViewHolder.statusText.setText(normal_List.get(position).status + "");
			mOrderViewHolder.salayText.setText(normal_List.get(position).salary + "");
			mOrderViewHolder.noText.setText("预约编号：" + normal_List.get(position).id);

			mOrderViewHolder.sumbitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 安排阿姨上门
					if (did != null && !did.equals("")) {
						JSONObject obj = new JSONObject();
						try {
							obj.put("rid", normal_List.get(position).id + "");
							obj.put("did", did + "");
							Common.getDataFromHttp(tokenStr, obj, handler, 2, "https://api.homemaking.example/APPAPI/reservate.confirm");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showShortToast("请选择阿姨");
					}
				}
			});

			mOrderViewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("rid", normal_List.get(position).id + "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The cancel request goes out through the ShowWindows dialog, whose reply is
					// delivered to the handler as code 3.
					mShowWindows.showAlertDialog(getStringFromSP("SpName", "SpToken"), handler, "https://api.homemaking.example/APPAPI/reservate.cancel", obj, 3);
				}
			});

			// The comment section is hidden for these eight statuses and shown for all others,
			// such as 已签约 or 完成.
			if (normal_List.get(position).status.equals("待配对") || normal_List.get(position).status.equals("待发布") || normal_List.get(position).status.equals("配对中")
					|| normal_List.get(position).status.equals("已配对") || normal_List.get(position).status.equals("不受理") || normal_List.get(position).status.equals("删除")
					|| normal_List.get(position).status.equals("返单中") || normal_List.get(position).status.equals("取消")) {
				mOrderViewHolder.commendLayout.setVisibility(View.GONE);
			} else {
				mOrderViewHolder.commendLayout.setVisibility(View.VISIBLE);
			}
			// The candidate list appears only for 配对中 orders that have at least one candidate. A
			// fresh AYiAdapter is made on each bind; its rows are added before the height call, so
			// the nested list is sized with them in place.
			if (normal_List.get(position).status.equals("配对中") && normal_List.get(position).hks.size() > 0) {
				hksList = new ArrayList<>();
				aYiAdapter = new AYiAdapter(hksList, getApplicationContext());
				mOrderViewHolder.aYiListView.setAdapter(aYiAdapter);
				aYiAdapter.initDate(normal_List.get(position).hks.size());
				mOrderViewHolder.recommendImg.setVisibility(View.VISIBLE);
				mOrderViewHolder.layout2.setVisibility(View.VISIBLE);
				hksList.addAll(normal_List.get(position).hks);
				Common.setListViewHeightBasedOnChildren(mOrderViewHolder.aYiListView);
				aYiAdapter.notifyDataSetChanged();
			} else {
				mOrderViewHolder.recommendImg.setVisibility(View.GONE);
				mOrderViewHolder.layout2.setVisibility(View.GONE);
			}

			// Tapping the row opens OrderDetail_Act with the order's id and status.
			mOrderViewHolder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(CheckAllOrder_Act.this, OrderDetail_Act.class).putExtra("orderId", normal_List.get(position).id).putExtra("status",
							normal_List.get(position).status));
				}
			});

			// On tab 1, 待配对 rows get grey text on the cancel background and other rows white text
			// on the in-progress background; tab 2 always uses the in-progress style, and tab 3
			// the grey cancel style.
			switch (orderCheckFlag) {
			case 1:
				if (normal_List.get(position).status.equals("待配对")) {
					mOrderViewHolder.statusText.setBackgroundResource(R.drawable.btn_order_cancel);
					mOrderViewHolder.statusText.setTextColor(getResources().getColor(R.color.text_grey));
				} else {

					mOrderViewHolder.statusText.setBackgroundResource(R.drawable.btn_order_is_going1);
					mOrderViewHolder.statusText.setTextColor(getResources().getColor(R.color.white));
				}
				break;

			case 2:
				mOrderViewHolder.statusText.setBackgroundResource(R.drawable.btn_order_is_going1);
				mOrderViewHolder.statusText.setTextColor(getResources().getColor(R.color.white));
				break;

			case 3:
				mOrderViewHolder.statusText.setTextColor(getResources().getColor(R.color.text_grey));
				mOrderViewHolder.statusText.setBackgroundResource(R.drawable.btn_order_cancel);

				break;

			default:
				break;
			}
			return view;
		}

		class OrderViewHolder {
			Button cancelBtn, sumbitBtn;
			LinearLayout layout2;
			LinearLayout layout, commendLayout;
			TextView jobText, addressText, timeText, statusText, noText, salayText;
			ListView aYiListView;
			ImageView recommendImg;
		}
	};

	/**
	 * Gson model for the list reply; field names match the JSON keys, so the expected shape is
	 * data.list[].
	 */
	private class OrderIndex {
		OrderData data;

	}

	private class OrderData {
		ArrayList<OrderInfo> list;
	}

	/**
	 * One candidate housekeeper inside an order; AYiAdapter shows these, and id is what the lookup
	 * request sends.
	 */
	public class HKSIndex {
		public String id;
		public String shopid;
		public String did;
		public String shop;
		public String img;
		public String phone;
		public String name;
		public String pc;
		public String mf;
		public String af;
		public String wage;
		public String ep;
		public String age;
	}

	/**
	 * One reservation; status decides its tab, its styling and which sections show, while id is
	 * sent as rid and as orderId.
	 */
	private class OrderInfo {
		String addr;
		ArrayList<HKSIndex> hks;
		String jobid;
		String status;
		String salary;
		String job;
		String stime;
		String id;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getOrder();
	}

	/**
	 * Static, so other classes can read it; it is true only between onResume and onPause of the
	 * most recent instance.
	 */
	public static boolean isForeground = false;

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

}
