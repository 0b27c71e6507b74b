/*
 * Looks up a person record either by name plus a number or by name, card number and bank number,
 * then opens HomeWorkPersonAct with the result. The radio group chooses which input block is
 * visible and sets flag. onClick reads flag to decide which fields to validate and which request
 * to send. Both requests reply through handler, tagged 1 and 2. handleMessage turns either reply
 * into the same HK object before starting the next screen.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.tools.Common;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAct extends BaseActivity implements View.OnClickListener{

	EditText name1Edit,name2Edit,bankEdit;
	EditText num1Edit,num2Edit;
	LinearLayout cardLayout,normalLayout,visibleLayout;
	RadioGroup mRadioGroup;
	TextView whatText,noticeText;
	/**
	 * True selects the quick check, false the card check; it starts true, so until the radio group
	 * changes the quick-check fields are the ones validated.
	 */
	boolean flag = true;
	
	@Override
	protected int getContentViewID() {
		return R.layout.check_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_name)).setText("查询");
		name1Edit = (EditText) findViewById(R.id.check_name);
		name2Edit = (EditText) findViewById(R.id.check_name2);
		bankEdit = (EditText) findViewById(R.id.check_bank);
		num1Edit = (EditText) findViewById(R.id.check_phone_id);
		num2Edit = (EditText) findViewById(R.id.check_num2);
		cardLayout = (LinearLayout) findViewById(R.id.check_card_layout);
		normalLayout = (LinearLayout) findViewById(R.id.check_normal_layout);
		mRadioGroup = (RadioGroup) findViewById(R.id.check_group);
		whatText = (TextView) findViewById(R.id.check_what_is_jiazheng);
		noticeText = (TextView) findViewById(R.id.check_to_know_jiazheng);
		visibleLayout = (LinearLayout) findViewById(R.id.check_visible_layout);
		whatText.setOnClickListener(this);
		noticeText.setOnClickListener(this);
		// Each choice shows one input block and hides the other. The extra quick-mode block and
		// the explanation link are toggled in opposite directions, and the mode is recorded in
		// flag for onClick.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.dot_service_place:
					normalLayout.setVisibility(View.VISIBLE);
					cardLayout.setVisibility(View.GONE);
					visibleLayout.setVisibility(View.VISIBLE);
					whatText.setVisibility(View.GONE);
					flag = true;
					break;
				case R.id.dot_service_nearby:
					normalLayout.setVisibility(View.GONE);
					cardLayout.setVisibility(View.VISIBLE);
					visibleLayout.setVisibility(View.GONE);
					whatText.setVisibility(View.VISIBLE);
					flag = false;
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:
				if(flag){
					// TextUtils.isEmpty rejects only null or zero-length text, so a field holding
					// just spaces passes and is sent.
					if(!TextUtils.isEmpty(name1Edit.getText().toString()) && !TextUtils.isEmpty(num1Edit.getText().toString())){
						doQuickCheck();
					}else{
						showShortToast("请核对您的输入");
					}
				}else{
					// Card mode needs all three fields; if any is empty, nothing is sent and only
					// a toast appears.
					if(!TextUtils.isEmpty(name2Edit.getText().toString()) && !TextUtils.isEmpty(num2Edit.getText().toString())&& !TextUtils.isEmpty(bankEdit.getText().toString())){
						doCardCheck();
					}else{
						showShortToast("请核对您的输入");
					}
				}
				break;
			case R.id.head_back:
				finishActivity();
				break;
		}
	}
	
	private void doQuickCheck(){
		JSONObject obj = new JSONObject();
		try {
			// The name and the first number go as name and code; the reply arrives at
			// handleMessage with what 1.
			obj.put("name", name1Edit.getText().toString());
			obj.put("code", num1Edit.getText().toString());
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), obj,handler, 1,"https://api.example/APPAPI/search.quick");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void doCardCheck(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", name2Edit.getText().toString());
			// The second number goes as cardno and the bank field as bankno; the reply is tagged
			// 2.
			obj.put("cardno", num2Edit.getText().toString());
			obj.put("bankno", bankEdit.getText().toString());
			Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), obj,handler, 2,"https://api.example/APPAPI/search.card");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Both tags share one reply format, so the two cases differ only in which request produced
		// them.
		switch (msg.what) {
			case 1:
				CheckResultIndex mCheckResultIndex1 = gson.fromJson(msg.obj.toString(), new TypeToken<CheckResultIndex>() {}.getType());
				// The parsed HK object is passed whole as a Serializable extra, with flag set to
				// the text 1.
				startActivity(new Intent(CheckAct.this,HomeWorkPersonAct.class).putExtra("person", mCheckResultIndex1.data.hk).putExtra("flag", "1"));
				break;
			case 2:
				CheckResultIndex mCheckResultIndex = gson.fromJson(msg.obj.toString(), new TypeToken<CheckResultIndex>() {}.getType());
				startActivity(new Intent(CheckAct.this,HomeWorkPersonAct.class).putExtra("person", mCheckResultIndex.data.hk).putExtra("flag", "1"));
				break;
		}
		
		return super.handleMessage(msg);
	}
	
	 /**
	  * Top of the parsed reply; the person record sits under data.hk.
	  */
	 public class CheckResultIndex implements Serializable {
		private static final long serialVersionUID = 1L;
		public CheckResultData data;
	}
    
    public class CheckResultData implements Serializable{
		private static final long serialVersionUID = 1L;
		public HK hk;
	}
    
    /**
     * One person record as Gson fills it; its jobs, skills and cards lists hold types that are
     * also marked Serializable, since they travel inside the same extra.
     */
    public class HK implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;
        public String comments;
        public String hometown;
        public String percent;
        public String name;
        public String age;
        public String headpic;
        public String experience;//工作经验
        public String healthlicensedate;//体检时间
        public String constellation;//星座
        public String worklicensedate;
        public ArrayList<Jobs> jobs;
        public ArrayList<Skills> skills;
        public String gender;
        public String animal;
        public ArrayList<Cards> cards;
    }
    
   /**
    * Jobs and Skills share the same name and id pair but stay separate types, one per list in HK.
    */
   public class Jobs implements Serializable{
		private static final long serialVersionUID = 1L;
		public String name;
        public String id;
    }
   
   public class Skills implements Serializable{
		private static final long serialVersionUID = 1L;
		public String name;
        public String id;
    }
   
    /**
     * Every card field, number and time included, is kept as plain text, exactly as the reply
     * gives it.
     */
    public class Cards implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;
        public String name;
        public String no;
        public String agent;
        public String time;
    }

}
