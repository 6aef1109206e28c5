// Stand-in for an analytics page tracker: records nothing.
package com.stats.agent;

import android.content.Context;

public class PageTracker {
	public static void pageStart(Context context) {
	}

	public static void pageEnd(Context context) {
	}
}
