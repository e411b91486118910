/*
 * Runnable that sends a login report. It writes res, code, the login action and, when non-null,
 * the account into the shared CollectApi params. It then sends every entry as a GET query and, on
 * IO or HTTP failure, hands the map to CollectApi.cacheParams.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;

final class LoginReportTask implements Runnable {

	private final String account;

	private CollectApi api;

	private final int code;

	private final int res;

	LoginReportTask(CollectApi api, int res, String account, int code) {
		super();
		this.api = api;
		this.res = res;

		this.account = account;
		this.code = code;

	}

	@Override
	public final void run() {

		Uri.Builder builder = Uri.parse("http://stats.example/")
				.buildUpon();

		api.params.put("res", res + "");
		// A null account leaves any account that an earlier report put in the shared map in place.
		if (account != null) {
			api.params.put("account", account);
		}
		api.params.put("code", code + "");
		api.params.put("actionname", "login");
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
