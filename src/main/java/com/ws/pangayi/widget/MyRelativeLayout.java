package com.ws.pangayi.widget;

/**
 * Holds a flag shared by all screens; every resumed BaseActivity resets it to false.
 */
public class MyRelativeLayout {

	public static boolean flag = false;
}
