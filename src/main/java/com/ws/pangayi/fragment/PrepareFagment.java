/*
 * Shows the booking page, where twelve buttons, each tied to a fixed work type id, open
 * PrepareStep1_Act with the matching entry of a work type list. That list is cached in the
 * database as the raw JSON reply, and the time it was saved is kept in preferences as OldTime.
 * initWidget uses the cache unless it is older than HelpClass.SevenDays or unusable, in which case
 * it requests the list. handleMessage then parses the reply and stores it. Until a list is loaded,
 * every button only shows a toast.
 */
package com.ws.pangayi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseFragment;
import com.ws.pangayi.activity.PrepareStep1_Act;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.tools.HelpClass;

import java.util.Date;

import org.json.JSONException;

public class PrepareFagment extends BaseFragment implements View.OnClickListener {

	/**
	 * Captured when the widgets are built and saved as OldTime after a good reply, so the cache
	 * age counts from page creation, not from when the reply arrived.
	 */
	long time;
	DatabaseService db;
	/**
	 * The raw reply text is kept so the exact string can be written to the database.
	 */
	String prepareStr = null;
	/**
	 * Replaced in matchingWorkType before it is ever read.
	 */
	HomeFagment.WorkKind mWorkKind = new HomeFagment.WorkKind();

	HomeFagment.PrepareIndex mPrepareIndex = null;

	@Override
	protected int getContentViewID() {
		return R.layout.home_prepire_layout;
	}

	@Override
	protected void initWidget(View parentView, Bundle savedInstanceState) {

		TextView titleText = (TextView) parentView.findViewById(R.id.head_name);
		titleText.setText("预约");
		parentView.findViewById(R.id.btn1).setOnClickListener(this);
		parentView.findViewById(R.id.btn2).setOnClickListener(this);
		parentView.findViewById(R.id.btn3).setOnClickListener(this);
		parentView.findViewById(R.id.btn4).setOnClickListener(this);
		parentView.findViewById(R.id.btn5).setOnClickListener(this);
		parentView.findViewById(R.id.btn6).setOnClickListener(this);
		parentView.findViewById(R.id.btn7).setOnClickListener(this);
		parentView.findViewById(R.id.btn8).setOnClickListener(this);
		parentView.findViewById(R.id.btn9).setOnClickListener(this);
		parentView.findViewById(R.id.btn10).setOnClickListener(this);
		parentView.findViewById(R.id.btn11).setOnClickListener(this);
		parentView.findViewById(R.id.btn12).setOnClickListener(this);
		db = new DatabaseService(getActivity());
		long oldTime = getLongFromSP("SpName", "OldTime");
		time = new Date().getTime();
		// refresh the cached work types once a week
		if (time - oldTime > HelpClass.SevenDays) {
			getWorkKind();
		} else {
			db.open();
			prepareStr = db.getWorkTypeMes();
			db.close();
			mPrepareIndex = gson.fromJson(prepareStr,
					new TypeToken<HomeFagment.PrepareIndex>() {
					}.getType());
			// Gson yields null for a null or empty string, so a missing cache is caught by the
			// first test. A parsed cache whose list is empty is requested again too.
			if (mPrepareIndex == null || prepareStr.equals("")
					|| mPrepareIndex.data.list.size() == 0) {
				getWorkKind();

			}

		}

	}

	@Override
	protected void addData() {

	}

	private void getWorkKind() {
		try {
			// Sent with an empty token as what 2; only handleMessage consumes the reply.
			Common.getDataFromHttp("", handler, 2,
					"https://api.example/APPAPI/reservate.jobsalary");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn1:
			matchingWorkType("1000000");
			break;
		case R.id.btn2:
			matchingWorkType("1000010");
			break;
		case R.id.btn3:
			matchingWorkType("1000001");
			break;
		case R.id.btn4:
			matchingWorkType("1000003");
			break;
		case R.id.btn5:
			matchingWorkType("1000005");
			break;
		case R.id.btn6:
			matchingWorkType("1000002");
			break;
		case R.id.btn7:
			matchingWorkType("1000007");
			break;
		case R.id.btn8:
			matchingWorkType("1000008");
			break;
		case R.id.btn9:
			matchingWorkType("1000009");
			break;
		case R.id.btn10:
			matchingWorkType("1000012");
			break;
		case R.id.btn11:
			matchingWorkType("1000006");
			break;
		case R.id.btn12:
			matchingWorkType("1000011");
			break;
		}
	}

	/**
	 * A linear search that takes the first entry whose id equals TypeId. That entry goes to
	 * PrepareStep1_Act as the "work" extra.
	 */
	private void matchingWorkType(String TypeId) {
		if (mPrepareIndex != null && mPrepareIndex.data.list.size() != 0) {
			// a type id missing from the list opens nothing
			mWorkKind = null;
			for (int i = 0; i < mPrepareIndex.data.list.size(); i++) {
				if (mPrepareIndex.data.list.get(i).id.equals(TypeId)) {
					mWorkKind = mPrepareIndex.data.list.get(i);
					break;
				}
			}
			if (mWorkKind == null) {
				showShortToast("暂无数据");
				return;
			}
			Intent intent = new Intent(getActivity(), PrepareStep1_Act.class);
			intent.putExtra("work", mWorkKind);
			Log.e("XXXXXXXXXXX", mWorkKind.toString());
			startActivity(intent);
		} else {
			showShortToast("暂无数据");
		}

	}

	@Override
	public boolean handleMessage(
			Message msg) {
		switch (msg.what) {

		case 2:
			prepareStr = msg.obj.toString();
			mPrepareIndex = gson.fromJson(msg.obj.toString(),
					new TypeToken<HomeFagment.PrepareIndex>() {
					}.getType());
			// a reply without the list is neither used nor cached
			if (mPrepareIndex.data == null || mPrepareIndex.data.list == null) {
				mPrepareIndex = null;
				break;
			}

			// The cache and OldTime are written only after the list check, so a reply without a
			// list leaves the previous cache and timestamp as they were. The next page creation
			// then asks again.
			db.open();
			db.saveWorkTypeMes(prepareStr);
			db.close();

			saveLongToSp("SpName", "OldTime", time);

			break;

		default:
			break;
		}

		return super.handleMessage(msg);
	}

}
