/*
 * Shows the page behind a home banner: the banner passed as the "AD" extra supplies the title and
 * the URL loaded into the WebView.
 */
package com.ws.pangayi.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.fragment.HomeFagment;
import com.ws.pangayi.tools.LogMes;

/*
 * 推荐广告的链接
 */
public class RecommendADWebViewAct extends BaseActivity implements
		View.OnClickListener {

	WebView mWebView;
	HomeFagment.Banner mBanner = new HomeFagment.Banner();

	@Override
	protected int getContentViewID() {

		return R.layout.ad_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		// The default banner is replaced by the extra before its title and url are read.
		mBanner = (HomeFagment.Banner) getIntent().getSerializableExtra("AD");
		((TextView) findViewById(R.id.head_name)).setText(mBanner.title
				+ "");// 设置标题名
		mWebView = (WebView) findViewById(R.id.ad_webView);
		// JavaScript is off by default in a WebView, so it is turned on before the page loads.
		mWebView.getSettings().setJavaScriptEnabled(true);
		LogMes.e(mBanner.url);
		mWebView.loadUrl(mBanner.url);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			finishActivity();
			break;
		}
	}
}
