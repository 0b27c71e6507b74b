/*
 * Confirmation screen for a reservation: it fills its views from the extras sent by
 * PrepareStep2_Act, builds a readable service-time summary and runs a countdown from 14:59. A
 * Timer posts a message every second to timeHandler, which lowers minute and second and redraws
 * them on the main thread until both reach zero, then cancels the timer; onDestroy cancels it too.
 * The cancel button hands the reservation id to ShowWindows with request code 1, and handleMessage
 * then switches the screen to the cancelled state. Both back paths return to Main.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.Main;
import com.ws.pangayi.widget.ShowWindows;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 预约成功
 */
public class PrepareSuccess_Act extends BaseActivity implements View.OnClickListener {
	TextView successText;
	TextView offText;
	LinearLayout successLayout, btnLayout;
	RelativeLayout prepareLayout;
	TextView countText;
	TextView typeText;
	TextView idTextView;
	TextView huaFeiText;
	TextView timeText;
	TextView accountText;
	/**
	 * Replaced in initWidget by the "success" extra; id, t and n are read from it.
	 */
	PrepareStep2_Act.SuccessData mSuccessData = new PrepareStep2_Act.SuccessData();
	String nameStr;
	String phoneStr;
	String salaryStr;
	String type;
	String workTypeStr;
	String timeStr;
	TextView miniteText, secondText;
	ShowWindows mShowWindows;

	// 服务时间
	String day = "";
	String hour = "";
	String minite = "";
	String hourCount = "";
	ArrayList<Integer> week_list = new ArrayList<Integer>();

	@Override
	protected int getContentViewID() {

		return R.layout.prepare_success_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		setTitle("this1");
		Intent intent = getIntent();
		((TextView) findViewById(R.id.head_name)).setText("预约完成");
		successText = (TextView) findViewById(R.id.success_text);
		btnLayout = (LinearLayout) findViewById(R.id.prepare_btn);
		prepareLayout = (RelativeLayout) findViewById(R.id.prepare_success_layout);
		mSuccessData = (PrepareStep2_Act.SuccessData) getIntent()
				.getSerializableExtra("success");
		nameStr = intent.getStringExtra("name");
		phoneStr = intent.getStringExtra("phone");
		salaryStr = intent.getStringExtra("salay");
		workTypeStr = intent.getStringExtra("workType");
		type = intent.getStringExtra("type");
		miniteText = (TextView) findViewById(R.id.time_minite);
		secondText = (TextView) findViewById(R.id.time_second);
		// 服务时间
		week_list = (ArrayList<Integer>) intent
				.getSerializableExtra("week");
		day = intent.getStringExtra("day");
		hour = intent.getStringExtra("hour");
		minite = intent.getStringExtra("minite");
		hourCount = intent.getStringExtra("hourCount");

		// height and width are not declared here, so they come from BaseActivity.
		mShowWindows = new ShowWindows(this, height, width);
		offText = (TextView) findViewById(R.id.prepare_work_out); // 如果出现预约店铺数字为
																	// 0的情况~
		successLayout = (LinearLayout) findViewById(R.id.prepare_time_layout);
		countText = (TextView) findViewById(R.id.prepare_arrive_dot_count);
		typeText = (TextView) findViewById(R.id.prepare_success_work_type);
		idTextView = (TextView) findViewById(R.id.prepare_id);
		huaFeiText = (TextView) findViewById(R.id.prepare_work_huafei);
		timeText = (TextView) findViewById(R.id.prepare_work_time);
		accountText = (TextView) findViewById(R.id.prepare_success_account);

		idTextView.setText("预约编号：" + mSuccessData.id);
		// 这里转化type 为 int
		switch (Integer.parseInt(type)) {
		case 1:
			huaFeiText.setText("工  资：￥" + salaryStr + "/月");
			break;
		case 2:
			huaFeiText.setText("工  资：￥" + salaryStr + "/时");
			break;
		case 3:
			huaFeiText.setText("工  资：￥" + salaryStr + "/次");
			break;
		}
		typeText.setText(workTypeStr + "");
		Log.e("工资情况：", type + "+");
		// 服务时间~
		String weekStr = "";
		// Each day becomes "周" plus its number and a space, e.g. [1, 3] gives "周1 周3 ".
		if (week_list != null && week_list.size() > 0) {
			for (int x = 0; x < week_list.size(); x++) {
				weekStr += "周" + week_list.get(x) + " ";
			}
		}
		timeStr = day + "开始\n";
		// This compares references; it is false only while weekStr is still the "" literal, that
		// is when no day was added.
		if (weekStr != "") {
			timeStr += weekStr + "\n";
		}
		// Type "1" leaves out the start hour and minute.
		if(!type.equals("1")){
			timeStr += hour + ":" + minite + "起,";
		}
		
		// Empty, "0" and "24" add no hour count. Example: day "D", week [1, 3], type "2", hour
		// "9", minite "30", hourCount "4" give "D开始\n周1 周3 \n9:30起,4小时".
		if (!hourCount.equals("") && !hourCount.equals("0") && !hourCount.equals("24")) {
			timeStr += hourCount + "小时";
		}
		Log.e("到底怎么回事：", timeStr + "");
		timeText.setText(timeStr);

		accountText.setText(nameStr + " " + phoneStr);
		// Only t equal to "1" shows how many stores (n) received the request; any other value
		// shows offText instead.
		if (mSuccessData.t.equals("1")) {
			offText.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
			countText.setText("需求已发给" + mSuccessData.n + "家门店");
		} else {
			offText.setVisibility(View.VISIBLE);
			successLayout.setVisibility(View.GONE);
		}

		// 倒计时
		if (minute < 10) {
			miniteText.setText("0" + minute);
		} else {
			miniteText.setText(minute + "");
		}
		secondText.setText(second + "");
		// The task runs on the Timer thread, so it only posts a message. timeHandler changes the
		// views on the main thread.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				timeHandler.sendMessage(msg);
			}
		};
		// With delay 0 the first tick fires at once, so 14:59 turns into 14:58 almost immediately.
		timer = new Timer();
		// timerTask延迟0ms执行，每1000ms执行一次
		timer.schedule(timerTask, 0, 1000);

	}

	// 定时器部分
	Timer timer;
	TimerTask timerTask;

	/**
	 * Countdown state, set when the object is built, so it holds its start values before
	 * initWidget reads it; only timeHandler changes it while the timer runs.
	 */
	int minute = 14;
	int second = 59;

	Handler timeHandler = new Handler() {   
		public void handleMessage(Message msg) {
			System.out.println("handle!");
			// At 0:00 the display is fixed at 00:00 and the timer is stopped; from 14:59 that
			// takes 899 decrements plus one final tick.
			if (minute == 0) {
				if (second == 0) {
					miniteText.setText("00");
					secondText.setText("00");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (null != timerTask) {
						timerTask = null;
					}
				} else {
					second--;
					if (second < 10) {
						miniteText.setText("00");
						secondText.setText("0" + second);
					} else {
						miniteText.setText("00");
						secondText.setText(second + "");
					}
				}
			} else {
				// Borrowing a minute: e.g. 10:00 becomes 9:59, shown as "09" and "59".
				if (second == 0) {
					second = 59;
					minute--;
					if (minute < 10) {
						miniteText.setText(0 + "" + minute);
						secondText.setText(second + "");
					} else {
						miniteText.setText(minute + "");
						secondText.setText(second + "");
					}
				} else {
					second--;
					// Both fields are zero-padded below 10, e.g. 9:05 shows "09" and "05".
					if (second < 10) {
						if (minute < 10) {
							miniteText.setText(0 + "" + minute);
							secondText.setText(0 + "" + second);
						} else {
							miniteText.setText(minute + "");
							secondText.setText(0 + "" + second);
						}
					} else {
						if (minute < 10) {
							miniteText.setText(0 + "" + minute);
							secondText.setText(second + "");
						} else {
							miniteText.setText(minute + "");
							secondText.setText(second + "");
						}
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from reaching timeHandler after the views are gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (null != timerTask) {
			timerTask = null;
		}
		minute = -1;
		second = -1;
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			// Code 1 comes from the cancel request; the buttons and reservation details are hidden
			// and the heading text says the booking is cancelled.
			btnLayout.setVisibility(View.GONE);
			prepareLayout.setVisibility(View.GONE);
			successText.setText("预约已取消");
			showShortToast("已成功取消本次预约");
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			Intent intent = new Intent(this, Main.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing Main to the front and removes the
			// activities above it, rather than stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finishActivity();
			break;
		// 取消预约
		case R.id.prepare_complete_cancel:
			JSONObject obj = new JSONObject();
			try {
				// rid is the reservation id from the server reply; a JSONException here is only
				// printed.
				obj.put("rid", mSuccessData.id + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// ShowWindows gets the stored token, this activity's handler, the cancel URL and
			// request code 1, which handleMessage above turns into the cancelled state.
			mShowWindows.showAlertDialog(getStringFromSP("SpName",
					"SpToken"), handler,
					"https://api.homemaking.example/APPAPI/reservate.cancel", obj, 1);

			break;
		// 查看所有订单
		case R.id.prepare_complete_check:
			startActivity(new Intent(this, CheckAllOrder_Act.class));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen first; Main is then started with the same flags as the
		// head_back path.
		super.onBackPressed();
		Intent intent = new Intent(this, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finishActivity();
	}

}
