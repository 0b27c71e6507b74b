/*
 * Second step of booking: it takes the choices passed from the first step, shows them with a
 * contact read from the local address store, and sends the reservation to the server. initWidget
 * reads the extras into fields and fills the summary. onClick either opens ChooseContactAct, whose
 * result onActivityResult writes into address and the contact views, or builds obj and posts it
 * with request code 1. handleMessage then parses the reply and opens PrepareSuccess_Act,
 * forwarding the server data together with the values shown here. The address and obj fields are
 * shared between these callbacks.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.fragment.HomeFagment;
import com.ws.pangayi.tools.Common;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 预约第二步
 */
public class PrepareStep2_Act extends BaseActivity implements View.OnClickListener {
	LinearLayout chooseContactLayout;
	TextView skillText;
	TextView placeText;
	TextView salayText;
	TextView timeText;
	TextView nameText;
	TextView phoneText;
	TextView locationText;
	EditText remarkEdit;
	EditText addressEdit;
	String salayType = "";
	/**
	 * Skills picked in step 1; only their id goes into the request.
	 */
	ArrayList<HomeFagment.Skill> choose_list = new ArrayList<HomeFagment.Skill>();
	ArrayList<Login.Address> address_list = new ArrayList<Login.Address>();
	/**
	 * Contact used for the booking. It starts as the object created here, is replaced by the first
	 * stored address in initWidget or by the one returned from ChooseContactAct, and a null
	 * contactor blocks the request.
	 */
	Login.Address address = new Login.Address();
	JSONObject obj = new JSONObject();
	// 从step1传过来的值
	String day = "";
	String hour = "";
	String minite = "";
	String hourCount = "";
	ArrayList<Integer> week_list = new ArrayList<Integer>();
	String salary;
	String place;
	String maxSalary;
	String workType;
	String minSalary;
	String workTypeId;
	DatabaseService db;
	String locationId;

	@Override
	protected int getContentViewID() {

		return R.layout.prepare_step2_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		db = new DatabaseService(this);
		Intent intent = getIntent();
		// salayType picks the wage unit label below and is forwarded as "type" to the success
		// screen.
		salayType = getIntent().getStringExtra("salayType");
		// 服务时间~
		week_list = (ArrayList<Integer>) intent
				.getSerializableExtra("week");
		day = intent.getStringExtra("day");
		hour = intent.getStringExtra("hour");
		minite = intent.getStringExtra("minite");
		hourCount = intent.getStringExtra("hourCount");
		// 以下为上次界面传过来的附加值
		salary = intent.getStringExtra("salaryStyle");
		place = intent.getStringExtra("place");
		maxSalary = intent.getStringExtra("maxSalary");
		minSalary = intent.getStringExtra("minSalary");
		workType = intent.getStringExtra("workType");
		workTypeId = intent.getStringExtra("workTypeId");
		locationId = intent.getStringExtra("locationId");

		choose_list = (ArrayList<HomeFagment.Skill>) getIntent().getSerializableExtra(
				"skills");
		((TextView) findViewById(R.id.head_name)).setText("预约");
		// 选择联系人
		chooseContactLayout = (LinearLayout) findViewById(R.id.prepare_choose_contact);
		chooseContactLayout.setOnClickListener(this);
		skillText = (TextView) findViewById(R.id.prepare_skill); // 工种
		placeText = (TextView) findViewById(R.id.prepare_place); // 地点方式
		salayText = (TextView) findViewById(R.id.prepare_salay); // 薪资
		timeText = (TextView) findViewById(R.id.prepare_arrive_time); // 到岗时间
		remarkEdit = (EditText) findViewById(R.id.prepare_input_remark);// 备注
		addressEdit = (EditText) findViewById(R.id.prepare_input_address);
		nameText = (TextView) findViewById(R.id.prepare_name); // 姓名
		phoneText = (TextView) findViewById(R.id.prepare_phone); // 手机
		locationText = (TextView) findViewById(R.id.prepare_location); // 地区

		// 头顶到岗时间
		timeText.setText(day + "到岗");

		placeText.setText(place + "");
		// 这里将type 从String 转化为int
		switch (Integer.parseInt(salayType)) {
		case 1:
			salayText.setText("￥" + maxSalary + "/月薪");
			break;
		case 2:
			salayText.setText("￥" + maxSalary + "/时薪");
			break;
		case 3:
			salayText.setText("￥" + maxSalary + "/次薪");
			break;
		}
		skillText.setText(workType + "");
		// 设置联系人信息
		db.open();
		address_list.clear();
		address_list.addAll(db.getAddressInfo());
		db.close();
		if (address_list.size() > 0) {
			// The first stored address is the default contact; with none, the views show a prompt
			// and address keeps the object it was created with.
			address = address_list.get(0);
			nameText.setText(address.contactor + "");
			phoneText.setText(address.mobile + "");
			locationText.setText(address.province + " " + address.city + " "
					+ address.district);
			addressEdit.setText(address.address);
		} else {
			nameText.setText("请添加地址");
			phoneText.setText("");
			locationText.setText("");
			addressEdit.setHint("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			finishActivity();
			break;
		case R.id.prepare_choose_contact:
			// Request code 1 and flag "1" go to ChooseContactAct; the chosen address comes back
			// through onActivityResult.
			startActivityForResult(
					new Intent(this, ChooseContactAct.class).putExtra("flag",
							"1"), 1);
			break;
		// 预约下一步
		case R.id.prepare_step2_next:
			// no stored address and none chosen: nobody to send the housekeeper to
			if (address.contactor == null) {
				showShortToast("请选择联系人");
				return;
			}
			// The dialog is dismissed in handleMessage when the reply arrives.
			showProgressDialog("");
			try {
				// obj is a field, so it lives across presses. Every key is put again on each press
				// except "remark", which is put when the remark is not blank and removed otherwise.
				obj.put("jobid", workTypeId); // 工种id
				// 增加技能标签 时间
				JSONArray array = new JSONArray();
				// Each skill becomes {"id": ...} in the "skills" array, in the order of
				// choose_list.
				for (int j = 0; j < choose_list.size(); j++) {
					JSONObject skillObj = new JSONObject();
					skillObj.put("id", choose_list.get(j).id);
					array.put(skillObj);
				}
				obj.put("skills", array);
				// 服务时间
				JSONObject obj_time = new JSONObject();
				// A failure here is only printed, so whatever obj_time already holds is still
				// sent.
				try {
					obj_time.put("d", day);
					obj_time.put("h", hour);
					obj_time.put("m", minite);
					obj_time.put("t", hourCount);
					String weekStr = "";
					// Days 1 to 7 are joined with "|" after each one and other values are dropped.
					// Example: week_list [1, 3, 5] gives "1|3|5|".
					for (int x = 0; x < week_list.size(); x++) {
						switch (week_list.get(x)) {
						case 1:
							weekStr += 1 + "|";
							break;
						case 2:
							weekStr += 2 + "|";
							break;
						case 3:
							weekStr += 3 + "|";
							break;
						case 4:
							weekStr += 4 + "|";
							break;
						case 5:
							weekStr += 5 + "|";
							break;
						case 6:
							weekStr += 6 + "|";
							break;
						case 7:
							weekStr += 7 + "|";
							break;
						}
					}
					obj_time.put("w", weekStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				obj.put("servicetime", obj_time); // 服务时间

				// salary holds the "salaryStyle" extra, a value separate from salayType.
				obj.put("salarytype", salary);// 薪资方案类型
				obj.put("salarytop", maxSalary); // 薪资方案高值
				obj.put("salarylow", minSalary);// 薪资方案低值
				// addrid, provincecode and citycode are fixed literals sent with every request,
				// while districtid comes from step 1.
				obj.put("addrid", "100001");
				// Name and phone are read from the views, which hold the values of the chosen
				// contact.
				obj.put("name", nameText.getText().toString().trim());
				obj.put("phone", phoneText.getText().toString().trim());
				obj.put("provincecode", "SH");
				obj.put("citycode", "SHS");
				obj.put("districtid", locationId);
				// The blank check uses trimmed text, but the remark is sent as typed.
				if (!remarkEdit.getText().toString().trim().equals("")) {
					obj.put("remark", remarkEdit.getText().toString());
				} else {
					obj.remove("remark");
				}
				obj.put("address", addressEdit.getText().toString());
				String url = "https://api.homemaking.example/APPAPI/reservate";
				// The token is read from shared preferences under "SpName"/"SpToken"; code 1
				// routes the reply to case 1 of handleMessage.
				Common.getDataFromHttp(getStringFromSP("SpName",
						"SpToken"), obj, handler, 1, url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every reply dismisses the dialog, but only code 1 moves on to the success screen.
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			// The reply text is parsed with the inherited gson into the wrapper below; its data
			// object is passed on whole, which works because SuccessData is Serializable.
			PrepareSuccessFulIndex index = gson.fromJson(msg.obj.toString(),
					new TypeToken<PrepareSuccessFulIndex>() {
					}.getType());
			startActivity(new Intent(this, PrepareSuccess_Act.class)
					.putExtra("success", index.data)
					.putExtra("name", nameText.getText().toString().trim())
					.putExtra("phone", phoneText.getText().toString().trim())
					.putExtra("salay", maxSalary).putExtra("type", salayType)
					.putExtra("workType", workType).putExtra("week", week_list)
					.putExtra("day", day).putExtra("hour", hour)
					.putExtra("minite", minite)
					.putExtra("hourCount", hourCount));
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 解析返回的json string
	 * 
	 */
	public class PrepareSuccessFulIndex {
		/**
		 * Matches the top-level "data" object of the reply.
		 */
		public SuccessData data;
	}

	/**
	 * Reservation result carried to PrepareSuccess_Act: id is shown as the booking number and sent
	 * to cancel it, t equal to "1" shows the store count n, and any other t shows the no-store
	 * notice.
	 */
	public static class SuccessData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String t;
		public String n;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any RESULT_OK result must carry an "address" extra; a
		// cancelled choice keeps the previous contact.
		if (resultCode == RESULT_OK) {
			address = (Login.Address) data.getSerializableExtra("address");
			nameText.setText(address.contactor + "");
			phoneText.setText(address.mobile + "");
			locationText.setText(address.province + " " + address.city + " "
					+ address.district);
			addressEdit.setText(address.address);
		}
	}
}
