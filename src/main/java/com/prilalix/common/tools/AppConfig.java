/*
 * Holds the app's server addresses, shared constants for intents, device binding and payment
 * types, and a static cache of the merchant's bound devices.
 */
package com.prilalix.common.tools;

import com.prilalix.data.KeyValueBean;

import java.util.List;

/**
 * App-wide settings. Every server address is taken from the one SERVER setting (the system property
 * "shanghuban.server"); the fields are not final so that a test can point them elsewhere.
 */
public class AppConfig {

	public static String SERVER = System.getProperty("shanghuban.server", "http://localhost:18686");

	/** Address of the app's JSON requests. */
	public static String serverUrl = SERVER + "/app";
	/** Address of the multipart photo upload. */
	public static String uploadUrl = SERVER + "/upload";
	/** Address of the update check. */
	public static String updateUrl = SERVER + "/update";

	/** Swipe devices a merchant can bind (first item of the bind_deivce_default pref). */
	public static final String FIRST_DEVICE = "first";
	public static final String SECOND_DEVICE = "second";
	public static final String THIRD_DEVICE = "third";
	public static final String DEFAULT_DEVICE = "default";

	/** Intent extra with the scanned payment code. */
	public static final String EXTRA_QR_CODE = "qr_code";
	/** Intent extra naming the payment type whose guide is shown. */
	public static final String EXTRA_PAY_TYPE = "pay_type";
	/** Intent extra with the payment type (支付宝/微信/京东) of a QR code payment. */
	public static final String PAY_TYPE_KEY = "pay_type_key";
	public static final String PAY_TYPE_DEFAULT = "default";
	public static final String PAY_TYPE_WEIXIN = "微信";

	/** accountType of the "add a bank card" row in the card list. */
	public static final String ADD_ACCOUNT_TYPE = "add";

	/** Volley tag of the payment requests. */
	public static final Object REQUEST_TAG = "request_tag";

	/** The merchant's bound devices, cached by the transaction filter. */
	public static List<KeyValueBean> deviceBindings;
}
