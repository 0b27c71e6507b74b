/*
 * Shows the splash layout for SPLASH_SCREEN_TIME (800 ms), then starts Main and finishes itself,
 * so Back from Main does not return here.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.Main;

public class SplashScreenActivity extends BaseActivity {

	// Splash screen timer
	private final int SPLASH_SCREEN_TIME = 800;

	@Override
	protected int getContentViewID() {
		return R.layout.splash_activity;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getApplicationContext(), Main.class);
				startActivity(intent);
				finishActivity();

			}
		}, SPLASH_SCREEN_TIME);
	}

}
