/*
 * Alipay checkout screen. initWidget reads the bill data, name and detail from the intent and
 * shows the name and price. Tapping the Alipay button calls pay, which builds the order string and
 * runs PayTask on a new thread because that call blocks. The raw result comes back as an
 * SDK_PAY_FLAG message, and handleMessage extracts resultStatus from it and shows a toast.
 */
package com.ws.pangayi.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;

/**
 * 支付对话框：显示商品名称和金额，点支付宝付款后在子线程里调起支付，结果回到 handler 用 toast 告知。
 */
public class PayDialog extends BaseActivity {

	private static final int SDK_PAY_FLAG = 1;

	BillDetail_Act.Datas data;
	String name, detail;

	@Override
	protected int getContentViewID() {
		return R.layout.pay_dialog;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		data = (BillDetail_Act.Datas) getIntent().getSerializableExtra("data");
		name = getIntent().getStringExtra("name");
		detail = getIntent().getStringExtra("detail");
		((TextView) findViewById(R.id.product_subject)).setText(name);
		((TextView) findViewById(R.id.product_price)).setText(data.Price);
		findViewById(R.id.pay_by_ali).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		// Each value is wrapped in double quotes and the pairs are joined with &, as in
		// out_trade_no="…"&subject="…". OrderId, Price and PayCallBackPage supply the trade
		// number, the amount and the notify URL.
		final String orderInfo = "out_trade_no=\"" + data.OrderId + "\"" + "&subject=\"" + name + "\"" + "&body=\"" + detail + "\""
				+ "&total_fee=\"" + data.Price + "\"" + "&notify_url=\"" + data.PayCallBackPage + "\"";
		// 支付会阻塞，放到子线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = new PayTask(PayDialog.this).pay(orderInfo);
				handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SDK_PAY_FLAG:
			// 结果形如 resultStatus={9000};memo={...};result={...}
			String result = (String) msg.obj;
			// Takes the text between "resultStatus={" and the next "}", so
			// resultStatus={9000};memo={} yields "9000". 9000 is shown as success, 8000 as pending
			// and anything else as failure.
			int start = result.indexOf("resultStatus={") + "resultStatus={".length();
			String resultStatus = result.substring(start, result.indexOf("}", start));
			if ("9000".equals(resultStatus)) {
				showShortToast("支付成功");
			} else if ("8000".equals(resultStatus)) {
				showShortToast("支付结果确认中");
			} else {
				showShortToast("支付失败");
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
}
