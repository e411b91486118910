/*
 * Sends the one-time activation report. If the collectApi_activate marker file is empty, it tags
 * the sender's shared parameter map with actionname=activate and sends a GET with those parameters
 * to the collect endpoint. The marker is written only after the request returns; a failed request
 * leaves it empty and passes the parameters to cacheParams.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.SdkManager;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;

final class ActivateReportTask implements Runnable {
	private CollectApi sender;

	ActivateReportTask(CollectApi sender) {
		this.sender = sender;
	}

	@Override
	public final void run() {
		String activate = SdkManager.readPrivateFile(sender.context,
				"collectApi_activate");
		if (TextUtils.isEmpty(activate)) {
			Uri.Builder builder = Uri.parse("http://collect.example/")
					.buildUpon();

			// This writes into sender.params itself, so the tagged map is also what gets cached on
			// failure.
			sender.params.put("actionname", "activate");
			CollectApi.appendParams(sender.params, builder);

			try {
				String uriStr = builder.build().toString();
				HttpGet httpGet = new HttpGet(uriStr);

				httpGet.addHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				HttpManager.executeForString(sender.context, httpGet);

				SdkManager.writePrivateFile(sender.context,
						"collectApi_activate", "activate");

				return;
			} catch (IOException e) {
			} catch (HttpException e) {
			}
			// Keep the parameters so the report can be retried later
			sender.cacheParams(sender.context, sender.params);
		}
	}
}
