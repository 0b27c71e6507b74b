package com.ws.pangayi.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ws.east_homemaking.R;
import com.ws.pangayi.activity.ForgetPwdAct;

/**
 * Told when a phone number is already registered: sign in again (the caller closes its screen),
 * open the forgotten-password screen, or close.
 */
public class ShowErrorPhoneDialog {

	Context context;

	public ShowErrorPhoneDialog(Context context) {
		this.context = context;
	}

	/** flag is the register screen's "flag" extra; the dialog is the same for every value. */
	public void showAlertDialog(String flag, final LoginCallBack callBack) {
		final AlertDialog dlg = new AlertDialog.Builder(context, R.style.dialog_untran).create();
		Window window = dlg.getWindow();
		dlg.show();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialog_error_phone);
		window.findViewById(R.id.dialog_login_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				callBack.finish();
			}
		});
		window.findViewById(R.id.dialog_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				context.startActivity(new Intent(context, ForgetPwdAct.class));
			}
		});
		window.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	public interface LoginCallBack {
		void finish();
	}
}
