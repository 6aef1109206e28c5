/*
 * Drives the app's launch under Robolectric with native graphics, against a StubServer that setUp
 * starts and tearDown stops around every test. The long test walks MainActivity's splash to the
 * user guide and back into MainActivity by result. It then goes through login to IndexActivity,
 * checking the stored update reply, the guide's request code and the loaded balance, and
 * relaunches to land on home. The other two tests check that a stored login changes the guide's
 * request code from 102 to 101, and that pressing back during the splash leaves nothing started.
 */
package com.prilalix.xqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.prilalix.TestSupport;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.widget.userguide.UserGiudeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start: from the launcher through the splash to the screen it lands on. It prints what each
 * screen shows and saves the last one as target/start.png (the README's start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void show(Activity a) {
		System.out.println("[" + a.getClass().getSimpleName() + "] " + TestSupport.screenText(a));
	}

	@Test
	public void firstStartShowsGuideThenLoginThenHomeWithBalances() throws Exception {
		// setup() runs create, start and resume, so whatever the splash does in those callbacks
		// has run by the next line, including creating the qd_plugin_info database checked there.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(main);
		assertTrue(main.getDatabasePath("qd_plugin_info").exists());
		// the update check beside the splash stores the reply's fields
		TestSupport.waitUntil(() -> !SecurePrefs.getString(main, "new_shell_version_shell", "").isEmpty());
		assertEquals("9.9.0", SecurePrefs.getString(main, "new_shell_version_shell", ""));
		assertTrue(SecurePrefs.getString(main, "download_url_shell", "").endsWith("/files/shanghuban-9.9.0.apk"));
		// Moves the paused main looper's clock two seconds on, running messages posted with delays
		// up to that, so the splash has started its next screen before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		org.robolectric.shadows.ShadowActivity.IntentForResult guideIntent =
				shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserGiudeActivity.class.getName(), guideIntent.intent.getComponent().getClassName());
		// The code is 102 here, with no stored login; the second test expects 101 when logged in,
		// and there the guide's result leads home instead of to login.
		assertEquals(102, guideIntent.requestCode);

		UserGiudeActivity guide = Robolectric.buildActivity(UserGiudeActivity.class, guideIntent.intent).setup().get();
		show(guide);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpagerLayout);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View button = null;
		int shown = 0;
		// Counts only the pages the pager holds as children after the jump, not all three; among
		// those, exactly one may show R.id.btn.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.btn);
			if (b.getVisibility() == View.VISIBLE) {
				button = b;
				shown++;
			}
		}
		assertEquals("only the last page has the button", 1, shown);
		button.performClick();
		assertTrue(guide.isFinishing());
		// Robolectric matches the guide intent to its request code 102 and calls MainActivity's
		// onActivityResult with RESULT_OK, as the finished guide would.
		shadowOf(main).receiveResult(guideIntent.intent, Activity.RESULT_OK, null);

		LoginActivity login = TestSupport.follow(main, LoginActivity.class);
		show(login);
		((EditText) login.findViewById(R.id.et_phone)).setText(TestSupport.PHONE);
		((EditText) login.findViewById(R.id.et_pwd)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		final LoginActivity l = login;
		TestSupport.waitUntil(() -> l.isFinishing());
		IndexActivity index = TestSupport.follow(login, IndexActivity.class);

		final IndexActivity home = index;
		// Waits for the balance 1280.50 to show, not just for the screen to open, so the printed
		// text and the screenshot include the loaded data.
		TestSupport.waitUntil(() -> TestSupport.screenText(home).contains("1280.50"));
		show(home);
		save(home, new File("target/start.png"));

		// A later start with the session stored lands on home, past the guide already seen.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.follow(again, IndexActivity.class);
	}

	@Test
	public void loggedInFirstStartGoesHomeAfterTheGuide() {
		// Stores a login before launch; the guide still opens, but with request code 101, and its
		// RESULT_OK leads straight to IndexActivity.
		TestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		org.robolectric.shadows.ShadowActivity.IntentForResult guideIntent =
				shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserGiudeActivity.class.getName(), guideIntent.intent.getComponent().getClassName());
		assertEquals(101, guideIntent.requestCode);
		shadowOf(main).receiveResult(guideIntent.intent, Activity.RESULT_OK, null);
		TestSupport.follow(main, IndexActivity.class);
	}

	@Test
	public void backDuringTheSplashOpensNothingLater() {
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
		// Back is pressed and the activity torn down while the splash's delay is still pending;
		// after two more seconds, no start may have been recorded for it.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	private static void save(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// Math.max keeps both sides at least 1, because createBitmap throws for a zero width or
		// height, as a view not yet laid out would give.
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		// With GraphicsMode NATIVE this draws real pixels; mkdirs creates target/ when it is
		// missing, and PNG ignores the quality of 100.
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
