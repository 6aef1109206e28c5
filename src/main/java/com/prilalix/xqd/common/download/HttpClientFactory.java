package com.prilalix.xqd.common.download;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * A new HttpClient for each download request; the caller shuts its connection manager down.
 */
public class HttpClientFactory {

	private static final int TIMEOUT = 30 * 1000;

	public static HttpClient createHttpClient(Context context) {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT)
				.build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
