/*
 * Sends one collect report built from a parameter map; CacheFlushTask uses it for reports resent
 * from the cache. Reports whose actionname is create_role or activate are skipped once their
 * marker file is set, and a successful send sets that marker. A failed send hands the map back to
 * cacheParams.
 */
package com.obratix.android.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.SdkManager;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;

final class ReportTask implements Runnable {
	private final Context context;
	private CollectApi sender;
	private final Map params;

	ReportTask(CollectApi sender, Map params, Context context) {
		this.sender = sender;
		this.params = params;
		this.context = context;
	}

	@Override
	public final void run() {
		// params must hold a String actionname: a missing one makes the equals calls below throw
		// NullPointerException. Any other action name is always sent and never marked.
		boolean isContinue = true;

		// One-off actions are reported only once
		if ((((String) this.params.get("actionname")).equals("create_role") && !TextUtils
				.isEmpty(SdkManager.readPrivateFile(this.context,
						"collectApi_create_role")))
				|| (((String) this.params.get("actionname")).equals("activate") && !TextUtils
						.isEmpty(SdkManager.readPrivateFile(this.context,
								"collectApi_activate")))) {
			isContinue = false;
		}

		if (isContinue) {
			Uri.Builder builder = Uri.parse("http://collect.example/")
					.buildUpon();
			CollectApi.appendParams(this.params, builder);
			try {
				String uriStr = builder.build().toString();
				HttpGet httpGet = new HttpGet(uriStr);

				httpGet.addHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				HttpManager.executeForString(this.context, httpGet);

				// The marker is written only after executeForString returns without exception, so
				// a failed send leaves a one-off action eligible to be sent again.
				if (((String) this.params.get("actionname"))
						.equals("create_role")) {
					SdkManager.writePrivateFile(this.context,
							"collectApi_create_role", "create_role");
				}
				if (((String) this.params.get("actionname"))
						.equals("activate")) {
					SdkManager.writePrivateFile(this.context,
							"collectApi_activate", "activate");
				}
			} catch (IOException e) {
				this.sender.cacheParams(this.context, this.params);
			} catch (HttpException e) {
				this.sender.cacheParams(this.context, this.params);
			}
		}
	}

}
