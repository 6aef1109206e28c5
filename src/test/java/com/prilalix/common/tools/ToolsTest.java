/*
 * Robolectric tests that run the shared tools through the app code that uses them, each against a
 * fresh stub server started before and stopped after every test. They check the login request's
 * device field, that rewriting stored values replaces only the changed one, that login still
 * stores its session over an empty store file, and that a photo uploads on a mobile connection.
 */
package com.prilalix.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.prilalix.TestSupport;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.index.more.SelectTakePictures;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubserver.StubServer;

/** The shared tools as the app uses them: the device id in requests, the secret store, the photo upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {

	private StubServer server;
	/**
	 * The Robolectric application, used both for system services and as the SecurePrefs context.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginRequestCarriesTheWifiAddressOnceWhenThereIsNoDeviceId() throws Exception {
		// The expected value is read from the WifiManager, so the test does not depend on a fixed
		// address.
		String mac = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		JSONObject request = new JSONObject(RequestBuilder.buildLoginRequest(app, TestSupport.PHONE, TestSupport.PASSWORD));
		// getString also fails the test if the IMEI field is missing from the request.
		assertEquals(mac, request.getString("IMEI"));
	}

	@Test
	public void newTicketReplacesTheOldTicketOnly() {
		// stored as login stores them: the code, then the ticket
		SecurePrefs.putString(app, app.getString(R.string.user_code), "M10000001");
		// The same code is written twice with two different tickets; each read must return the
		// latest value of its own key only.
		SecurePrefs.putString(app, app.getString(R.string.user_ticket), "10000");
		SecurePrefs.putString(app, app.getString(R.string.user_code), "M10000001");
		SecurePrefs.putString(app, app.getString(R.string.user_ticket), "20000");
		assertEquals("M10000001", SecurePrefs.getString(app, app.getString(R.string.user_code), ""));
		assertEquals("20000", SecurePrefs.getString(app, app.getString(R.string.user_ticket), ""));
	}

	@Test
	public void loginStoresItsSessionOverAStoreThatNoLongerReads() throws Exception {
		File store = new File(app.getDataDir(), "shared_prefs/conceal");
		store.getParentFile().mkdirs();
		store.createNewFile(); // left empty by a write that never finished
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(TestSupport.PHONE);
		((EditText) login.findViewById(R.id.et_pwd)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// Finishing marks the reply as handled and the session as written.
		TestSupport.waitUntil(login::isFinishing);
		assertEquals("M10000001", SecurePrefs.getString(app, app.getString(R.string.user_code), ""));
		// The ticket comes from the server, so only that it is not empty is checked.
		assertFalse(SecurePrefs.getString(app, app.getString(R.string.user_ticket), "").isEmpty());
	}

	@Test
	public void photoUploadsOverAMobileNetworkWithoutExtraInfo() {
		TestSupport.login();
		// Built the same way as TestSupport.wifi but of mobile type; the type name is set by hand,
		// as the shadow leaves it unset.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		SelectTakePictures screen = Robolectric.buildActivity(SelectTakePictures.class).setup().get();
		// Tapping the first cell of group 0 must start the camera, which shoot checks.
		TestSupport.tapCell(TestSupport.photoGrid(screen, 0), 0);
		TestSupport.shoot(screen, 0xff336699);
		// Fails on timeout if the upload never finishes over the mobile network.
		TestSupport.waitUploaded(TestSupport.photoGrid(screen, 0), 0);
		TestSupport.longPressCell(TestSupport.photoGrid(screen, 0), 0); // the photo store outlives the test
		// Confirming the dialog that the long press opens removes the photo again.
		TestSupport.confirmDialog();
	}
}
