// Stand-in for an analytics page tracker: records nothing.
package com.analytics.stats;

import android.content.Context;

public class PageTracker {
	public static void onPageStart(Context context) {
	}

	public static void onPageEnd(Context context) {
	}
}
