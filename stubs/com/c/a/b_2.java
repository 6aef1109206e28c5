// Stand-in for the analytics SDK (debug switch, page pause/resume, events): records nothing.
package com.c.a;

import android.content.Context;

public class b_2 {
	public static void a(boolean debug) {
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}

	public static void a(Context context, String event) {
	}

	public static void a(Context context, String event, String value) {
	}
}
