/*
 * Sends the app's POST requests: a caller makes one with create, may set URL, timeout and tag,
 * then calls a send overload. Every overload goes through add, which wraps the body in a Volley
 * StringRequest and queues it on one static queue shared by all instances. The reply bytes are
 * decoded as UTF-8 and passed to the listener; failures go to the error listener.
 */
package com.prilalix.common.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.Constant;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the app's server: POSTs a RequestBuilder JSON body (UTF-8) with Volley to its URL
 * (AppConfig.serverUrl unless another is set) and hands the reply text to the listener.
 */
public class NetworkRequest {

	private static final String CHARSET = "utf-8";

	/**
	 * The queue and the application context it was built for are shared by all requests; getQueue
	 * keeps the two in step.
	 */
	private static RequestQueue requestQueue;
	private static Context queueContext;

	private final Context context;
	private String url;
	private Object tag;
	/**
	 * Volley's default until setTimeout is called; since add allows no retries, this is the limit
	 * for the single attempt.
	 */
	private int timeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
	private int requestType = Constant.REQUEST_VOLLEY_T;

	private NetworkRequest(Context ctx, String tag) {
		this.context = ctx;
		this.tag = tag;
	}

	public static NetworkRequest create(Context ctx, String tag) {
		return new NetworkRequest(ctx, tag);
	}

	/** True if the active network is connected. */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager mgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null) {
			return false;
		}
		NetworkInfo info = mgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which reads as
		// offline.
		return info != null && info.isConnected();
	}

	/** The app's one request queue, made again only for another application (as in tests). */
	private static synchronized RequestQueue getQueue(Context ctx) {
		Context app = ctx.getApplicationContext();
		// Contexts are compared by identity: a different application context stops the old queue's
		// threads before a new queue replaces it.
		if (requestQueue == null || queueContext != app) {
			if (requestQueue != null) {
				requestQueue.stop();
			}
			requestQueue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		return requestQueue;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTimeout(int ms) {
		this.timeout = ms;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** Only Constant.REQUEST_VOLLEY_T exists: every request goes through Volley. */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void send(String body, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		add(context, body, null, listener, errorListener);
	}

	/** Sends the service name, channel and phone number as headers beside the body. */
	public void send(String body, String service, String channel, String phone,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// This map becomes the request's whole header set in getHeaders.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("service", service);
		headers.put("channel", channel);
		headers.put("phone", AppUtils.nullToEmpty(phone));
		add(context, body, headers, listener, errorListener);
	}

	/** Sends the body through the queue of the given context's app. */
	public void send(Context ctx, String body, String service,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Only this overload logs; its service name is logged but not sent as a header.
		AppUtils.logMessage(service + " send");
		add(ctx, body, null, listener, errorListener);
	}

	private void add(Context ctx, final String body, final Map<String, String> headers,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// A URL set with setUrl wins; otherwise the request goes to AppConfig.serverUrl as it
		// stands when the request is built.
		StringRequest request = new StringRequest(Request.Method.POST,
				url != null ? url : AppConfig.serverUrl, listener, errorListener) {

			@Override
			public String getBodyContentType() {
				return "application/json; charset=" + CHARSET;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					// A null body sends no content; UTF-8 is a charset every Java runtime
					// supports, so the catch is not expected to run.
					return body == null ? null : body.getBytes(CHARSET);
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers != null ? headers : super.getHeaders();
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String text;
				try {
					// The reply is read as UTF-8 whatever charset its headers name.
					text = new String(response.data, CHARSET);
				} catch (UnsupportedEncodingException e) {
					text = new String(response.data);
				}
				return Response.success(text,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		request.setTag(tag);
		request.setShouldCache(false);
		// Zero retries with backoff multiplier 1: each send makes exactly one attempt, given
		// timeout ms before the error listener is called.
		request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1));
		// getQueue is synchronized, so concurrent sends agree on which queue to use.
		getQueue(ctx).add(request);
	}
}
