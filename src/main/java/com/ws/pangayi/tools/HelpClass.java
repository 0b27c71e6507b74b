/*
 * Shared constants: key names for login values in shared preferences, ids for views made in code,
 * a seven-day span in milliseconds, an upload prefix and parameters for push messaging.
 */
package com.ws.pangayi.tools;

public class HelpClass {

	/**
	 * Computed in int arithmetic as 604800000, which fits under 2147483647, then widened to long.
	 */
	public static  final long SevenDays = 7*24*60*60*1000;
	
	/**
	 * Ends with "?" so query parameters can be appended directly.
	 */
	public static  final String  headUrl = "http://storage.pictures.example/?";//上传图片的头部网址
	
	//登陆SP存值的属性
	public static  final String SpLoginFlag = "SpLoginFlag";
	public static  final String SpUserId = "SpUserId";
	public static  final String SpToken = "SpToken";
	public static  final String SpUserName = "SpUserName";
	public static  final String SpStatus = "SpStatus";
	public static  final String SpAccount = "SpAccount";
	public static  final String SpGender = "SpGender";
	public static  final String SpKind = "SpKind";
	public static  final String SpAddress = "SpAddress";
	public static  final String SpEmail = "SpEmail";
	public static  final String SpName = "SpName";
	public static  final String SpPicorigin = "SpPicorigin";
	public static  final String SpPicmid = "SpPicmid";
	public static  final String SpPiclarge = "SpPiclarge";
	public static  final String SpPicsmall = "SpPicsmall";
	public static  final String SpPicuploadtime = "SpPicuploadtime";
	public static  final String Spmobile = "Spmobile";
	public static  final String SpRank = "SpRank";
	
	//剩余部分参数
	public  static  final int   ID_SAO_BTN = 0x2234;//扫一扫的按钮控件ID
	public static  final int   ID_CHECK_BTN = 0x1234;
	public static  final String OldTime = "OldTime";//用户订单记录的最新时间的保存变量
	public static  final String dotOldTime = "dotOldTime";
	public static  final String firstloadFlag = "first_load";
	
	// 以下是有关JPUSH推送的常量
	public static final String APPID = "";
	public static final String version = "1.0";
	public static final String device = "AND";
	public static final int MSG_SET_ALIAS = 1001;
}
