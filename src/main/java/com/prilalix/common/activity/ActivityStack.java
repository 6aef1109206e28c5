/*
 * Keeps one shared list of open screens: BaseActivity adds itself on create and removes itself on
 * destroy, and finishAllActivities closes whatever is still listed.
 */
package com.prilalix.common.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, so that logout can close them all.
 */
public class ActivityStack {

	private static ActivityStack instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// The same activity is listed once, however many times it is pushed.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	void popActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivities() {
		// Loops over a copy, so a removal from the list during the loop cannot break the
		// iteration; activities already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
