/*
 * Collects a name, a district picked in ChoosePosition_Act and a street address, checks that each
 * is filled in, and posts them as JSON to the registration endpoint on a thread pool. The district
 * comes back through onActivityResult and is kept in index and positionStr, which both the request
 * and the picker read. handleMessage closes the progress dialog and then, depending on Login.flag,
 * goes on to the booking step or to Main.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.Main;
import com.ws.pangayi.http.JsonRunnable;
import com.ws.pangayi.http.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInfoAct extends BaseActivity implements View.OnClickListener{
	TextView place1Text,place2Text;
	EditText nameEdit,addressEdit;
	/**
	 * Name of the chosen district, passed back to the picker as the "city" extra; empty until a
	 * pick is made.
	 */
	String positionStr="";
	/**
	 * Holds the picked district, and its id becomes districtid in the request; it starts as a
	 * default PositionIndex until a pick replaces it.
	 */
	ChoosePosition_Act.PositionIndex index=new ChoosePosition_Act.PositionIndex();
	
	@Override
	protected int getContentViewID() {
		return R.layout.perfect_info_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.head_name)).setText("完善信息");
		place1Text=(TextView)findViewById(R.id.perfect_place1);
		place2Text=(TextView)findViewById(R.id.register_place2);
		nameEdit=(EditText)findViewById(R.id.perfect_name);
		addressEdit=(EditText)findViewById(R.id.perfect_address);
		place2Text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finishActivity();
			break;
		case R.id.register_place2:
			startActivityForResult(new Intent(this, ChoosePosition_Act.class).putExtra("city", positionStr), 17);
			break;
		// Checks run in order and stop at the first gap, so only one toast is shown; a district
		// label that still reads 选择区域 counts as no district chosen.
		case R.id.register_btn:
			if(nameEdit.getText().toString().equals(""))
				showShortToast("请输入姓名");
			else if(place2Text.getText().toString().equals("选择区域"))
				showShortToast("请选择区域");
			else if (addressEdit.getText().toString().equals(""))
				showShortToast("请输入具体地址");
			else
				registerAccount();
			break;

		default:
			break;
		}
	}
	
	private void registerAccount(){
		// Closed again in handleMessage, which dismisses it on every message the handler receives.
		showProgressDialog("");
		JSONObject obj=new JSONObject();
		try {
			obj.put("appid", "");
			obj.put("v", "1.0");
			// The same stored token goes both into the envelope and into the data object.
			obj.put("token", getStringFromSP("SpName", "SpToken"));
			obj.put("sign", "");
			obj.put("device", "AND");
			JSONObject accountObj=new JSONObject();
			accountObj.put("name", nameEdit.getText().toString().trim());
			// Province and city codes are fixed, so only the district id comes from the user's
			// pick.
			accountObj.put("provincecode", "SH");//省
			accountObj.put("citycode", "SHS");
			accountObj.put("districtid", index.id);
			accountObj.put("address", addressEdit.getText().toString().trim());
			accountObj.put("token", getStringFromSP("SpName", "SpToken"));
			obj.put("data", accountObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The trailing 1 matches the what value that handleMessage treats as the registration
		// result.
		ThreadPoolUtils.execute(new JsonRunnable(handler,"https://app.example/APPAPI/register.info",
						obj.toString(),
						1));
	}

	@Override
	public boolean handleMessage(Message msg) {
		this.dismissProgressDialog();
		switch (msg.what) {
		case 1:
			Intent intent=new Intent();
			// Login.flag records where login was started: PrepareStep1_Act sets 1 before opening
			// Login, so a finished registration returns to that step; 2 goes to Main; any other
			// value starts nothing.
			switch (Login.flag) {
			case 1:
				intent.setClass(this, PrepareStep1_Act.class);
				// With SINGLE_TOP added, CLEAR_TOP finishes the activities above an existing
				// instance of the target and hands it this intent instead of creating a second
				// copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			case 2:
				intent.setClass(this, Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a cancelled pick keeps the previous district
		if(resultCode==RESULT_OK){
			// Updating the label here is what lets the 选择区域 check in onClick pass.
			index=(ChoosePosition_Act.PositionIndex) data.getSerializableExtra("position");
			positionStr=index.name;
			place2Text.setText(positionStr+"");
		}
	}
}
