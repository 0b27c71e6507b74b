/*
 * First booking step: shows salary statistics for the work kind passed in as "work", starting with
 * the district named 全市, and lets the user pick a district, a work time, required skills and a
 * salary on a seek bar. Each picker is opened with startActivityForResult, and onActivityResult
 * merges its reply and sets locationFlag, timeFlag or skillFlag. chengeDataByPosition loads a
 * district's salary type and bounds into the fields the seek bar listener reads. The next button
 * needs all three flags, then forwards everything to PrepareStep2_Act, or sets Login.flag to 1 and
 * opens Login when the user is not logged in.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.fragment.HomeFagment;
import com.ws.pangayi.timepicker.WheelMain;

import java.util.ArrayList;

public class PrepareStep1_Act extends BaseActivity implements View.OnClickListener {
	TextView highText, placeText, highestText, higherText, averageWageText,
			introduceText, timeText, skillText, minText, maxText, chooseText,
			locationText, typeText;
	WheelMain wheelMain;
	WheelMain.DataTime mDataTime = new WheelMain.DataTime();
	String positionStr = "";
	HomeFagment.WorkKind mWorkKind = null;
	ArrayList<HomeFagment.Skill> choose_list = new ArrayList<HomeFagment.Skill>();
	String salary = "";
	// 上次点选月薪，false表示选中的是时薪，true表示选中的是月薪
	boolean salayStyleFlag = true;
	// 从选择时间界面返回的flag
	int chooseTimeFlag = 1;
	// 区域index
	ChoosePosition_Act.PositionIndex index = new ChoosePosition_Act.PositionIndex();
	// 区域信息标识,时间信息标识，技能标识,显示 拖拽进度工资项的变量
	double midSalay = 0, money_changeOnce;
	float changeOneTime;
	/**
	 * maxSalay and minSalay are the ends of the seek bar, and factSalay is the chosen amount that
	 * is sent onward.
	 */
	int maxSalay = 0, minSalay = 0, changeTimes, changeMoney = 0, factSalay = 0;
	boolean timeFlag = false, skillFlag = false, locationFlag = false;
	String day = "", hour = "", minite = "", hourCount = "0";
	// 每周选择的哪些工作日
	ArrayList<Integer> week_list = new ArrayList<Integer>();

	SeekBar mSeekBar;
	RadioButton hourBtn;

	@Override
	protected int getContentViewID() {
		return R.layout.prepare_step1_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		mWorkKind = (HomeFagment.WorkKind) getIntent().getSerializableExtra("work");
		((TextView) findViewById(R.id.head_name)).setText("预约");
		locationText = (TextView) findViewById(R.id.prepare_place);
		placeText = (TextView) findViewById(R.id.prepare_step1_place);
		highestText = (TextView) findViewById(R.id.prepare_step1_highest_money);
		higherText = (TextView) findViewById(R.id.prepare_step1_higher_money);
		highText = (TextView) findViewById(R.id.prepare_step1_high_money);
		typeText = (TextView) findViewById(R.id.prepare_step1_type);
		averageWageText = (TextView) findViewById(R.id.prepare_step1_average_wage);
		hourBtn = (RadioButton) findViewById(R.id.prepare_choose_hour_wage);
		introduceText = (TextView) findViewById(R.id.prepare_introduce_text);
		hourBtn.setEnabled(false);
		timeText = (TextView) findViewById(R.id.prepare_time);
		skillText = (TextView) findViewById(R.id.choose_skill);
		minText = (TextView) findViewById(R.id.prepare_min_salay);
		maxText = (TextView) findViewById(R.id.prepare_max_salay);
		chooseText = (TextView) findViewById(R.id.prepare_choose_salay);

		// 进入该界面时初始化默认的信息内容
		typeText.setText(mWorkKind.name);

		// 对seekBar进行处理
		mSeekBar = (SeekBar) findViewById(R.id.sb_detail_play_progress);
		mSeekBar.setProgress(50);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 滑动开始时
				// 判断点击的是时薪还是月薪
				if (salayStyleFlag) {
					// 月薪或次薪：按100元取整
					changeMoney = 100;
					// Step per percent of travel, fixed when a drag begins: for a range of 3000 to
					// 8000 it is 5000 / 100 = 50.
					money_changeOnce = midSalay / 100;
				} else {
					// 时薪：按1元变化
					changeMoney = 1;
					money_changeOnce = midSalay / 100;
				}
				Log.e("最小的值", midSalay + "+" + money_changeOnce + "");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 滑动过程的处理事件，progress就是滑动过的单位百分比
				if (progress > 99) {
					factSalay = maxSalay;
					chooseText.setText("￥" + maxSalay);
				} else if (progress < 1) {
					factSalay = minSalay;
					chooseText.setText("￥" + minSalay);
				} else {
					// The offset is cut down to whole hundreds: with min 3000, step 50 and
					// progress 37, 1850 / 100 = 18.5 → 18 → 1800, so the amount is 4800.
					if (salayStyleFlag) {
						// 月薪或次薪：按100元取整
						factSalay = minSalay
								+ (int) (progress * money_changeOnce / 100)
								* 100;
					} else {
						// 时薪：按1元变化
						Log.e("XXXXXXXXXX", (progress * money_changeOnce) + "");
						// Hourly amounts drop the fraction: with min 20, max 40, step 0.2 and
						// progress 37, 7.4 → 7, so the amount is 27.
						factSalay = minSalay + (int) (progress
								* money_changeOnce);
					}

					chooseText.setText("￥" + factSalay);
				}
			}
		});

		// 初始化时，寻找全市的数据赋值
		for (int i = 0; i < mWorkKind.districts.size(); i++) {
			if (mWorkKind.districts.get(i).name.equals("全市")) {
				chengeDataByPosition(mWorkKind.districts.get(i));
			}
		}
	}

	/*
	 * 当改变工作区域时，需要改变界面包含薪资的数据
	 */
	private void chengeDataByPosition(HomeFagment.Districts districts) {
		highestText.setText("￥" + districts.top);
		higherText.setText("￥" + districts.mid);
		highText.setText("￥" + districts.low);
		placeText.setText(districts.name + "");
		averageWageText.setText("￥" + districts.avg);
		introduceText.setText("平均工资数据根据" + districts.cts + "笔合同自动计算得出");

		// Only the first salary entry sets the type; with no entry, the previous type and bounds
		// stay in effect.
		if (districts.salary.size() > 0) {
			salary = districts.salary.get(0).t;
			if (districts.salary.get(0).t.equals("月薪")) {
				hourBtn.setText("月薪");
				salayStyleFlag = true;
				chooseTimeFlag = 1;
			} else if (districts.salary.get(0).t.equals("时薪")) {
				hourBtn.setText("时薪");
				salayStyleFlag = false;
				chooseTimeFlag = 2;
			} else {
				hourBtn.setText("次薪");
				salayStyleFlag = true;
				chooseTimeFlag = 3;
			}
			// Without both bounds, the earlier max, min and range are kept.
			if (districts.salary.get(0).max != null
					&& districts.salary.get(0).min != null) {
				maxSalay = Integer.parseInt(districts.salary.get(0).max);
				minSalay = Integer.parseInt(districts.salary.get(0).min);
				maxText.setText("￥" + maxSalay);
				minText.setText("￥" + minSalay);
				midSalay = maxSalay - minSalay;
			}
		}
		// 初始化为最低与最高薪资的中间值，月薪和次薪按100元取整
		if (salayStyleFlag) {
			// Integer halving and then truncation to hundreds: with min 3050 and max 8000, 4950 /
			// 2 = 2475, + 3050 = 5525, → 55.25 → 55 → 5500.
			factSalay = (int) ((float) (((maxSalay - minSalay) / 2) + minSalay) / 100) * 100;
		} else {
			factSalay = (maxSalay - minSalay) / 2 + minSalay;
		}
		chooseText.setText("￥" + factSalay);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finishActivity();
			break;
		case R.id.prepare_step1_next:
			// Checks stop at the first missing choice; once all are set and the stored login flag
			// is true, the single chosen salary goes out as both maxSalary and minSalary.
			if (!locationFlag)
				showShortToast("请选择区域");
			else if (!timeFlag)
				showShortToast("请选择时间");
			else if (!skillFlag)
				showShortToast("请选择阿姨技能");
			else {
				// 如果登陆，则进入下一页，并且传递页面所需的数据，否则，显示登陆界面
				if (getBooleanFromSP("SpName", "SpLoginFlag"))
					startActivity(new Intent(this, PrepareStep2_Act.class)
							.putExtra("week", week_list)
							.putExtra("day", day).putExtra("hour", hour)
							.putExtra("minite", minite)
							.putExtra("hourCount", hourCount)
							.putExtra("salaryStyle", salary)
							.putExtra("place", positionStr)
							.putExtra("maxSalary", factSalay + "")
							.putExtra("minSalary", factSalay + "")
							.putExtra("workType", mWorkKind.name)
							.putExtra("workTypeId", mWorkKind.id)
							.putExtra("locationId", index.id + "")
							.putExtra("skills", choose_list)
							.putExtra("salayType", chooseTimeFlag + ""));
				else {
					// Tells the registration screen to come back to this step after login.
					Login.flag = 1;
					startActivity(new Intent(this, Login.class));
				}
			}
			break;
		case R.id.prepare_step1_choose_address:
			// 打开索引列表界面，设置index,和position,同时将数据传递过去
			startActivityForResult(new Intent(this, ChoosePosition_Act.class)
					.putExtra("city", positionStr), 17);
			break;
		case R.id.prepare_step1_choose_time:
			// Monthly work of kind 长期钟点工 switches to flag 2 and the full time picker for good,
			// while other monthly work gets a date-only dialog; all other types use the time
			// picker, and 临时钟点工 is forced to 3. Every path uses request code 2.
			switch (chooseTimeFlag) {
			case 1:// 月薪
				if (mWorkKind.name.equals("长期钟点工")) {
					chooseTimeFlag = 2;
					startActivityForResult(
							new Intent(this, ChooseTimeActivity.class)
									.putExtra("timeFlag", chooseTimeFlag + "")
									.putExtra("week", week_list)
									.putExtra("hourCount", hourCount)
									.putExtra("day", mDataTime), 2);
				} else
					startActivityForResult(new Intent(this,
							ChooseDataDialog.class).putExtra("type", "2"), 2);
				break;
			default:
				if (mWorkKind.name.equals("临时钟点工"))
					chooseTimeFlag = 3;
				startActivityForResult(
						new Intent(this, ChooseTimeActivity.class)
								.putExtra("timeFlag", chooseTimeFlag + "")
								.putExtra("week", week_list)
								.putExtra("hourCount", hourCount)
								.putExtra("day", mDataTime), 2);
				break;
			}
			break;
		case R.id.prepare_step1_choose_request:
			startActivityForResult(new Intent(this, ChooseSkillDialog.class)
					.putExtra("skill", mWorkKind.skills).putExtra("choose",
							choose_list), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 returns skills, 2 returns time and 17 returns district.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				choose_list = (ArrayList<HomeFagment.Skill>) data
						.getSerializableExtra("chooseSkill");
				// The 已选： prefix survives only for an empty list, because the first name replaces
				// it: [A, B] gives "A,B". That leftover prefix is what clears skillFlag.
				String skill = "已选：";

				for (int ii = 0; ii < choose_list.size(); ii++) {
					if (ii == 0)
						skill = choose_list.get(ii).name;
					else
						skill += "," + choose_list.get(ii).name;
				}

				if (!skill.trim().equals("已选："))
					skillFlag = true;
				else
					skillFlag = false;
				skillText.setText(skill + "");
				break;
			case 2:
				timeFlag = true;
				week_list = (ArrayList<Integer>) data
						.getSerializableExtra("week");
				hourCount = data.getStringExtra("hourCount");
				mDataTime = (WheelMain.DataTime) data.getSerializableExtra("data");
				// day goes onward as year-month-day; a chooseTimeFlag of 1 shows only the date,
				// and other flags add hour:minite.
				day = mDataTime.year + "-" + mDataTime.month + "-"
						+ mDataTime.day;
				hour = mDataTime.hour;
				minite = mDataTime.minite;
				if (chooseTimeFlag == 1)
					timeText.setText(mDataTime.year + "年" + mDataTime.month
							+ "月" + mDataTime.day + "日");
				else
					timeText.setText(mDataTime.year + "年" + mDataTime.month
							+ "月" + mDataTime.day + "日" + " " + hour + ":"
							+ minite);
				break;
			case 17:
				index = (ChoosePosition_Act.PositionIndex) data.getSerializableExtra("position");
				positionStr = index.name;
				locationText.setText("您选择的区域：" + positionStr);
				locationFlag = true;
				// 选择区域后，用该区域的数据更新薪资显示
				for (int i = 0; i < mWorkKind.districts.size(); i++) {
					if (mWorkKind.districts.get(i).name.equals(positionStr)) {
						chengeDataByPosition(mWorkKind.districts.get(i));
					}
				}

				break;
			}
		}
	}
}
