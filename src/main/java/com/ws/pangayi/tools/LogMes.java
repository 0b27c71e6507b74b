/*
 * Forwards messages to Log under one tag only while flag is true; it is off until InitDebug(true)
 * is called.
 */
package com.ws.pangayi.tools;

import android.util.Log;

/**
 * log工具类
 */
public class LogMes {
	public static boolean flag= false;
	public static final String TAG="互家联";
	public static void InitDebug(boolean mFlag){
		flag=mFlag;
	}
	public static  void e(String mes){
		if(flag){
			Log.e(TAG, mes);
		}
	}
	public static  void v(String mes){
		if (flag) {
			Log.v(TAG, mes);
		}
	}
	public static  void i(String mes){
		if (flag) {
			Log.i(TAG, mes);
		}
	}
}
