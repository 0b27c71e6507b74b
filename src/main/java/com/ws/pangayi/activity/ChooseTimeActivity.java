/*
 * Lets the user pick a service start date and time, a set of weekdays and a duration in hours,
 * then hands them back to the calling screen as a result. initWidget reads the earlier choices
 * from the launching intent, or takes the date from the current clock, and sets the widgets to
 * match. The timeFlag extra decides which sections show. The date itself comes from
 * ChooseDataDialog through onActivityResult. Saving checks that date against the moment the screen
 * opened, then packs week, hourCount and data into the shared result intent.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.timepicker.WheelMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChooseTimeActivity extends BaseActivity implements
		View.OnClickListener {
	Button saveBtn;
	LinearLayout dayLinear,hourLayout;
	CheckBox week1_box, week2_box, week3_box, week4_box, week5_box, week6_box,
			week7_box;
	RadioButton hour1_box, hour2_box, hour3_box, hour4_box, hour5_box;
	/**
	 * Overwritten from the launching intent in initWidget and later by the radio group; the values
	 * 2 to 6 select a button, and anything else falls back to the 2-hour button.
	 */
	int hourCount = 2;// 默认2小时
	/**
	 * Weekday numbers 1 to 7, one per checked box; replaced by the caller's list in initWidget and
	 * rebuilt from the boxes on each save.
	 */
	ArrayList<Integer> weekArray = new ArrayList<Integer>();
	/**
	 * Result intent reused across save attempts; putExtra overwrites by key, so a second save
	 * replaces the values of the first.
	 */
	Intent intent = new Intent();
	TextView yearText, monthText, dayText, hourText, miniteText;
	WheelMain.DataTime mDataTime = new WheelMain.DataTime();
	/**
	 * Epoch milliseconds taken once in initWidget; timeIsRight compares the chosen time against
	 * this value, not against the clock at save time.
	 */
	long dataLong;
	RadioGroup mRadioGroup;
	/**
	 * Numeric string from the caller: 1 hides both the weekday and duration sections, 3 hides only
	 * the weekdays, 2 makes at least one weekday required on save, and other values show
	 * everything with no weekday check.
	 */
	String timeFlag;

	@Override
	protected int getContentViewID() {
		return R.layout.choose_time_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		// The caller supplies the extras day, week, hourCount and timeFlag; hourCount arrives as a
		// string and is parsed here.
		mDataTime = (WheelMain.DataTime) getIntent().getSerializableExtra("day");
		weekArray = (ArrayList<Integer>) getIntent().getSerializableExtra(
				"week");
		hourCount = Integer
				.parseInt(getIntent().getStringExtra("hourCount") + "");
		timeFlag = getIntent().getStringExtra("timeFlag");

		((TextView) findViewById(R.id.head_name)).setText("选择日期");
		saveBtn = (Button) findViewById(R.id.head_right);
		saveBtn.setText("保存");
		dayLinear = (LinearLayout) findViewById(R.id.choose_day);
		hourLayout=(LinearLayout) findViewById(R.id.choose_hour);
		
		saveBtn.setOnClickListener(this);
		findViewById(R.id.timePicker1).setOnClickListener(this);

		week1_box = (CheckBox) findViewById(R.id.time_week_1);
		week2_box = (CheckBox) findViewById(R.id.time_week_2);
		week3_box = (CheckBox) findViewById(R.id.time_week_3);
		week4_box = (CheckBox) findViewById(R.id.time_week_4);
		week5_box = (CheckBox) findViewById(R.id.time_week_5);
		week6_box = (CheckBox) findViewById(R.id.time_week_6);
		week7_box = (CheckBox) findViewById(R.id.time_week_7);

		hour1_box = (RadioButton) findViewById(R.id.time_hour_1);
		hour2_box = (RadioButton) findViewById(R.id.time_hour_2);
		hour3_box = (RadioButton) findViewById(R.id.time_hour_3);
		hour4_box = (RadioButton) findViewById(R.id.time_hour_4);
		hour5_box = (RadioButton) findViewById(R.id.time_hour_5);
		mRadioGroup = (RadioGroup) findViewById(R.id.time_group);

		dataLong = new Date().getTime();

		yearText = (TextView) findViewById(R.id.year);
		monthText = (TextView) findViewById(R.id.month);
		dayText = (TextView) findViewById(R.id.day);
		hourText = (TextView) findViewById(R.id.hour);
		miniteText = (TextView) findViewById(R.id.minite);

		// A non-empty year means the caller passed an earlier choice, which is shown as given,
		// together with its own data timestamp.
		if (mDataTime.year != null && !mDataTime.year.equals("")) {
			if (mDataTime.year != null)
				yearText.setText(mDataTime.year + "");
			if (mDataTime.month != null)
				monthText.setText(mDataTime.month + "");
			if (mDataTime.day != null)
				dayText.setText(mDataTime.day + "");
			if (mDataTime.hour != null)
				hourText.setText(mDataTime.hour + "");
			if (mDataTime.minite != null)
				miniteText.setText(mDataTime.minite + "");
		} else {
			// With no earlier choice the current moment is used, and data is set to dataLong, so
			// saving without picking passes timeIsRight because equal times count as valid.
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based; the month is stored and shown as 1-12, as the picker
			// gives it.
			int month = c.get(Calendar.MONTH);
			int date = c.get(Calendar.DATE);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			mDataTime.year = year + "";
			mDataTime.month = (month + 1) + "";
			mDataTime.day = date + "";
			mDataTime.hour = hour + "";
			mDataTime.minite = minute + "";
			mDataTime.data = dataLong;

			yearText.setText(year + "");
			monthText.setText((month + 1) + "");
			// Only the day is zero-padded: the 5th shows as 05, while month, hour and minute show
			// without padding.
			if (date < 10)
				dayText.setText("0" + date);
			else
				dayText.setText(date + "");
			hourText.setText(hour + "");
			miniteText.setText(minute + "");
		}
		// time_hour_1 stands for 6 hours and the other buttons for their own number; the switch
		// that checks the starting button below uses the same mapping in reverse.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.time_hour_1:
							hourCount = 6;
							break;
						case R.id.time_hour_2:
							hourCount = 2;
							break;
						case R.id.time_hour_3:
							hourCount = 3;
							break;
						case R.id.time_hour_4:
							hourCount = 4;
							break;
						case R.id.time_hour_5:
							hourCount = 5;
							break;
						}
					}
				});

		// Each number 1 to 7 in the incoming list checks its box; other numbers are ignored, and a
		// duplicate just checks the same box again.
		if (weekArray.size() > 0) {
			for (int i = 0; i < weekArray.size(); i++) {
				switch (weekArray.get(i)) {
				case 1:
					week1_box.setChecked(true);
					break;
				case 2:
					week2_box.setChecked(true);
					break;
				case 3:
					week3_box.setChecked(true);
					break;
				case 4:
					week4_box.setChecked(true);
					break;
				case 5:
					week5_box.setChecked(true);
					break;
				case 6:
					week6_box.setChecked(true);
					break;
				case 7:
					week7_box.setChecked(true);
					break;
				}
			}
		}
		// Checking a button here fires the listener above, which sets hourCount to that button's
		// value; if the button was already checked nothing fires and hourCount keeps the parsed
		// value, e.g. 0, which save later turns into 2.
		switch (hourCount) {
		case 2:
			hour2_box.setChecked(true);
			break;
		case 3:
			hour3_box.setChecked(true);
			break;
		case 4:
			hour4_box.setChecked(true);
			break;
		case 5:
			hour5_box.setChecked(true);
			break;
		case 6:
			hour1_box.setChecked(true);
			break;
		default:
			hour2_box.setChecked(true);
		}
		// 根据timeFlag隐藏日期或时长选择
		switch (Integer.parseInt(timeFlag)) {
		case 1:
			dayLinear.setVisibility(View.GONE);
			hourLayout.setVisibility(View.GONE);
			break;
		case 3:
			dayLinear.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			// Returns result code 1 with no intent, which is distinct from RESULT_OK, so the
			// caller receives no choice.
			setResult(1, null);
			finishActivity();
			break;
		case R.id.head_right:
			// Weekdays are rebuilt from the boxes in ascending order, so the caller gets e.g. [1,
			// 3, 5] whatever order they were ticked in; hourCount goes back as a string, matching
			// how initWidget reads it.
			if (timeIsRight()) {
				weekArray.clear();
				if (week1_box.isChecked())
					weekArray.add(1);
				if (week2_box.isChecked())
					weekArray.add(2);
				if (week3_box.isChecked())
					weekArray.add(3);
				if (week4_box.isChecked())
					weekArray.add(4);
				if (week5_box.isChecked())
					weekArray.add(5);
				if (week6_box.isChecked())
					weekArray.add(6);
				if (week7_box.isChecked())
					weekArray.add(7);
				// The weekday rule applies only when timeFlag is 2; the early return keeps the
				// screen open so the user can tick a day.
				if(Integer.parseInt(timeFlag)==2&&weekArray.size()==0){
					showShortToast("请选择您要周几工作");
					return;
				}
				intent.putExtra("week", weekArray);
				if (hourCount == 0)
					hourCount = 2;
				intent.putExtra("hourCount", hourCount + "");
				intent.putExtra("data", mDataTime);
				setResult(RESULT_OK, intent);
				finishActivity();
			} else
				showShortToast("时间不能小于当前时间，请重新选择");
			break;

		// Opens the date picker with request code 2; its reply is handled in onActivityResult.
		case R.id.timePicker1:
			Intent mIntent = new Intent(this, ChooseDataDialog.class)
					.putExtra("type", "1");
			startActivityForResult(mIntent, 2);
			break;

		// Same save path as the header button, reached from a second button.
		case R.id.sVW_btn:
			if (timeIsRight()) {
				weekArray.clear();
				if (week1_box.isChecked())
					weekArray.add(1);
				if (week2_box.isChecked())
					weekArray.add(2);
				if (week3_box.isChecked())
					weekArray.add(3);
				if (week4_box.isChecked())
					weekArray.add(4);
				if (week5_box.isChecked())
					weekArray.add(5);
				if (week6_box.isChecked())
					weekArray.add(6);
				if (week7_box.isChecked())
					weekArray.add(7);
				if(Integer.parseInt(timeFlag)==2&&weekArray.size()==0){
					showShortToast("请选择您要周几工作");
					return;
				}
				intent.putExtra("week", weekArray);
				if (hourCount == 0)
					hourCount = 2;
				intent.putExtra("hourCount", hourCount + "");
				intent.putExtra("data", mDataTime);
				setResult(RESULT_OK, intent);
				finishActivity();
			} else
				showShortToast("时间不能小于当前时间，请重新选择");
			break;
		}
	}

	/**
	 * Returns false only when the chosen data timestamp is strictly earlier than dataLong: if the
	 * screen opened at 1000 ms, a choice of 999 fails and a choice of 1000 or later passes.
	 */
	private boolean timeIsRight() {
		if (dataLong > mDataTime.data)
			return false;
		else
			return true;

	}

	@Override
	public void onBackPressed() {
		// set before super finishes the screen, so that it is delivered
		setResult(1, null);
		super.onBackPressed();
		finishActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result replaces mDataTime whole, including its data timestamp, whatever the
		// request code; the fields are shown as received, so the day is not padded here.
		if (resultCode == RESULT_OK) {
			mDataTime = (WheelMain.DataTime) data.getSerializableExtra("data");
			yearText.setText(mDataTime.year + "");
			monthText.setText(mDataTime.month + "");
			dayText.setText(mDataTime.day + "");
			hourText.setText(mDataTime.hour + "");
			miniteText.setText(mDataTime.minite + "");
		}
	}
}
