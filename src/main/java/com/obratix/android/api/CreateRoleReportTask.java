/*
 * Runnable that reports a role creation, using a marker in a private file to skip the request on
 * later runs. It adds action and role keys to the shared CollectApi params and sends every entry
 * as a GET query. The marker is written only after the request returns without exception. On IO or
 * HTTP failure the params go to the CollectApi cache and the marker stays unset, so a later call
 * sends again.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.SdkManager;
import com.obratix.android.api.asynchttp.HttpManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;

final class CreateRoleReportTask implements Runnable {

	private CollectApi api;

	private final String role;

	private final String roleId;

	CreateRoleReportTask(CollectApi api, String role, String role_id) {
		super();
		this.api = api;
		this.role = role;
		this.roleId = role_id;

	}

	@Override
	public final void run() {

		// a role creation is reported only once per install
		if (!TextUtils.isEmpty(SdkManager.readPrivateFile(api.context,
				"collectApi_create_role"))) {

			return;

		}

		Uri.Builder builder = Uri.parse("http://stats.example/")
				.buildUpon();

		// These keys stay in the shared map after this task, so later reports also carry them
		// unless overwritten.
		api.params.put("actionname", "create_role");
		api.params.put("role", role);
		api.params.put("role_id", roleId);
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

			SdkManager.writePrivateFile(api.context, "collectApi_create_role",
					"create_role");
		} catch (IOException e) {
			api.cacheParams(api.context, api.params);
		} catch (HttpException e) {
			api.cacheParams(api.context, api.params);
		}

	}

}
