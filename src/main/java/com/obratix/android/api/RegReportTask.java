/*
 * Runnable that sends a registration report. It writes res, code, the reg action and, when
 * non-null, the account and email into the shared CollectApi params, then sends every entry as a
 * GET query. On IO or HTTP failure it hands the map to CollectApi.cacheParams.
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

final class RegReportTask implements Runnable {

	private final String account;

	private CollectApi api;

	private final int code;

	private final String email;

	private final int res;

	RegReportTask(CollectApi api, int res, String account, String email,
			int code) {
		super();
		this.api = api;
		this.res = res;

		this.account = account;
		this.email = email;
		this.code = code;

	}

	@Override
	public final void run() {

		Uri.Builder builder = Uri.parse("http://stats.example/")
				.buildUpon();

		api.params.put("res", res + "");
		// A null account or email leaves any value an earlier report put under that key in place.
		if (account != null) {
			api.params.put("account", account);
		}
		if (email != null) {
			api.params.put("email", email);
		}
		api.params.put("code", code + "");
		api.params.put("actionname", "reg");
		// Logs the whole map, email and account included, at debug level before sending.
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

			HttpManager.executeForString(api.context, get);

		} catch (IOException e) {
			api.cacheParams(api.context, api.params);
		} catch (HttpException e) {
			api.cacheParams(api.context, api.params);
		}

	}

}
