/*
 * Shows a screen where a store worker binds or unbinds their account to a store. When the screen
 * is set up it asks the server for the current bind status (request code 1), and the reply sets
 * bindStatusFlag, the button label and the status text. A button click checks that both fields are
 * filled in, then sends a bind request (code 2) or a cancel request (code 3), chosen by that flag.
 * handleMessage switches on the same codes and closes the screen after either change succeeds.
 */
package com.ws.pangayi.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDotAct extends BaseActivity implements View.OnClickListener {

	EditText accountEdit;
	EditText pwdEdit;
	TextView dotText;
	Button bindBtn;

	/**
	 * Starts false, so a click before the status reply arrives sends a bind request rather than a
	 * cancel.
	 */
	boolean bindStatusFlag = false;
	/**
	 * Set from the trimmed fields only after both pass the emptiness checks; BindDot and unBindDot
	 * read them as the request body.
	 */
	String accountStr, lockStr;

	@Override
	protected int getContentViewID() {
		return R.layout.bind_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_name)).setText("门店绑定");
		accountEdit = (EditText) findViewById(R.id.login_input_account);
		pwdEdit = (EditText) findViewById(R.id.login_input_pwd);
		dotText = (TextView) findViewById(R.id.bind_which_dot);
		bindBtn = (Button) findViewById(R.id.login_register);
		bindBtn.setOnClickListener(this);
		// Runs last, after bindBtn exists, because the status reply updates that button's label.
		getBindStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finishActivity();
			break;
		case R.id.login_register:
			if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
				showShortToast("请输入用户名");
				break;
			}
			if (TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
				showShortToast("请输入密码");
				break;
			}
			accountStr = accountEdit.getText().toString().trim();
			lockStr = pwdEdit.getText().toString().trim();
			// The flag comes from the latest status reply, so the same button and credentials
			// serve both actions.
			if (bindStatusFlag) {
				unBindDot();
			} else {
				BindDot();
			}
			break;
		default:
			break;
		}
	}

	/** 判断是否已经绑定 */
	private void getBindStatus() {
		try {
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), handler, 1,
					"https://app.example/APPAPI/shopbind.check");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 绑定接口 */
	private void BindDot() {
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("account", accountStr);
			obj.put("password", lockStr);
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), obj, handler, 2,
					"https://app.example/APPAPI/shopbind.bind");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 解绑接口 */
	private void unBindDot() {
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("account", accountStr);
			obj.put("password", lockStr);
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), obj,
					handler, 3, "https://app.example/APPAPI/shopbind.cancel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every reply code, so whichever request showed the dialog gets it closed.
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			CheckBindIndex mCheckBindIndex = gson.fromJson(msg.obj.toString(),
					new TypeToken<CheckBindIndex>() {
					}.getType());
			// Once the account is bound the button turns into an unbind action and the bound
			// store's name is shown.
			bindStatusFlag = mCheckBindIndex.data.exist;
			if (bindStatusFlag) {
				bindBtn.setText("立即解绑");
				dotText.setText("当前绑定：" + mCheckBindIndex.data.shopname);
			} else {
				dotText.setText("* 门店工作人员专用");
				bindBtn.setText("立即绑定");
			}
			break;
		case 2:
			showShortToast("绑定成功，页面即将关闭");
			finishActivity();
			break;
		case 3:
			showShortToast("解绑成功，页面即将关闭");
			finishActivity();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Gson fills these fields from a JSON reply shaped like
	 * {"data":{"exist":…,"shopname":…,"flg":…}}.
	 */
	private class CheckBindIndex {
		CheckData data;
	}

	class CheckData {
		boolean exist;
		String shopname;
		String flg;
	}
}
