/*
 * Holds the API host lists, one for http and one for https, each seeded with built-in defaults,
 * plus a flag word whose lowest bit picks which list getActiveHosts returns. A server config JSON
 * is applied with applyConfig, or with applyConfigAndSave, which also writes that JSON to the
 * private file obratix-config.ini. Hosts keep their scheme prefix, which DomainRequester strips by
 * length.
 */
package com.obratix.android.api;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

public final class DomainConfig {
	private static String configSwitchKey = "config_https";
	private static String httpListKey = "http_list";
	private static String httpsListKey = "https_list";

	private static String[] defaultHttpHosts = { "http://api-a.example",
			"http://api-b.example" };
	private static String[] defaultHttpsHosts = { "https://api.example" };

	private LinkedList httpHosts = toList(defaultHttpHosts);
	private LinkedList httpsHosts = toList(defaultHttpsHosts);
	private int sslFlags = 0;

	public DomainConfig(int httpsEnabled) {
	}

	/**
	 * Returns null for a null or zero-length array; otherwise drops null and empty strings, so
	 * {"a", "", "b"} becomes [a, b].
	 */
	private static LinkedList toList(String[] strings) {
		if ((strings == null) || (strings.length <= 0))
			return null;
		LinkedList hosts = new LinkedList();
		for (int i = 0; i < strings.length; i++) {
			if ((strings[i] != null) && (strings[i].length() > 0)) {
				hosts.add(strings[i]);
			}
		}
		return hosts;
	}

	public final void applyConfig(JSONObject jsonObj) {
		applyConfigAndSave(jsonObj, null);
	}

	public final void applyConfigAndSave(JSONObject jsonObj, Context context) {
		boolean useHttps = jsonObj.optInt(configSwitchKey, 0) != 0;

		if (useHttps) {
			// Only bit 0 is set or cleared; 0xfffffffe keeps every other bit of sslFlags as it
			// was.
			this.sslFlags |= 1;
		} else
			this.sslFlags &= 0xfffffffe;

		String httpList = jsonObj.optString(httpListKey);
		String httpsList = jsonObj.optString(httpsListKey);
		LinkedList list = null;

		// optString gives an empty string for a missing key, and "".split(",") yields one empty
		// element, which toList drops, so an absent list adds nothing. New hosts are appended
		// after the existing ones and duplicates are skipped.
		if (httpList != null) {
			list = toList(httpList.split(","));
			if ((list != null) && (list.size() > 0)) {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					String host = (String) it.next();
					if ((host != null)
							&& (!this.httpHosts.contains(host))) {
						this.httpHosts.add(host);
					}
				}
			}
		}
		if (httpsList != null) {

			list = toList(httpsList.split(","));
			if ((list != null) && (list.size() > 0)) {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					String s = (String) it.next();
					if ((s != null) && (!this.httpsHosts.contains(s))) {
						this.httpsHosts.add(s);
					}
				}
			}
		}
		// With no context, as from applyConfig, the hosts change in memory only; write errors are
		// printed and otherwise ignored.
		if (context != null) {
			String text = jsonObj.toString();
			FileOutputStream fos;
			try {
				fos = context.openFileOutput("obratix-config.ini",
						Context.MODE_PRIVATE);
				byte[] data = text.getBytes();
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public final boolean isHttpsEnabled() {
		return (this.sslFlags & 0x1) > 0;
	}

	public final LinkedList getActiveHosts() {
		return isHttpsEnabled() ? this.httpsHosts : this.httpHosts;
	}

	public final LinkedList getHttpHosts() {
		return this.httpHosts;
	}

}
