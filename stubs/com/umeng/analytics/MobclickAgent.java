// Stand-in for the Umeng analytics agent (debug switch, page pause/resume, events): records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Changes no logging, unlike Umeng's, which turns on SDK log output.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onEvent(Context context, String event, String value) {
	}
}
