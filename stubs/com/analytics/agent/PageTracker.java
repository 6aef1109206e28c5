// Stand-in for an analytics page tracker: records nothing.
package com.analytics.agent;

import android.content.Context;

public class PageTracker {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageResume(Context context) {
	}

	public static void onPagePause(Context context) {
	}
}
