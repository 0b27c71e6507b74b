/*
 * Shows one saved service address and lets the user delete it, make it the default, or open it for
 * editing. Delete and set-default both send the address id to the server with the stored token.
 * Their replies come back as messages 1 and 2 in handleMessage, which mirrors the change in the
 * local address database and closes the screen.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.widget.ShowWindows;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressAct extends BaseActivity implements View.OnClickListener {

	DatabaseService db;
	TextView nameText, phoneText, locationText, detailAddressText;
	Button changeBtn;
	String userToken;
	/**
	 * Shared request body for setDefaultAddress; put replaces the addrid key, so repeated taps
	 * still send a single key.
	 */
	JSONObject obj = new JSONObject();
	Login.Address mAddress = new Login.Address();
	ArrayList<Login.Address> address_list = new ArrayList<Login.Address>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_default:
			setDefaultAddress();
			break;
		case R.id.address_delete:
			JSONObject obj = new JSONObject();
			try {
				obj.put("addrid", mAddress.id + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The delete request and message code 1 go to the delete dialog together with the
			// handler; the local delete runs in handleMessage when message 1 arrives.
			mShowWindows.showDeleteAlertDialog(
					getStringFromSP("SpName", "SpToken"),
					handler,
					"https://api.service.example/APPAPI/addr.delete",
					obj, 1);
			break;
		case R.id.head_back:
			finishActivity();
			break;
		case R.id.head_right:
			// Editing happens in changeAddressAct; this screen stays open and keeps showing the
			// values it was started with.
			startActivity(new Intent(this, changeAddressAct.class).putExtra(
					"address", mAddress));
			break;
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.edit_address_layout;
	}

	ShowWindows mShowWindows;

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		db = new DatabaseService(this);
		mShowWindows = new ShowWindows(this, height, width);
		mAddress = (Login.Address) getIntent().getSerializableExtra("address");

		((TextView) findViewById(R.id.head_name)).setText("服务地址");
		changeBtn = (Button) findViewById(R.id.head_right);
		changeBtn.setText("修改");

		userToken = getStringFromSP("SpName", "SpToken");

		nameText = (TextView) findViewById(R.id.address_name);
		phoneText = (TextView) findViewById(R.id.address_phone);
		locationText = (TextView) findViewById(R.id.address_address);
		detailAddressText = (TextView) findViewById(R.id.address_detail_add);

		nameText.setText(mAddress.contactor + "");
		phoneText.setText(mAddress.mobile + "");
		locationText.setText(mAddress.province + " " + mAddress.city + " "
				+ mAddress.district);
		detailAddressText.setText(mAddress.address + "");
	}

	private void setDefaultAddress() {
		try {
			obj.put("addrid", mAddress.id);
			Common.getDataFromHttp(userToken, obj, handler, 2,
					"https://api.service.example/APPAPI/addr.setdefault");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			showShortToast("删除成功");
			db.open();
			db.deleteAddress(mAddress.id);
			db.close();
			finishActivity();
			break;
		// The old default is set to 2 before this address is set to 1, so if both ids match, the
		// address ends up as the default; with one or no stored address the first step is skipped.
		case 2:
			db.open();
			address_list.clear();
			address_list.addAll(db.getAddressInfo());
			if (address_list.size() > 1)
				db.updateAddressIsPrimary(ChooseContactAct.defaultAddressId, "2");
			db.updateAddressIsPrimary(mAddress.id, "1");
			db.close();
			finishActivity();
			break;
		}
		return super.handleMessage(msg);
	}
}
