/*
 * Reads the activity window's display metrics once, at construction, and keeps only the height in
 * pixels, so a later rotation is not reflected.
 */
package com.ws.pangayi.timepicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The size of the screen an activity is shown on, in pixels. */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
