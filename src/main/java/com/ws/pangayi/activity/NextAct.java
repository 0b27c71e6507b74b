/*
 * Shows a scan result. initWidget reads the "result" string extra from the starting Intent and
 * puts it in the capture_id text view under the 扫描结果 heading.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;

public class NextAct extends BaseActivity {

	@Override
	protected int getContentViewID() {
		return R.layout.next_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.head_name)).setText("扫描结果");
		Intent intent = this.getIntent();
		String url = intent.getStringExtra("result");
		((TextView) findViewById(R.id.capture_id)).setText(url);
	}

}
