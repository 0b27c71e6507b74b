/*
 * Shared helpers for the activities. getDataFromHttp wraps the request payload in the common
 * envelope of appid, version, token, empty sign, device and data, then hands it to a JsonRunnable
 * on the shared pool; the reply reaches the caller's handler under the given what code. The other
 * methods are independent helpers for network state, list height, dp conversion and distance.
 */
package com.ws.pangayi.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ws.pangayi.http.JsonRunnable;
import com.ws.pangayi.http.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

	/**
	 * 不带业务参数的接口请求，结果以 what 发给 handler
	 */
	public static void getDataFromHttp(String token, Handler handler, int what, String url) throws JSONException {
		getDataFromHttp(token, null, handler, what, url);
	}

	/**
	 * 按接口约定封装请求参数后在线程池中发送，结果以 what 发给 handler
	 */
	public static void getDataFromHttp(String token, JSONObject data, Handler handler, int what, String url) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("appid", HelpClass.APPID);
		obj.put("v", HelpClass.version);
		obj.put("token", token);
		obj.put("sign", "");
		obj.put("device", HelpClass.device);
		// A null payload is sent as an empty object, so "data" is always present.
		obj.put("data", data != null ? data : new JSONObject());
		ThreadPoolUtils.execute(new JsonRunnable(handler, url, obj.toString(), what));
	}

	/**
	 * 设置推送别名：交给 handler 的 MSG_SET_ALIAS 处理
	 */
	public static void addAlise(Handler handler, String alias) {
		handler.sendMessage(handler.obtainMessage(HelpClass.MSG_SET_ALIAS, alias));
	}

	/**
	 * 当前是否有可用网络
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 让嵌套的 ListView 显示全部行：高度设为各行高度与分隔线之和
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		if (count > 1) {
			// n rows have n - 1 dividers, so 4 rows of 120 pixels with 2-pixel dividers total 486.
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		// Only the height is changed, and the list must already have layout params from its
		// parent.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 两个经纬度之间的球面距离，单位公里，保留两位小数
	 */
	public static double gps2m(double lat1, double lon1, double lat2, double lon2) {
		// Haversine formula on a sphere of radius 6378.137 km, where s is the central angle in
		// radians. The rounding keeps two decimals: 1.23456 km becomes 123.456, then 123, then
		// 1.23.
		final double earthRadius = 6378.137;
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return Math.round(s * earthRadius * 100) / 100.0;
	}
}
