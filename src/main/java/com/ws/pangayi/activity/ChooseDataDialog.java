/*
 * Shows a wheel date/time picker in a window pinned to the bottom of the screen, set up by a
 * "type" extra: "1" and "2" build the WheelMain in modes 0 and 1. The picker starts at the current
 * calendar time. On Submit the wheel is read, and only a time no earlier than the moment the
 * screen opened is returned with RESULT_OK under "data"; type "2" also adds "week" and
 * "hourCount". Cancel and back finish without data.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.timepicker.ScreenInfo;
import com.ws.pangayi.timepicker.WheelMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChooseDataDialog extends BaseActivity implements View.OnClickListener{


	String type;
	LayoutInflater inflater;
	Button btnselecttime1,btnselecttime2,btnselecttime3;
	EditText txttime;

	int year,month,day,hour,min;
	long dataLong;
	// 时间选择
	WheelMain wheelMain;
	LinearLayout layout;
	@Override
	protected int getContentViewID() {
		return R.layout.time_picker_dialog;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		// This is the reference instant for the not-in-the-past check. It is captured when the
		// screen opens, not when Submit is pressed.
		dataLong = new Date().getTime();
		// Stretches the window to full width and pins it to the bottom, so the activity shows as a
		// sheet over the screen below.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    	lp.gravity = Gravity.BOTTOM;
    	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		type = getIntent().getStringExtra("type");
		layout = (LinearLayout) findViewById(R.id.linear);
		// 日期格式
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String yyyy = formatter.format(curDate);
		
		findViewById(R.id.sumbit).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		
		Log.e("-------------",yyyy);
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, with January as 0, and it is passed to the picker
		// unchanged.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);

		inflater = LayoutInflater.from(this);
		// 日期
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		layout.addView(timepickerview);
		ScreenInfo screenInfo = new ScreenInfo(this);
		if(type.equals("1")){
			wheelMain = new WheelMain(timepickerview,0);
		}else if(type.equals("2")){
			wheelMain = new WheelMain(timepickerview,1);
		}
		wheelMain.screenheight = screenInfo.getHeight();

		wheelMain.initDateTimePicker(year, month, day,hour,min);
	}

	Intent intent = new Intent();
	ArrayList<Integer> weekArray = new ArrayList<Integer>();


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sumbit:
			mDataTime = wheelMain.getTime();
			// A rejected time leaves the screen open with a toast, so the user can choose again.
			if(timeIsRight()){
				if(type.equals("2")){
					intent.putExtra("week", weekArray);
					intent.putExtra("hourCount", "24");
					intent.putExtra("data", mDataTime); 
					setResult(RESULT_OK, intent);
					finishActivity();
				}else{
					intent.putExtra("data", mDataTime); 
					setResult(RESULT_OK, intent);
					finishActivity();
				}

			}else{
				showShortToast("时间不能小于当前时间，请重新选择");
			}
			break;
		case R.id.cancel:
			if(type.equals("1")){
				// Both branches report code 0x01 with no intent, so the caller receives no "data"
				// on cancel.
				setResult(0x01, null);
				finishActivity();
			}else{
				setResult(0x01, null);
				finishActivity();
			}
			break;
		default:
			break;
		}
	}

	WheelMain.DataTime mDataTime = new WheelMain.DataTime();


	/**
	 * Compares milliseconds. For example, a wheel time one minute after the screen opened passes,
	 * and one minute before it fails.
	 */
	private boolean timeIsRight() {
		if(dataLong <= mDataTime.data)
			return true;

		return false;
	}

	@Override
	public void onBackPressed() {
		// the result is set before super finishes the screen, so that it is delivered
		if(type.equals("1")){
			setResult(1, null);
			finishActivity();
		}else{
			setResult(1, null);
			finishActivity();
		}
		super.onBackPressed();
		// Uses the dialog exit animation pair instead of the default transition.
		overridePendingTransition(R.anim.dialog_activity_enter, R.anim.dialog_activity_exit);
	}

}
