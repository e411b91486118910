/*
 * STAND-IN for Alipay's com.alipay.sdk.app.PayTask (a billing service, not rebuilt here).
 * It never pays: every order answers unpaid (resultStatus 6001, success="false"), in Alipay's
 * resultStatus={...};memo={...};result={...} form, with the order it was given.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/**
	 * The activity is ignored here; Alipay's PayTask uses it to open its payment screen.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={" + orderInfo + "&success=\"false\"}";
	}
}
