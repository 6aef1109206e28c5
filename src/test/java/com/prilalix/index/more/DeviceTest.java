/*
 * Covers the device list from the 更多 tab against a stub server started per test: binding a
 * terminal by scanning its QR code, and unbinding every bound terminal. Binding goes from the list
 * to the bind screen to the scanner. The scanner is driven by hand: its preview surface is
 * created, it is paused and resumed, and scanFrame feeds a synthetic luma frame to the decode
 * handler. The scanner's result then goes back to the bind screen, and the bind screen's result
 * goes back to the list, which reloads.
 */
package com.prilalix.index.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilalix.TestSupport;
import com.prilalix.common.twodimcode.crop.CameraManager;
import com.prilalix.common.twodimcode.decoding.CaptureActivityHandler;
import com.prilalix.data.KeyValueBean;
import com.prilalix.shanghuban.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** 设备管理 from the 更多 tab: the bound terminals, binding one by QR scan, unbinding them all. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static DeviceListActivity openDevices() {
		DeviceListActivity devices = TestSupport.openFromMore(R.id.rl_more_device, DeviceListActivity.class);
		TestSupport.waitForReply();
		return devices;
	}

	private static ListView list(DeviceListActivity devices) {
		return (ListView) devices.findViewById(R.id.device_list);
	}

	/** The camera gives no frames here: a frame whose luma holds the QR code inside the scan box. */
	private static void scanFrame(ScanQRActivity scan, String text) throws Exception {
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Robolectric never creates the preview surface, so every registered callback is told it
		// was created. That is what makes the scanner open the camera and create its
		// CaptureActivityHandler.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		CaptureActivityHandler handler = (CaptureActivityHandler) scan.getHandler();
		assertNotNull("the camera did not open", handler);
		int width = 640;
		int height = 480;
		Rect box = CameraManager.getInstance().getFramingRectInPreview(width, height);
		// The QR side is three quarters of the smaller side of the framing rect for a 640x480
		// preview. For example, a 300x200 box gives 200*3/4 = 150 pixels, which leaves a margin
		// inside the box.
		int side = Math.min(box.width(), box.height()) * 3 / 4;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] luma = new byte[width * height];
		// 0xff is full brightness, so the frame starts all white and only the code's dark modules
		// are set to 0.
		java.util.Arrays.fill(luma, (byte) 0xff);
		// left and top put the code's centre on the box centre. Each dark module (x, y) becomes a
		// 0 byte at row top+y, column left+x of the row-major frame.
		int left = box.centerX() - side / 2;
		int top = box.centerY() - side / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					luma[(top + y) * width + left + x] = 0;
				}
			}
		}
		// The handler receives the frame as if it came from the preview. A successful decode
		// finishes the scanner, which the test then waits for.
		handler.decodeFrame(luma, width, height);
	}

	@Test
	public void bindScannedDeviceShowsActivationCodeAndListGrows() throws Exception {
		DeviceListActivity devices = openDevices();
		// The seed has three bound devices.
		assertEquals(3, list(devices).getAdapter().getCount());
		TestSupport.clickMenu(devices, "绑定设备");
		DeviceBindActivity bind = TestSupport.follow(devices, DeviceBindActivity.class);

		bind.findViewById(R.id.ig_scan_qr).performClick();
		// The scan intent is taken from the queue and used to build ScanQRActivity by hand, so the
		// test controls its lifecycle.
		Intent scanIntent = shadowOf(bind).getNextStartedActivity();
		assertEquals(ScanQRActivity.class.getName(), scanIntent.getComponent().getClassName());
		ActivityController<ScanQRActivity> scanning = Robolectric.buildActivity(ScanQRActivity.class, scanIntent).setup();
		ScanQRActivity scan = scanning.get();
		// a dialog over the scanner pauses and resumes it twice while its preview surface stays
		scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
		scanning.pause().resume().pause().resume();
		// After the pause/resume cycles a handler must exist again, meaning the camera reopened
		// while the surface stayed in place.
		assertNotNull("the camera did not reopen", scan.getHandler());
		scanFrame(scan, "POS20269999");
		TestSupport.waitUntil(() -> scan.isFinishing());
		// The scanner's lifecycle is completed before its result is handed to the bind screen.
		scanning.pause().stop().destroy();
		TestSupport.returnResult(bind, scan);
		assertEquals("POS20269999", ((EditText) bind.findViewById(R.id.et_input_code)).getText().toString());

		bind.findViewById(R.id.btn_get_code).performClick();
		TestSupport.waitForReply();
		// Requesting the code reveals the code row holding an eight-digit activation code.
		assertEquals(View.VISIBLE, bind.findViewById(R.id.rl_code).getVisibility());
		assertTrue(((TextView) bind.findViewById(R.id.tv_code)).getText().toString().matches("\\d{8}"));
		// Leaving the bind screen returns its result to the list. The list reloads and shows the
		// new terminal as the fourth item, keyed by the scanned number.
		bind.onBackPressed();
		TestSupport.returnResult(devices, bind);
		TestSupport.waitForReply();
		assertEquals(4, list(devices).getAdapter().getCount());
		assertEquals("POS20269999", ((KeyValueBean) list(devices).getAdapter().getItem(3)).getKey());
	}

	@Test
	public void unbindingEveryDeviceEmptiesTheList() {
		DeviceListActivity devices = openDevices();
		// left is the number of devices expected after each unbind: 2, 1, 0. Row 0 is opened each
		// time because the previously opened device is gone after the reload.
		for (int left = 2; left >= 0; left--) {
			list(devices).performItemClick(null, 0, 0);
			DeviceBindActivity unbind = TestSupport.follow(devices, DeviceBindActivity.class);
			String deviceNo = ((TextView) unbind.findViewById(R.id.tv_device_no)).getText().toString();
			assertTrue(deviceNo.startsWith("POS2026000"));
			unbind.findViewById(R.id.btn_get_code).performClick();
			TestSupport.waitForReply();
			assertTrue(((TextView) unbind.findViewById(R.id.tv_code)).getText().toString().matches("\\d{8}"));
			unbind.onBackPressed();
			TestSupport.returnResult(devices, unbind);
			TestSupport.waitForReply();
			assertEquals(left, list(devices).getAdapter().getCount());
		}
		// Once no device remains, the unbind-device area is shown.
		assertEquals(View.VISIBLE, devices.findViewById(R.id.ll_unbind_device).getVisibility());
	}
}
