/*
 * Sends one API request to a list of base domains in turn, moving on to the next after an
 * IOException or HttpException, and moves a fallback that answered to the front so later requests
 * start there. Subclasses supply doRequest for a single domain. The first list passed in is kept
 * as the shared list while the walk runs over a copy, so reordering cannot shift the walk in
 * progress.
 */
package com.obratix.android.api;

import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpException;

public abstract class DomainRequester {
	private final int httpOffset = 7;
	private final int httpsOffset = 8;
	private String originalDomain = "";
	private String currentDomain = "";
	private int switchCount = 0;

	private LinkedList domains;

	public abstract Object doRequest(String url) throws ApiException,
			IOException, HttpException;

	// Records the domains without their "http://" or "https://" prefix
	private void selectDomain(int index) {
		int offset = httpOffset;
		
		if (SdkApiClient.config.isHttpsEnabled()) {
			offset = httpsOffset;
		}
		
		// For a fallback at index 1 or more, originalDomain is the one before it; at index 0 only
		// currentDomain changes, so originalDomain keeps its earlier value.
		if ((index > 0) && (this.domains != null)) {
			this.originalDomain = this.domains.get(index - 1)
					.toString().substring(offset);
			this.currentDomain = this.domains.get(index).toString()
					.substring(offset);
			this.switchCount = index;
		} else if ((index == 0) && (this.domains != null)) {
			this.currentDomain = this.domains.get(index).toString()
					.substring(offset);

			this.switchCount = index;
		}
	}

	public final Object requestDomains(int index, LinkedList ds,
			String apiPath) throws ApiException {
		if ((this.domains == null) && (ds != null)) {
			this.domains = ds;

			ds = new LinkedList(this.domains);
		}

		selectDomain(index);

		if (index >= ds.size()) {
			return null;
		}
		String domain = (String) ds.get(index);
		Object result;
		try {
			result = doRequest(domain);
		} catch (ApiException e) {
			// -10001 is the code checkIsJSONObject uses for a reply that is not a JSON object; any
			// other ApiException means the domain answered, so it is still promoted before the
			// error is rethrown.
			if (e.code != -10001) {
				if ((index > 0) && (this.domains != null)) {
					this.domains.remove(domain);
					this.domains.addFirst(domain);
				}
			}
			throw e;
		} catch (IOException e) {
			// Example with [A, B, C]: A throws IOException, so B is tried at index 1; if B
			// succeeds, originalDomain is A, domain is B, switch count is 1, and the shared list
			// becomes [B, A, C].
			index++;
			if (index >= ds.size()) {
				LogUtils.printExceptionStackTrace(e);
				throw new ApiException("请检查网络\n" + domain + apiPath + index);
			}
			return requestDomains(index, ds, apiPath);
		} catch (HttpException e) {
			index++;
			if (index >= ds.size()) {
				LogUtils.printExceptionStackTrace(e);
				throw new ApiException("请检查网络\n" + domain + apiPath + " "
						+ index);
			}
			return requestDomains(index, ds, apiPath);
		}

		// A fallback domain answered: try it first next time
		if ((index > 0) && (this.domains != null)) {
			this.domains.remove(domain);
			this.domains.addFirst(domain);
		}
		return result;
	}

	/**
	 * Same walk as requestDomains, but when the last domain fails, its IOException or
	 * HttpException is rethrown as is instead of wrapped.
	 */
	public final Object requestDomainsOrThrow(int index, LinkedList ds,
			String apiPath) throws ApiException, IOException, HttpException {
		if ((this.domains == null) && (ds != null)) {
			this.domains = ds;
			ds = new LinkedList(this.domains);
		}
		selectDomain(index);

		if (index >= ds.size()) {
			return null;
		}
		String domain = (String) ds.get(index);
		Object result;
		try {
			result = doRequest(domain);
		} catch (ApiException e) {
			if (e.code != -10001) {
				if ((index > 0) && (this.domains != null)) {
					this.domains.remove(domain);
					this.domains.addFirst(domain);
				}
			}
			throw e;
		} catch (IOException e) {
			index++;
			if (index >= ds.size()) {
				throw e;
			}
			return requestDomainsOrThrow(index, ds, apiPath);
		} catch (HttpException e) {
			index++;
			if (index >= ds.size()) {
				throw e;
			}
			return requestDomainsOrThrow(index, ds, apiPath);
		}

		if ((index > 0) && (this.domains != null)) {
			this.domains.remove(domain);
			this.domains.addFirst(domain);
		}
		return result;
	}

	public final void fillParams(Map map) {
		map.put("original_domain", this.originalDomain);

		map.put("domain", this.currentDomain);

		map.put("domain_switch_count", String.valueOf(this.switchCount));
	}

}
