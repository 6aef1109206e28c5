// Stand-in for the Tencent Bugly crash reporting SDK: reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * No crash handler is installed and the user id is dropped, unlike Bugly.
 */
public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean debug) {
	}

	public static void setUserId(String userId) {
	}
}
