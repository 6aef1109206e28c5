/*
 * Tests collecting by scanning the customer's wallet code, against a stub server started for each
 * test. showToCamera fires the preview surface callbacks so that the scanner opens its camera
 * handler, then hands that handler one made-up frame holding a QR code. pay starts the result
 * screen directly from amount and code extras, and orderId reads that screen's private field by
 * reflection. Both screens start polling threads; settle waits for them to end before the server
 * stops, and QRCodePayTest reuses it. Timed behaviour, such as the cancel button showing at 17
 * seconds, is driven by advancing the main looper's clock.
 */
package com.prilalix.index.qrcpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilalix.TestSupport;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.twodimcode.decoding.CaptureActivityHandler;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/** Collecting by scanning the customer's payment code (QRCMasterPayActivity, QRCMasterPayResultActivity). */
@RunWith(RobolectricTestRunner.class)
public class ScanPayTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		settle();
		server.stop();
	}

	/**
	 * Waits for the screens' polling threads to end and their last replies to be handled, so that
	 * none reaches a later test.
	 */
	static void settle() throws Exception {
		// Scans every live thread's stack for a frame whose class name ends in PollingRunnable or
		// PayStatusPollThread, and keeps waiting while any such frame exists.
		TestSupport.waitUntil(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().endsWith("PollingRunnable") || e.getClassName().endsWith("PayStatusPollThread")) {
						return false;
					}
				}
			}
			return true;
		});
		// Replies the threads posted before ending may still be pending, so after a short sleep
		// the main looper is idled to run them now instead of during a later test.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The code a customer's wallet shows. */
	static String customerCode() {
		// The reply starts with a status such as "200 ", which is cut off to leave only the code.
		return TestSupport.customer("/customer/code").substring("200 ".length());
	}

	/**
	 * The preview surface comes up, and the camera hands the decoder one frame (the screen's size,
	 * luma only) with the code drawn in the middle of the scan frame.
	 */
	static void showToCamera(QRCMasterPayActivity scanner, String code) throws Exception {
		// The fake holder creates no surface by itself, so each registered callback is told the
		// surface was created; the list is copied so that a callback changing the holder's
		// callbacks cannot break the loop.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The handler exists only once the camera has opened, so null here means the surface step
		// did not open it.
		CaptureActivityHandler camera = (CaptureActivityHandler) scanner.getHandler();
		assertNotNull("the camera did not open", camera);
		DisplayMetrics dm = scanner.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// The code is half the shorter screen side: on a 320×470 screen it is 160 pixels, placed
		// at column 80 and row 155 so it sits in the centre.
		int side = Math.min(w, h) / 2;
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
		byte[] luma = new byte[w * h];
		// A light background with dark bytes for the code's modules gives the decoder's binarizer
		// clear contrast.
		Arrays.fill(luma, (byte) 0xF0);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					// The frame is row-major, one byte per pixel: row (h − side)/2 + y times the
					// width w, plus column (w − side)/2 + x.
					luma[((h - side) / 2 + y) * w + (w - side) / 2 + x] = 0x10;
				}
			}
		}
		camera.decodeFrame(luma, w, h);
	}

	static QRCMasterPayResultActivity pay(String amount, String code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCMasterPayResultActivity.class)
				.putExtra("amount", amount).putExtra(AppConfig.EXTRA_QR_CODE, code);
		return Robolectric.buildActivity(QRCMasterPayResultActivity.class, intent).setup().get();
	}

	/** The order the server gave the pay request (the screen keeps it to itself). */
	static String orderId(QRCMasterPayResultActivity result) throws Exception {
		Field f = QRCMasterPayResultActivity.class.getDeclaredField("orderId");
		f.setAccessible(true);
		return (String) f.get(result);
	}

	static AlertDialog waitForDialog(final String message) {
		TestSupport.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing()
					&& message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void scanningTheCustomersCodePaysAndShowsSuccess() throws Exception {
		final IndexActivity home = TestSupport.login();
		// Drains the activities home started on its own, so that the next one is the screen the
		// grid click opens.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// screens home opened by itself
		}
		((GridView) home.findViewById(R.id.id_gridview)).performItemClick(null, 0, 0); // 扫一扫
		TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		InpuntAmountActivity input = TestSupport.follow(home, InpuntAmountActivity.class);
		// Keys 8, 8 and submit give 88.00, which the scanner screen then shows.
		AmountEntryTest.press(input, R.id.btn_8, R.id.btn_8, R.id.btn_submit);
		final QRCMasterPayActivity scanner = TestSupport.follow(input, QRCMasterPayActivity.class);
		assertTrue(TestSupport.screenText(scanner).contains("88.00"));

		showToCamera(scanner, customerCode());
		// A decoded code finishes the scanner and opens the result screen, which shows 交易处理中 until
		// polling reports success.
		TestSupport.waitUntil(() -> scanner.isFinishing());
		final QRCMasterPayResultActivity result = TestSupport.follow(scanner, QRCMasterPayResultActivity.class);
		assertTrue(TestSupport.screenText(result).contains("交易处理中"));

		TestSupport.waitUntil(() -> TestSupport.screenText(result).contains("交易成功"));
		Button complete = (Button) result.findViewById(R.id.btn_complete);
		assertEquals("继续收款", complete.getText().toString());
		// needReset is static, so it is cleared first; the assert below then proves that 继续收款 sets
		// it.
		InpuntAmountActivity.needReset = false;
		complete.performClick();
		assertTrue(result.isFinishing());
		assertTrue(InpuntAmountActivity.needReset);
	}

	@Test
	public void after17sCancelQueriesThenRevokesOnConfirm() throws Exception {
		TestSupport.login();
		final QRCMasterPayResultActivity result = pay("1500.00", customerCode()); // waits for the customer's password
		// orderId starts empty and is filled when the server answers the pay request, so the
		// cancel timing is checked only after that.
		TestSupport.waitUntil(() -> !"".equals(orderId(result)));
		Button cancel = (Button) result.findViewById(R.id.btn_cancel);
		// The cancel button is still hidden after 16 seconds and appears at 17.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(View.GONE, cancel.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, cancel.getVisibility());

		// Cancel asks first and then revokes; the last dialog says a payment already made is
		// returned, and the order now refuses payment with 409.
		cancel.performClick();
		waitForDialog("点击确认将会撤销该笔交易").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog done = waitForDialog("撤销成功,如果顾客已经支付成功，货款将退回账户");
		assertTrue(TestSupport.screenText(result).contains("交易失败"));
		assertEquals("409 订单已撤销，无法支付", TestSupport.customer("/pay/" + orderId(result)));
		// Dismissing the last dialog, with the looper idled, finishes the result screen.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(result.isFinishing());
	}

	@Test
	public void offlineShowsTheFailureStateOnly() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing all networks and the active network info makes the screen find no connection
		// before it sends anything.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		QRCMasterPayResultActivity result = pay("20.00", "130000000000000000");
		shadowOf(Looper.getMainLooper()).idle();
		String shown = TestSupport.screenText(result);
		assertTrue(shown, shown.contains("交易失败") && shown.contains("网络连接不可用，请稍后重试"));

		// Even after 17 seconds, the offline failure shows neither the cancel button nor the scan
		// frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
		assertEquals(View.GONE, result.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.iv_swipe_frame).getVisibility());
	}

	@Test
	public void scannerPausedAndResumedTwiceStillScansAndPassesEachModeOnce() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCMasterPayActivity.class)
				.putExtra("amount", "88.00").putExtra("supported_mode_list", "[{\"支付方式\":\"微信\",\"LOGO\":\"\",\"可用标识\":\"1\"}]");
		ActivityController<QRCMasterPayActivity> controller = Robolectric.buildActivity(QRCMasterPayActivity.class, intent).setup();
		final QRCMasterPayActivity scanner = controller.get();
		// The surface is reported created once by calling the activity's own callback, and two
		// pause–resume rounds follow while the surface stays.
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
		// a dialog over the screen, twice: the preview surface stays
		controller.pause().resume().pause().resume();
		// The handler must exist again after the second resume.
		assertNotNull("the camera did not reopen", scanner.getHandler());

		showToCamera(scanner, "130000000000000000");
		TestSupport.waitUntil(() -> scanner.isFinishing());
		// The modes passed on list 微信 once, however many times the scanner resumed.
		assertEquals(Arrays.asList("微信"),
				shadowOf(scanner).getNextStartedActivity().getStringArrayListExtra("supported_pay_modes"));
	}
}
