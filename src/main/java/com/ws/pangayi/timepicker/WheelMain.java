/*
 * screenheight must be set before initDateTimePicker runs, and initDateTimePicker must run before
 * getTime. It sets the WheelView text size that all wheels share from screenheight, gives each
 * wheel its adapter, label and starting item, and attaches one listener to year and month that
 * rebuilds the day wheel for the chosen month's length. getTime reads the wheels back, uses the
 * stored hour and minute in date-only mode, and returns both the text fields and the epoch
 * milliseconds.
 */
package com.ws.pangayi.timepicker;

import android.view.View;

import com.ws.east_homemaking.R;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Drives the five wheels of layout timepicker. Mode 0 picks date and time, mode 1 the date only
 * (the hour and minute wheels are hidden and the given hour and minute are kept).
 */
public class WheelMain {

	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private View view;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	private boolean hasSelectTime;
	private int hour, minute;
	public int screenheight;

	public WheelMain(View view, int mode) {
		this.view = view;
		hasSelectTime = mode == 0;
	}

	/** month is zero-based, as Calendar.MONTH gives it. */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		hour = h;
		minute = m;
		// This is a static field, so every WheelView uses this size. A screenheight of 1920 gives
		// 57 pixels, and a screenheight that was never set gives 0.
		WheelView.TEXT_SIZE = screenheight * 3 / 100;

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		// The year index is the offset from START_YEAR, so 2024 is item 34. A year outside 1990 to
		// 2100 is refused by the non-cyclic wheel, which stays on item 0.
		wv_year.setCurrentItem(year - START_YEAR);

		// shows 1-12; the current item is the zero-based month
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		// The day range comes from the starting year and month: February 2024 (month 1) gives 29
		// days.
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOfMonth(year, month)));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(h);

		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(m);

		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		// the day wheel follows the length of the chosen month
		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the range and moves the day back into it. Going from 31 January to
				// February 2023 makes maxDay 28, so item 30 becomes item 27, the 28th.
				int maxDay = daysOfMonth(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				wv_day.setAdapter(new NumericWheelAdapter(1, maxDay));
				if (wv_day.getCurrentItem() > maxDay - 1) {
					wv_day.setCurrentItem(maxDay - 1);
				}
			}
		};
		// The listener is attached last so the setCurrentItem calls above do not fire it while the
		// wheels are still being set up.
		wv_year.addChangingListener(dayUpdater);
		wv_month.addChangingListener(dayUpdater);
	}

	/**
	 * clear resets every field, so the date is defined only by year, month and day 1, and
	 * getActualMaximum then returns 28 to 31.
	 */
	private static int daysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The chosen time as the wheels show it (month 1-12); data is the time in milliseconds. */
	public DataTime getTime() {
		DataTime dataTime = new DataTime();
		int year = wv_year.getCurrentItem() + START_YEAR;
		int month = wv_month.getCurrentItem();
		int day = wv_day.getCurrentItem() + 1;
		// In date-only mode the hidden wheels are ignored and the hour and minute given to
		// initDateTimePicker are returned.
		int h = hasSelectTime ? wv_hours.getCurrentItem() : hour;
		int m = hasSelectTime ? wv_mins.getCurrentItem() : minute;
		dataTime.year = year + "";
		dataTime.month = (month + 1) + "";
		dataTime.day = day + "";
		dataTime.hour = h + "";
		dataTime.minite = m + "";
		Calendar calendar = Calendar.getInstance();
		// The month stays zero-based here for Calendar, while the month text set above has one
		// added.
		calendar.set(year, month, day, h, m);
		dataTime.data = calendar.getTimeInMillis();
		return dataTime;
	}

	public static class DataTime implements Serializable {
		public String year, month, day, hour, minite;
		public long data;
	}
}
