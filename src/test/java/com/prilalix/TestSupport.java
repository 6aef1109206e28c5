/*
 * Static helpers that the Robolectric tests share to drive the app end to end against a local stub
 * server. startServer must run first in each test: it repoints AppConfig's static addresses and
 * clears the shared progress dialog. login goes through the real login screen, and follow turns
 * each started intent into a running activity. waitUntil pumps the main looper between polls so
 * that replies from other threads get handled, and every waiting helper builds on it. The photo
 * helpers fake the camera and the network and read the cells and items that the photo screens lay
 * out.
 */
package com.prilalix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.index.more.bankcard.AddBankCardActivity;
import com.prilalix.index.more.bankcard.BankcardAddSuccesActivity;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared steps of the tests: the server stand-in, waiting for replies, following started screens. */
public final class TestSupport {

	/**
	 * The login pair that login() types in; ToolsTest fills the login form with it too.
	 */
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "abc123";

	private TestSupport() {
	}

	/** A fresh server on a free port, with AppConfig's addresses pointed at it. */
	public static StubServer startServer() {
		// Cleared first so that waitForReply does not wait on a dialog left over from an earlier
		// test.
		DialogUtils.progressDialog = null;
		StubServer server = StubServer.start(0);
		// Every address below derives from SERVER, so requests, uploads and update checks all
		// reach this server; the fields are static and carry over to later tests in the same JVM.
		AppConfig.SERVER = "http://localhost:" + server.getPort();
		AppConfig.serverUrl = AppConfig.SERVER + "/app";
		AppConfig.uploadUrl = AppConfig.SERVER + "/upload";
		AppConfig.updateUrl = AppConfig.SERVER + "/update";
		return server;
	}

	/** Runs the main looper until the condition holds (a reply from the server has been handled). */
	public static void waitUntil(Callable<Boolean> condition) {
		// 15-second wall-clock limit; the condition is checked after each idle, so a reply handled
		// in this pass returns at once.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The 20 ms sleep gives server and worker threads time to post their replies
				// before the next idle.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// A condition that throws fails the test with that exception as the cause instead of
			// being retried.
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** Logs the seed merchant in through LoginActivity (the session stays stored) and opens home. */
	public static IndexActivity login() {
		// setup runs create, start and resume, so the form's views exist before they are filled
		// in.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing is the sign that the server's reply has been handled.
		waitUntil(() -> login.isFinishing());
		IndexActivity home = follow(login, IndexActivity.class);
		pauseTaps();
		return home;
	}

	/** Home drops a tap within 800 ms (wall clock) of the last one it took (AppUtils.isRapidClick), maybe an earlier test's. */
	public static void pauseTaps() {
		try {
			// 850 ms clears the 800 ms window with 50 ms to spare; the window is wall-clock time,
			// so idling the looper would not pass it.
			Thread.sleep(850);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The customer's side: a GET of a server address (a QR link, /customer/code), as "code text". */
	public static String customer(String url) {
		try {
			// A path starting with / is resolved against the stub server; a full URL is used as
			// given.
			HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("/") ? AppConfig.SERVER + url : url).openConnection();
			int code = c.getResponseCode();
			// For codes of 400 and up the body comes from the error stream, so a refusal such as a
			// 404 still yields its text.
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read stops returning bytes; an empty body gives just the code and a
			// space.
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
		// This only ends if the dialog is set back to null when it closes, and only works if
		// startServer cleared any earlier one.
		waitUntil(() -> DialogUtils.progressDialog == null);
	}

	/** Logs in, opens the 更多 tab, taps the row and opens the screen it starts. */
	public static <T extends Activity> T openFromMore(int rowId, Class<T> expected) {
		IndexActivity home = login();
		// The 更多 tab has to be shown and laid out (the idle) before its rows can be tapped.
		home.findViewById(R.id.more_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(rowId).performClick();
		return follow(home, expected);
	}

	/** Hands the result a finished child screen set back to the screen that started it. */
	public static void returnResult(Activity parent, Activity child) {
		// Robolectric does not pass results back by itself; this hands the child's result code and
		// intent to the parent, matched to the request by the intent that started the child.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Starts, creates and resumes the screen that the activity started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Consumes the next entry of the activity's started-intent list, so an earlier start that
		// no one consumed comes first; confirmAdd clears the list for that reason.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from, next);
		// Comparing class names makes a wrong screen fail with both names, rather than with a
		// later cast or null error.
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + ", not " + expected.getName());
		}
		// Built from the started intent itself, so its extras reach the new screen's onCreate.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Confirms the add screen's dialog, opens the success screen it starts and leaves it by its button. */
	public static BankcardAddSuccesActivity confirmAdd(AddBankCardActivity add) {
		shadowOf(add).clearNextStartedActivities(); // home's earlier starts share this list
		// Confirming sends the add request; the success screen starts only once the reply is
		// handled, hence the wait on the next line.
		confirmDialog();
		waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
		BankcardAddSuccesActivity success = follow(add, BankcardAddSuccesActivity.class);
		success.findViewById(R.id.btn_manager_bankcard).performClick();
		// The success screen's button sets its result, which is handed back so the add screen can
		// react to it.
		returnResult(add, success);
		return success;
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
		// Depth-first, parent before children; the first view whose text equals the title exactly
		// wins.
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
		// An invisible or gone view skips its whole subtree, so only what the user could see is
		// collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing; each text is followed by " | ", so two labels A and B give "A |
		// B | ".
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

	/** Makes Wi-Fi the active network (the photo upload asks for the network type before each chunk). */
	public static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected, available Wi-Fi network of subtype 0.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// the shadow leaves the type name unset; AppUtils.getNetworkType reads it
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		// Set on the shadow of the application's ConnectivityManager, so every screen that asks
		// sees this network.
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Writes a JPEG picture of one colour (needs @GraphicsMode(NATIVE) to differ by colour). */
	public static File picture(File file, int color) {
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// Creates any folders in the path first, since the camera's output file may point into a
		// folder that does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return file;
	}

	/** The camera's side: takes the picture into the file the camera intent names and returns to the screen. */
	public static void shoot(Activity screen, int color) {
		// Consumes the next started intent, which has to be the image-capture request.
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertNotNull("no camera started", camera);
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
			fail("started " + camera + ", not the camera");
		}
		// The screen names its output file through EXTRA_OUTPUT; the picture is written there as a
		// camera would write it.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()), color);
		// RESULT_OK with no data intent, so the screen has only its own output file to go on.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The photo grid of group g on a photo screen (receipt or task photos). */
	public static GridView photoGrid(Activity screen, int g) {
		// Each child of LinearLayout_1 is one group's view, in group order, and g is that child's
		// index.
		LinearLayout groups = (LinearLayout) screen.findViewById(R.id.LinearLayout_1);
		return (GridView) groups.getChildAt(g).findViewById(R.id.gridView_photo);
	}

	/** The cell at pos as laid out on screen. */
	public static View gridCell(GridView grid, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only laid-out children, so the position is offset by the first visible
		// one; a cell scrolled out of view gives null and fails the test.
		View cell = grid.getChildAt(pos - grid.getFirstVisiblePosition());
		assertNotNull("no cell " + pos, cell);
		return cell;
	}

	public static void tapCell(GridView grid, int pos) {
		// Goes through the grid's item-click listener with the cell view, its position and the
		// adapter's id, as a real tap would.
		grid.performItemClick(gridCell(grid, pos), pos, grid.getItemIdAtPosition(pos));
	}

	/** Holds a finger on the cell past the long-press time, then lifts it. */
	public static void longPressCell(GridView grid, int pos) {
		View cell = gridCell(grid, pos);
		// The touch point is the centre of the cell, in the grid's coordinates.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the long-press timeout while the finger is down lets the posted long-press
		// callback run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// A further second of idle lets whatever the long press started, such as a dialog, settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The photo (or the add-photo placeholder) that the cell at pos shows. */
	public static PhotoItem photoAt(GridView grid, int pos) {
		// Either a real photo or the placeholder cell; callers check isAddButton.
		return (PhotoItem) grid.getAdapter().getItem(pos);
	}

	/** Waits until the photo at pos is uploaded and its cell shows so (status icon, no status text). */
	public static void waitUploaded(final GridView grid, final int pos) {
		waitUntil(() -> {
			PhotoItem item = photoAt(grid, pos);
			// pos is used here as the child index directly, which matches the adapter position
			// only while the grid is not scrolled.
			View cell = grid.getChildAt(pos);
			// Status 2 is uploaded; the model and the cell's views must both show it before the
			// wait ends.
			return !item.isAddButton() && item.getUploadStatus() == 2 && cell != null
					&& cell.findViewById(R.id.upload_status).getVisibility() == View.VISIBLE
					&& cell.findViewById(R.id.TextViewStatus).getVisibility() != View.VISIBLE;
		});
	}

	/** Presses the positive button of the latest alert dialog (确认). */
	public static void confirmDialog() {
		// Only the most recent alert dialog is pressed; the idle afterwards runs the work its
		// click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
