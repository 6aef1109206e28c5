package com.prilalix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared steps of the tests: the server stand-in, waiting for replies, following started screens. */
public final class TestSupport {

	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "abc123";

	private TestSupport() {
	}

	/** A fresh server on a free port, with AppConfig's addresses pointed at it. */
	public static StubServer startServer() {
		DialogUtils.progressDialog = null;
		StubServer server = StubServer.start(0);
		AppConfig.SERVER = "http://localhost:" + server.getPort();
		AppConfig.serverUrl = AppConfig.SERVER + "/app";
		AppConfig.uploadUrl = AppConfig.SERVER + "/upload";
		AppConfig.updateUrl = AppConfig.SERVER + "/update";
		return server;
	}

	/** Runs the main looper until the condition holds (a reply from the server has been handled). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** Logs the seed merchant in through LoginActivity (the session stays stored) and opens home. */
	public static IndexActivity login() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> login.isFinishing());
		return follow(login, IndexActivity.class);
	}

	/** The customer's side: a GET of a server address (a QR link, /customer/code), as "code text". */
	public static String customer(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("/") ? AppConfig.SERVER + url : url).openConnection();
			int code = c.getResponseCode();
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return code + " " + new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the shared progress dialog ("加载中") has been closed by a reply. */
	public static void waitForReply() {
		waitUntil(() -> DialogUtils.progressDialog == null);
	}

	/** Logs in, opens the 更多 tab, taps the row and opens the screen it starts. */
	public static <T extends Activity> T openFromMore(int rowId, Class<T> expected) {
		IndexActivity home = login();
		home.findViewById(R.id.more_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(rowId).performClick();
		return follow(home, expected);
	}

	/** Hands the result a finished child screen set back to the screen that started it. */
	public static void returnResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Starts, creates and resumes the screen that the activity started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from, next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + ", not " + expected.getName());
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The texts that the views under root show, in layout order. */
	public static String viewText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	/** Taps the action bar item that shows this title. */
	public static void clickMenu(Activity activity, String title) {
		shadowOf(Looper.getMainLooper()).idle();
		View item = findText(activity.getWindow().getDecorView(), title);
		assertNotNull("no menu item " + title, item);
		item.performClick();
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View hit = findText(g.getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** The texts that a screen shows, in layout order. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
