// Stand-in for the Alipay payment SDK's com.alipay.sdk.app.PayTask (not served by any registry).
// There is no payment service to ask: pay answers unpaid (resultStatus 6001, 用户取消) unless a test
// has called PayTask.answerPaid(true), then paid (9000) with the order string echoed as the result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** Only tests call this. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public String pay(String orderInfo) {
		// Returns at once; the real call blocks until payment finishes.
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
