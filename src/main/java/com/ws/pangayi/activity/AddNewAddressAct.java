/*
 * Lets the user enter a new service address and saves it both on the server and in the local
 * database. Tapping the area field opens ChoosePosition_Act for a result, and the picked
 * PositionIndex supplies the district id and name. Saving checks the fields, then posts them as
 * JSON through Common.getDataFromHttp with message code 1. When that reply reaches handleMessage,
 * the new address id is read from it, the address is written to DatabaseService and the screen
 * closes.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddressAct extends BaseActivity implements View.OnClickListener {

	EditText nameText, phoneText, addressText;
	TextView locationText;
	String userToken;

	/**
	 * The area chosen in the picker: its id is sent as districtid and its name is stored as the
	 * district; until a result arrives this is an empty PositionIndex.
	 */
	ChoosePosition_Act.PositionIndex index = new ChoosePosition_Act.PositionIndex();
	DatabaseService db;
	/**
	 * Becomes true only in onActivityResult, so saving is blocked until an area has been picked.
	 */
	boolean flag = false;
	String positionStr = "";
	Login.Address address = new Login.Address();
	/**
	 * Filled from the server's reply and used as the local record's id, so the database row
	 * matches the server address.
	 */
	String addId = "";

	@Override
	protected int getContentViewID() {
		return R.layout.add_address_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_name)).setText("新建服务地址");
		userToken = getStringFromSP("SpName", "SpToken");
		nameText = (EditText) findViewById(R.id.address_name);
		phoneText = (EditText) findViewById(R.id.address_phone);
		addressText = (EditText) findViewById(R.id.address_detail_add);
		locationText = (TextView) findViewById(R.id.address_address);
		locationText.setOnClickListener(this);
		db = new DatabaseService(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.address_address:
			// Request code 1 is sent, but onActivityResult does not check the code and treats any
			// returned data as a position.
			startActivityForResult(
					new Intent(this, ChoosePosition_Act.class).putExtra("city",
							positionStr), 1);
			break;
		case R.id.address_save:
			// The checks run in a fixed order and stop at the first failure, so only one toast is
			// shown per tap.
			if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
				showShortToast("请输入您的姓名");
				return;
			}
			if (TextUtils.isEmpty(phoneText.getText().toString().trim())) {
				showShortToast("请输入您的手机号码");
				return;
			}
			if (!flag) {
				showShortToast("请选择区域");
				return;
			}
			if (TextUtils.isEmpty(addressText.getText().toString().trim())) {
				showShortToast("请输入您的详细地址");
				return;
			}
			addNewAddress();
			break;

		case R.id.head_back:
			finishActivity();
			break;
		default:
			break;
		}
	}

	private void addNewAddress() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", nameText.getText().toString().trim());
			obj.put("phone", phoneText.getText().toString().trim());
			obj.put("provincecode", "SH");
			obj.put("citycode", "SHS");
			obj.put("districtid", index.id);
			obj.put("address", addressText.getText().toString().trim());
			// Message code 1 sends the server reply to the case 1 branch of handleMessage.
			Common.getDataFromHttp(userToken, obj, handler, 1,
					"https://api.example/APPAPI/addr.add");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// no result when the position picker was left without a choice
		if (data == null) {
			return;
		}
		// Replaces the whole index, so a later pick overrides an earlier one, and it sets flag so
		// the save checks pass.
		index = (ChoosePosition_Act.PositionIndex) data.getSerializableExtra("position");
		positionStr = index.name;
		locationText.setText("上海市 " + positionStr);
		flag = true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// This local index hides the position field only inside this case, so saveAddressToDB
			// still reads the picked area.
			AddSuccessAddressIndex index = gson.fromJson(msg.obj.toString(),
					new TypeToken<AddSuccessAddressIndex>() {
					}.getType());
			addId = index.data.addrid;
			saveAddressToDB();
			finishActivity();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Reads the text fields again when the reply arrives rather than using the values that were
	 * sent, and stores the phone as both phone and mobile with isprimary fixed to "2". The
	 * database is opened and closed around the single save.
	 */
	private void saveAddressToDB() {
		db.open();
		address.id = addId;
		address.contactor = nameText.getText().toString().trim();
		address.phone = phoneText.getText().toString().trim();
		address.provincecode = "SH";
		address.citycode = "SHS";
		address.districtid = index.id;
		address.address = addressText.getText().toString().trim();
		address.mobile = phoneText.getText().toString().trim();
		address.isprimary = "2";
		address.province = "上海";
		address.city = "上海市";
		address.district = index.name;
		db.saveAddressInfo(address);
		db.close();
	}

	/**
	 * Gson targets for the add reply, which only needs data.addrid.
	 */
	private class AddSuccessAddressIndex {
		AddData data;
	}

	private class AddData {
		String addrid;
	}
}
