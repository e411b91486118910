/*
 * STAND-IN for the payment SDK's result reader com.sdk.pay.result.PayResult. It reads Alipay's
 * resultStatus={...};memo={...};result={...} string for real; with no Alipay public key here,
 * isSignOk only tells whether the result carries a non-empty sign="...".
 */
package com.sdk.pay.result;

public class PayResult {
	public String resultStatus = "";
	public boolean isSignOk;
	public boolean isSuccess;
	private final String raw;

	public PayResult(String raw) {
		this.raw = raw == null ? "" : raw;
	}

	public void parseResult() {
		this.resultStatus = field("resultStatus");
		String result = field("result");
		this.isSuccess = result.contains("success=\"true\"");
		this.isSignOk = result.contains("sign=\"") && !result.contains("sign=\"\"");
	}

	private String field(String name) {
		String key = name + "={";
		int start = this.raw.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = this.raw.indexOf("};", start);
		if (end < 0) {
			end = this.raw.lastIndexOf('}');
		}
		return end < start ? "" : this.raw.substring(start, end);
	}
}
