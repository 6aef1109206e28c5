// Stand-in for an analytics page tracker: records nothing.
package com.tracker.agent;

import android.content.Context;

public class PageTracker {
	public static void trackResume(Context context) {
	}

	public static void trackPause(Context context) {
	}
}
