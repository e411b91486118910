/*
 * Builds a new client and connection manager for every request and closes both when the try ends,
 * so no connection is reused between calls. Each call blocks until the reply is read or a timeout
 * fires, so callers run it on a worker thread, as the SDK's tasks and threads do.
 */
package com.obratix.android.api.asynchttp;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request and returns its body. The client is built per call from the JVM's system
 * properties, so the standard http.proxyHost and http.proxyPort settings apply to every host.
 * Its connection manager knows plain http only: Android's own legacy org.apache.http classes
 * break httpclient's default TLS socket factory, and an https host fails as an IOException.
 */
public final class HttpManager {
	/**
	 * Applies separately to connecting and to each wait for data, not to the whole exchange; a
	 * server that sends a byte every 14 seconds keeps one call alive for much longer than 15 s.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * A status outside 2xx is an HttpException; the body is read as UTF-8.
	 */
	public static String executeForString(Context context, HttpUriRequest request)
			throws IOException, HttpException {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
				.setSocketTimeout(TIMEOUT_MS).build();
		// The basic manager holds a single connection, which closing the client releases.
		BasicHttpClientConnectionManager connections = new BasicHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// The resources close in reverse order: first the response, then the client.
		try (CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(connections).setDefaultRequestConfig(config).build();
				CloseableHttpResponse response = client.execute(request)) {
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// The body is read before the status check, so it is consumed even when the status
			// then throws; a reply with no entity gives "".
			String body = entity == null ? "" : new String(EntityUtils.toByteArray(entity), StandardCharsets.UTF_8);
			if (status < 200 || status >= 300) {
				throw new HttpException("HTTP " + status + " " + request.getURI());
			}
			return body;
		}
	}
}
