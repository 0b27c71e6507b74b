package com.ws.pangayi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with a flag shared by all screens; every resumed BaseActivity resets it to false.
 */
public class MyRelativeLayout extends RelativeLayout {

	public static boolean flag = false;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
