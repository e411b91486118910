/*
 * Runnable that sends a payment report. It adds the order fields given to its constructor to the
 * shared CollectApi params and sends every entry as a GET query. On IO or HTTP failure it falls
 * back to CollectApi.cacheParams.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpManager;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;

final class PayReportTask implements Runnable {

	private final int code;

	private final String gameMoney;

	private final String outTradeNo;

	private final String rechargeOrderNo;

	private final String role;
	private final String subject;

	private final String totalFee;

	private final String username;

	private CollectApi api;

	private final int res;

	PayReportTask(CollectApi api, int res, String total_fee,
			String recharge_order_no, String out_trade_no, String username,
			String role, String subject, String game_money, int code) {
		super();
		this.api = api;
		this.res = res;
		this.totalFee = total_fee;
		this.rechargeOrderNo = recharge_order_no;
		this.outTradeNo = out_trade_no;
		this.username = username;
		this.role = role;
		this.subject = subject;
		this.gameMoney = game_money;
		this.code = code;

	}

	@Override
	public final void run() {

		Uri.Builder builder = Uri.parse("http://stats.example/")
				.buildUpon();

		api.params.put("res", res + "");
		// Concatenating with "" turns a null field into the text null, so these keys always get a
		// string. out_trade_no, username, role and subject are put as given and may be null.
		api.params.put("total_fee", totalFee + "");
		api.params.put("recharge_order_no", rechargeOrderNo + "");
		api.params.put("out_trade_no", outTradeNo);
		api.params.put("username", username);
		api.params.put("role", role);
		api.params.put("subject", subject);
		api.params.put("game_money", gameMoney + "");
		api.params.put("code", code + "");
		api.params.put("actionname", "pay");
		// Writes the full map, order and user fields included, to the debug log before sending.
		LogUtils.d("params:" + api.params.toString());
		Iterator it = api.params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			builder.appendQueryParameter((String) entry.getKey(),
					(String) entry.getValue());
		}

		try {
			final String url = builder.build().toString();
			HttpGet get = new HttpGet(url);
			get.addHeader(
					"Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The response body is not checked; only an IOException or HttpException sends the
			// params to the cache.
			HttpManager.executeForString(api.context, get);

		} catch (IOException e) {
			api.cacheParams(api.context, api.params);
		} catch (HttpException e) {
			api.cacheParams(api.context, api.params);
		}

	}

}
