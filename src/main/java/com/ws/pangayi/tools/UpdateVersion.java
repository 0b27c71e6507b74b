package com.ws.pangayi.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ws.east_homemaking.R;

/**
 * 版本更新提示框
 */
public class UpdateVersion {

	private Context context;

	public UpdateVersion(Context context) {
		this.context = context;
	}

	@SuppressLint("NewApi")
	public void showUpdataDialog(final String link) {
		final AlertDialog dlg = new AlertDialog.Builder(context, R.style.dialog_untran).create();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.mystyle);
		// 先 show 再 setContentView，自定义布局才会替换掉 AlertDialog 自己的布局
		dlg.show();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.update_version_dialog);
		Button update = (Button) dlg.findViewById(R.id.update);
		Button cancel = (Button) dlg.findViewById(R.id.cancel);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
