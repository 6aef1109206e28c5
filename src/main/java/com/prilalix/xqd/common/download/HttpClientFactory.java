/*
 * Each call builds a separate client with a one-connection manager, which knows only the plain
 * http scheme, and with connect and read timeouts. A client therefore holds one connection at a
 * time, so one request is in flight at a time.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * A new HttpClient for each download request; the caller shuts its connection manager down.
 * Downloads go over plain http: the platform's own org.apache.http.conn.ssl classes stand in
 * front of the library's, so its TLS socket factory cannot be set up.
 */
public class HttpClientFactory {

	/**
	 * 30 seconds in milliseconds, used both for making the connection and for waiting on data.
	 */
	private static final int TIMEOUT = 30 * 1000;

	public static HttpClient createHttpClient(Context context) {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT)
				.build();
		// Only "http" is registered, so an https URL has no socket factory and fails when it
		// connects.
		BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.build());
		return HttpClientBuilder.create()
				.setConnectionManager(connectionManager)
				.setDefaultRequestConfig(config)
				.build();
	}
}
