/*
 * Shows the user's account page, switching between a login form and a profile panel according to
 * the SpLoginFlag preference, which is checked in initWidget and again in onResume. Logging in
 * posts the typed account and password with what 1. handleMessage then stores the reply in
 * preferences and the address table through saveData, shows the profile and requests the attention
 * list with what 2, whose reply fills the two lists later handed to AttentionAct. Setting the push
 * alias also runs through the handler as MSG_SET_ALIAS messages, and mAliasCallback can post that
 * message again after a timeout.
 */
package com.ws.pangayi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseFragment;
import com.ws.pangayi.HomeApplication;
import com.ws.pangayi.activity.AttentionAct;
import com.ws.pangayi.activity.BillAct;
import com.ws.pangayi.activity.CheckAllOrder_Act;
import com.ws.pangayi.activity.ChooseContactAct;
import com.ws.pangayi.activity.ForgetPwdAct;
import com.ws.pangayi.activity.Login;
import com.ws.pangayi.activity.MyCommendAct;
import com.ws.pangayi.activity.MyJZYAct;
import com.ws.pangayi.activity.MyMesAct;
import com.ws.pangayi.activity.RegisterAct;
import com.ws.pangayi.activity.ySpaceBottomDialog;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.tools.ExampleUtil;
import com.ws.pangayi.tools.HelpClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFagment extends BaseFragment implements View.OnClickListener {

	Button registerBtn, loginBtn;
	TextView forgetText, titleText;
	EditText accountEdit, pwdEdit;
	LinearLayout jiaZhengeLinearLayout, billLinaerLayout, mesLinearLayout,
			orderLinearLayout, dianPingLinearLayout, addressLinearLayout,
			attentionLayout;

	TextView balanceText, hongBaoText, daiJinQuanText, nameText, phoneText,
			focusNumText;
	ArrayList<BillAct.OrderInfo> allList = new ArrayList<BillAct.OrderInfo>();
	ArrayList<Login.Address> address_list = new ArrayList<Login.Address>();
	DatabaseService db;
	ScrollView mScrollview;
	LinearLayout loginLayout;
	ImageView headImg;
	/**
	 * Log tag for every line that mAliasCallback writes.
	 */
	String TAG = "极光推送";
	/**
	 * Each what 2 reply clears and refills both lists, so they hold only the latest result. Before
	 * the first reply arrives, AttentionAct receives empty lists.
	 */
	ArrayList<ShopAndStaff> shopAttention_list = new ArrayList<ShopAndStaff>(),
			staffAttention_list = new ArrayList<ShopAndStaff>();

	@Override
	protected int getContentViewID() {
		return R.layout.home_mine_layout;
	}

	@Override
	protected void initWidget(View parentView, Bundle savedInstanceState) {

		mScrollview = (ScrollView) parentView.findViewById(R.id.my_scrollview);
		loginLayout = (LinearLayout) parentView
				.findViewById(R.id.login_layout);
		titleText = (TextView) parentView.findViewById(R.id.head_name);

		// Only visibility and title are set here. onResume makes the same choice again and, when
		// logged in, also fills the profile and requests the attention list.
		if (!(getBooleanFromSP("SpName", "SpLoginFlag"))) {
			mScrollview.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			titleText.setText("登录");
		} else {
			mScrollview.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			titleText.setText("我的");
		}

		// The helper is opened and closed around each use in saveData rather than kept open.
		db = new DatabaseService(getActivity());

		headImg = (ImageView) parentView.findViewById(R.id.rank_item_img);
		headImg.setOnClickListener(this);

		titleText = (TextView) parentView.findViewById(R.id.head_name);
		balanceText = (TextView) parentView.findViewById(R.id.my_balance);
		hongBaoText = (TextView) parentView.findViewById(R.id.my_hongbao);
		daiJinQuanText = (TextView) parentView.findViewById(R.id.my_daijinquan);

		nameText = (TextView) parentView.findViewById(R.id.my_name);
		phoneText = (TextView) parentView.findViewById(R.id.my_phone);
		focusNumText = (TextView) parentView.findViewById(R.id.my_focus_num);

		mesLinearLayout = (LinearLayout) parentView
				.findViewById(R.id.my_mes_go);
		billLinaerLayout = (LinearLayout) parentView
				.findViewById(R.id.my_zhangdan_go);
		orderLinearLayout = (LinearLayout) parentView
				.findViewById(R.id.my_order_go);
		jiaZhengeLinearLayout = (LinearLayout) parentView
				.findViewById(R.id.my_jiazhengyuan_go);
		dianPingLinearLayout = (LinearLayout) parentView
				.findViewById(R.id.my_dianping_go);
		addressLinearLayout = (LinearLayout) parentView
				.findViewById(R.id.my_address_go);
		attentionLayout = (LinearLayout) parentView
				.findViewById(R.id.attention_layout);

		// Every clickable view routes to onClick, which dispatches on the view id.
		attentionLayout.setOnClickListener(this);

		dianPingLinearLayout.setOnClickListener(this);
		orderLinearLayout.setOnClickListener(this);
		billLinaerLayout.setOnClickListener(this);
		mesLinearLayout.setOnClickListener(this);
		jiaZhengeLinearLayout.setOnClickListener(this);
		addressLinearLayout.setOnClickListener(this);

		loginLayout = (LinearLayout) parentView
				.findViewById(R.id.login_layout);
		forgetText = (TextView) parentView.findViewById(R.id.login_forget_pwd);

		accountEdit = (EditText) parentView
				.findViewById(R.id.login_input_account);
		pwdEdit = (EditText) parentView.findViewById(R.id.login_input_pwd);

		forgetText.setOnClickListener(this);

		loginBtn = (Button) parentView.findViewById(R.id.login_btn);
		registerBtn = (Button) parentView.findViewById(R.id.login_register);

		registerBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
	}

	/**
	 * 改变用户UI
	 */
	private void changeUserUi() {
		// Name, phone and picture come only from preferences written by saveData, so the panel
		// shows whatever the last successful login stored.
		nameText.setText(getStringFromSP("SpName", "SpUserName"));
		phoneText.setText(getStringFromSP("SpName", "Spmobile"));
		// The image address is the stored SpPicmid value appended as the query string of a fixed
		// base address.
		HomeApplication.iLoader.displayImage("http://storage.example/?"
				+ getStringFromSP("SpName", "SpPicmid"), headImg);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rechecked on every resume, so a login or logout done in another activity shows when the
		// user comes back. Only the logged-in branch starts a network request.
		if (!(getBooleanFromSP("SpName", "SpLoginFlag"))) {
			mScrollview.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			titleText.setText("登录");
		} else {
			mScrollview.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			titleText.setText("我的");

			changeUserUi();
			getFocue();
		}
	}

	@Override
	protected void addData() {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rank_item_img:
			startActivity(new Intent(getActivity(), ySpaceBottomDialog.class));
			getActivity().overridePendingTransition(
					R.anim.dialog_activity_enter, R.anim.dialog_activity_exit);

			break;
		case R.id.login_register:
			Login.flag = 2;
			startActivity(new Intent(getActivity(), RegisterAct.class));
			break;
		case R.id.login_btn:
			login();
			break;

		case R.id.attention_layout:
			// Logs the staff count, a plus sign, then the shop count; for example, 3 staff and 1
			// shop log as "3+1".
			Log.e("关注人员列表：",
					staffAttention_list.size() + "" + "+"
							+ shopAttention_list.size());
			// Both lists travel as Serializable extras, which is why ShopAndStaff implements
			// Serializable.
			startActivity(new Intent(getActivity(), AttentionAct.class)
					.putExtra("staff", staffAttention_list).putExtra("shop",
							shopAttention_list));
			break;
		case R.id.login_forget_pwd:
			startActivity(new Intent(getActivity(), ForgetPwdAct.class));
			break;
		case R.id.my_mes_go:
			startActivity(new Intent(getActivity(), MyMesAct.class));
			break;
		case R.id.my_zhangdan_go:
			startActivity(new Intent(getActivity(), BillAct.class).putExtra(
					"bills", allList).putExtra("flag", "2"));
			break;
		case R.id.my_order_go:
			startActivity(new Intent(getActivity(), CheckAllOrder_Act.class));
			break;
		case R.id.my_jiazhengyuan_go:
			startActivity(new Intent(getActivity(), MyJZYAct.class));
			break;
		case R.id.my_dianping_go:
			startActivity(new Intent(getActivity(), MyCommendAct.class));
			break;

		case R.id.my_address_go:
			startActivity(new Intent(getActivity(), ChooseContactAct.class)
					.putExtra("flag", "2"));
			break;
		}

	}

	@Override
	public boolean handleMessage(
			Message msg) {
		// Every message closes the progress dialog, including alias and 1111 messages that never
		// opened one. The dialog opened by login() closes here when its reply arrives.
		dismissProgressDialog();
		switch (msg.what) {

		case 1:// 登录结果
			// saveData must run before changeUserUi and getFocue, because those read the name,
			// phone, picture and token that it writes to preferences.
			Login.UserIndex uIndex = gson.fromJson(msg.obj.toString(),
					new TypeToken<Login.UserIndex>() {
					}.getType());
			saveData(uIndex);
			loginLayout.setVisibility(View.GONE);
			mScrollview.setVisibility(View.VISIBLE);
			titleText.setText("我的");
			changeUserUi();
			getFocue();
			break;
		case 2:
			AttentionsData aData = gson.fromJson(msg.obj.toString(),
					new TypeToken<AttentionsData>() {
					}.getType());
			// num is a String, so the count is shown exactly as the server sent it.
			focusNumText.setText(aData.data.num + "");
			// Clearing before addAll stops entries piling up, since every logged-in resume
			// requests the list again.
			shopAttention_list.clear();
			staffAttention_list.clear();
			shopAttention_list.addAll(aData.data.shoplist);
			staffAttention_list.addAll(aData.data.stafflist);
			break;

		case HelpClass.MSG_SET_ALIAS:
			// Sets the alias to the string in msg.obj with no tags. The result arrives in
			// mAliasCallback, which may post this same message again.
			JPushInterface.setAliasAndTags(getActivity(), (String) msg.obj,
					null, mAliasCallback);
			break;
		case 1111:

			// Returns the page to the login panel without changing any stored preference.
			mScrollview.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			titleText.setText("登录");
			break;

		default:
			break;
		}
		// The base class always receives the message after the local handling.
		return super.handleMessage(msg);
	}

	private void saveData(Login.UserIndex uIndex) {
		// The login flag is written first; every other value comes from uIndex.data and its user
		// object.
		saveBooleanToSp("SpName", "SpLoginFlag", true);
		saveStringToSp("SpName", "SpUserId", uIndex.data.userid);
		Common.addAlise(handler, uIndex.data.userid);
		saveStringToSp("SpName", "SpToken", uIndex.data.token);
		saveStringToSp("SpName", "SpAccount", uIndex.data.user.account);
		saveStringToSp("SpName", "SpEmail", uIndex.data.user.email);
		saveStringToSp("SpName", "SpGender", uIndex.data.user.gender);
		saveStringToSp("SpName", "SpKind", uIndex.data.user.kind);
		saveStringToSp("SpName", "Spmobile", uIndex.data.user.mobile);
		saveStringToSp("SpName", "SpUserName", uIndex.data.user.name);
		saveStringToSp("SpName", "SpPiclarge", uIndex.data.user.piclarge);
		saveStringToSp("SpName", "SpPicmid", uIndex.data.user.picmid);
		saveStringToSp("SpName", "SpPicsmall", uIndex.data.user.picsmall);
		saveStringToSp("SpName", "SpPicorigin", uIndex.data.user.picorigin);
		saveStringToSp("SpName", "SpPicuploadtime", uIndex.data.user.picuploadtime);
		saveStringToSp("SpName", "SpRank", uIndex.data.user.rank);
		saveStringToSp("SpName", "SpStatus", uIndex.data.user.status);

		// The address table is emptied before the new entries are saved. After a login it holds
		// exactly the addresses in this reply, and an empty list leaves it empty.
		address_list.clear();
		address_list.addAll(uIndex.data.user.address);

		db.open();
		db.deleteAllAddress();
		if (address_list.size() > 0) {
			for (int i = 0; i < address_list.size(); i++) {
				db.saveAddressInfo(address_list.get(i));
			}
		}
		db.close();
	}

	private void login() {
		// The dialog shown here is closed in handleMessage when the reply arrives. The body sends
		// both fields as typed, empty strings included.
		showProgressDialog("");
		JSONObject obj = new JSONObject();
		try {
			obj.put("account", accountEdit.getText().toString());
			obj.put("password", pwdEdit.getText().toString());
			Common.getDataFromHttp("", obj, handler, 1,
					"https://api.example/APPAPI/login");
		} catch (JSONException e) {
			// If a JSONException occurs here, no request is sent, so the dialog stays until some
			// other message reaches handleMessage.
			e.printStackTrace();
		}

	}

	private void getFocue() {
		try {

			// Sends the stored token; the reply is handled in case 2 of handleMessage.
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), handler,
					2, "https://api.example/APPAPI/user.attentions");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * One shop or staff attention entry. It is Serializable so the lists can travel in the Intent
	 * to AttentionAct.
	 */
	public class ShopAndStaff implements Serializable {
		public String oid, oname, time, id;
	}

	/**
	 * Gson target for the attention reply; its data field carries the count and both lists.
	 */
	public class AttentionsData {
		public Data data;
	}

	public class Data {
		public String num;
		public ArrayList<ShopAndStaff> shoplist;
		public ArrayList<ShopAndStaff> stafflist;

	}

	/**
	 * Receives the result of setAliasAndTags. Code 0 logs success. Code 6002, when ExampleUtil
	 * reports a connection, posts MSG_SET_ALIAS with the same alias after 1000*60 = 60000 ms, so
	 * handleMessage retries; with no connection there is no retry. Any other code is only logged.
	 */
	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs = null;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.e(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.e(TAG, logs);
				if (ExampleUtil.isConnected(getActivity())) {
					handler.sendMessageDelayed(
							handler.obtainMessage(HelpClass.MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.e(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

}
