/*
 * Runs one JSON request off the UI thread and reports the outcome to a Handler. It sends a GET
 * when params is null and a POST otherwise. It then maps the reply's retCode onto a Message.what
 * value the caller can switch on.
 */
package com.ws.pangayi.http;

import android.os.Handler;
import android.os.Message;

import com.ws.pangayi.HomeApplication;
import com.ws.pangayi.tools.LogMes;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRunnable implements Runnable {
	private Handler handler;
	private String url;
	private String params;
	private int what;

	public JsonRunnable(Handler handler, String url, String params, int what) {
		this.handler = handler;
		this.url = url;
		this.params = params;
		this.what = what;
	}

	@Override
	public void run() {
		// When the app-wide network flag is false, no request is made and the handler gets what
		// -1.
		if (!HomeApplication.netWorkFlag) {
			handler.sendEmptyMessage(-1);
		} else {
			String result;
			LogMes.e("URL:" + url);
			LogMes.e("params:" + params);
			try {
				if (params == null) {
					result = HttpRequest.doGet(url);
				} else {
					result = HttpRequest.doPost(url, params.toString());
				}
				if (result == null) {
					Message msg = handler.obtainMessage();
					msg.obj = "请求失败";
					msg.what = -1;
					handler.sendMessage(msg);
				} else {
					LogMes.e("ResultJSON:" + result);
					JSONObject json = new JSONObject(result);
					// A reply with no retCode makes getString throw JSONException, which the catch
					// below turns into what -1.
					String status = json.getString("retCode");
					Message msg = handler.obtainMessage();

					// Only on success does the caller get the raw reply text under its own request
					// code; every other branch carries a fixed text or the server's message.
					if ("C_S".equals(status)) {
						msg.obj=result;
						msg.what = what;
					} else if ("C_ILLEGAL_TOKEN".equals(status.trim())) {
						msg.what = 1111;
						msg.obj ="token非法";
					} else if ("C_1011".equals(status.trim())) {
						msg.what = 1011;
						msg.obj = "订单查询错误";
					} else {
						msg.what = -2;
						// A blank retCode yields a fixed failure text; otherwise the server's
						// retMsg is passed on under what -2.
						if(json.getString("retCode").trim().equals("")){
							msg.obj="请求失败";
						}else {
							msg.obj = json.getString("retMsg");
						}
					}
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// A request code of -999 silences transport failures, although JSON failures still
				// post -1.
				if (what != -999) {
					handler.sendEmptyMessage(-1);
				}
			} catch (JSONException e) {
				handler.sendEmptyMessage(-1);
			} catch (IOException e) {
				if (what != -999) {
					handler.sendEmptyMessage(-1);
				}
			}
		}
	}
}
