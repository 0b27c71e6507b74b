package com.ws.pangayi.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation dialogs that send a request only when the user agrees. The reply reaches the given
 * handler with the given what, as Common.getDataFromHttp delivers it.
 */
public class ShowWindows {

	Activity activity;
	// the screen's two sides; callers pass them in either order
	int height, width;

	public ShowWindows(Activity activity, int height, int width) {
		this.activity = activity;
		this.height = height;
		this.width = width;
	}

	/** 取消预约: asks first, then posts obj to url. */
	public void showAlertDialog(String token, Handler handler, String url, JSONObject obj, int what) {
		show(R.layout.dialog_sumbit, "确定要取消预约吗？", token, handler, url, obj, what);
	}

	/** 删除地址: asks first, then posts obj to url. */
	public void showDeleteAlertDialog(String token, Handler handler, String url, JSONObject obj, int what) {
		show(R.layout.dialog_delete, "确定要删除该地址吗？", token, handler, url, obj, what);
	}

	private void show(int layout, String text, final String token, final Handler handler, final String url,
			final JSONObject obj, final int what) {
		final AlertDialog dlg = new AlertDialog.Builder(activity, R.style.dialog_untran).create();
		Window window = dlg.getWindow();
		// show() first, so the layout set below replaces the one the AlertDialog installs
		dlg.show();
		window.setGravity(Gravity.CENTER);
		window.setLayout(Math.min(height, width) * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(layout);
		((TextView) window.findViewById(R.id.diolog_text)).setText(text);
		window.findViewById(R.id.diolog_sumbit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Common.getDataFromHttp(token, obj, handler, what, url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dlg.dismiss();
			}
		});
		window.findViewById(R.id.diolog_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
