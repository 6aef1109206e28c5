/*
 * Disables HTTP keep-alive process-wide through a system property; only connections opened after
 * the call see it.
 */
package com.prilalix.common.tools;

/**
 * Connection defaults for the app's own HttpURLConnection requests.
 */
public class HttpConfig {

	/** Connections are not kept alive between requests. */
	public static void initialize() {
		System.setProperty("http.keepAlive", "false");
	}
}
