/*
 * Tests the settings screen from the 更多 tab. It covers changing the password and the phone number,
 * both of which end in a logout and a fresh login with the new credentials, and how those screens
 * behave offline. It also covers the version check and the APK download. Each test gets its own
 * stub server; tests needing a different newest version restart it with an edited copy of the seed
 * through restartServerWithUpdate. Screens are reached through openSettings or built directly with
 * Robolectric. Results are read from toasts, SecurePrefs, the latest AlertDialog, and the
 * activities and services started.
 */
package com.prilalix.index.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.prilalix.TestSupport;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;
import com.prilalix.xqd.common.download.DownloadServiceAPK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import stubserver.StubServer;

/** 设置 from the 更多 tab: change password, change phone, the manual update check and download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static SettingAccountAndSecurity openSettings() {
		return TestSupport.openFromMore(R.id.rl_more_setting, SettingAccountAndSecurity.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in on the login screen that the logout opened. */
	private static IndexActivity loginAgain(Activity from, String phone, String password) {
		// loginAgain picks up the login screen the logout started and fills in phone and password.
		// It then waits for that screen to finish and returns the home screen it started.
		final LoginActivity login = TestSupport.follow(from, LoginActivity.class);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitUntil(() -> login.isFinishing());
		return TestSupport.follow(login, IndexActivity.class);
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active NetworkInfo, ConnectivityManager reports no connection to the app.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A server whose newest version and update type are these. */
	private void restartServerWithUpdate(String version, String updateType) throws Exception {
		// The running server is stopped first so the new one starts from the edited seed.
		server.stop();
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/stubserver/seed.json").toPath()),
				StandardCharsets.UTF_8));
		// Only update.version and update.updateType change; the rest of the seed file is kept. The
		// result is written to a temp file that is deleted when the JVM exits.
		seed.getJSONObject("update").put("version", version).put("updateType", updateType);
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		// The shanghuban.seed property points startServer at the edited file only while it starts.
		// It is cleared in finally, so servers started by other tests read the default seed again.
		System.setProperty("shanghuban.seed", file.getPath());
		try {
			server = TestSupport.startServer();
		} finally {
			System.clearProperty("shanghuban.seed");
		}
	}

	/** Taps 版本更新 and returns the dialog the reply opened. */
	private static AlertDialog checkUpdate(SettingAccountAndSecurity settings) {
		settings.findViewById(R.id.rl_setting_update).performClick();
		// The update dialog is opened by the reply, so the wait must come first. The latest
		// AlertDialog is null if no dialog was shown.
		TestSupport.waitForReply();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The install request among the screens started so far, if any. */
	private static Intent installIntent() {
		// Drains the application's queue of started activities and returns the first ACTION_VIEW
		// intent, dropping any others. Because the queue is consumed, a second call only sees
		// intents started after the first call.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without this idle the button's listener has not run yet when the caller's next assert
		// executes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changePasswordChecksInputThenLogsOutAndNewPasswordLogsIn() {
		SettingAccountAndSecurity settings = openSettings();
		settings.findViewById(R.id.rl_setting_change_passwd).performClick();
		SettingChangePasswdActivity change = TestSupport.follow(settings, SettingChangePasswdActivity.class);
		// Validation runs in this order: empty fields, then a new password shorter than 6
		// characters (new12 has 5), then two new entries that differ. These toasts are asserted
		// with no wait, so they appear before any request.
		change.findViewById(R.id.btn_confirm_pwd_change).performClick();
		assertEquals("请勿输入空值", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_old_pwd, TestSupport.PASSWORD);
		type(change, R.id.et_new_pwd, "new12");
		type(change, R.id.et_new_pwd_again, "new12");
		change.findViewById(R.id.btn_confirm_pwd_change).performClick();
		assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_new_pwd, "new123");
		type(change, R.id.et_new_pwd_again, "new124");
		change.findViewById(R.id.btn_confirm_pwd_change).performClick();
		assertEquals("2次新密码输入不一致", ShadowToast.getTextOfLatestToast());

		type(change, R.id.et_new_pwd_again, "new123");
		// Only a valid change goes to the server. On success the toast shows, settings finishes
		// and the stored ticket is cleared, and the new password must then work on the login
		// screen the logout opened.
		change.findViewById(R.id.btn_confirm_pwd_change).performClick();
		TestSupport.waitForReply();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		assertEquals("", SecurePrefs.getString(app(), app().getString(R.string.user_ticket), ""));
		loginAgain(change, TestSupport.PHONE, "new123");
	}

	@Test
	public void changePhoneChecksIdentitySendsCodeThenLogsOutAndNewPhoneLogsIn() {
		SettingAccountAndSecurity settings = openSettings();
		settings.findViewById(R.id.rl_setting_change_phone).performClick();
		SettingChangePhoneActivity check = TestSupport.follow(settings, SettingChangePhoneActivity.class);
		type(check, R.id.et_id_card, "110101199001019999");
		type(check, R.id.et_login_password, TestSupport.PASSWORD);
		// The ID number is checked by the server, so the rejection toast appears only after the
		// reply.
		check.findViewById(R.id.btn_next).performClick();
		TestSupport.waitForReply();
		assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
		type(check, R.id.et_id_card, "110101199001011234");
		check.findViewById(R.id.btn_next).performClick();
		TestSupport.waitForReply();

		SettingChangeNewPhoneActivity newPhone = TestSupport.follow(check, SettingChangeNewPhoneActivity.class);
		type(newPhone, R.id.et_phone, "13700137000");
		newPhone.findViewById(R.id.tv_get_vc).performClick();
		// the code's reply starts the countdown; a reply still on its way would close the confirm's dialog
		TestSupport.waitUntil(() -> !newPhone.findViewById(R.id.tv_get_vc).isClickable());
		// server.smsCode returns the code the stub issued for this phone and purpose, so no fixed
		// code is assumed.
		type(newPhone, R.id.et_vc, server.smsCode("13700137000", "ChangePhoneNO"));
		newPhone.findViewById(R.id.btn_confirm).performClick();
		TestSupport.waitForReply();
		// After the change, settings finishes and the new number is stored under account. The old
		// password must then log in with the new phone.
		assertTrue(settings.isFinishing());
		assertEquals("13700137000", SecurePrefs.getString(app(), "account", ""));
		loginAgain(newPhone, "13700137000", TestSupport.PASSWORD);
	}

	@Test
	public void offlineChangeScreensShowToastWithoutStuckProgressDialog() {
		// Login happens while online; the network is removed only afterwards.
		TestSupport.login();
		offline();
		SettingChangePasswdActivity pwd = Robolectric.buildActivity(SettingChangePasswdActivity.class).setup().get();
		type(pwd, R.id.et_old_pwd, TestSupport.PASSWORD);
		type(pwd, R.id.et_new_pwd, "new123");
		type(pwd, R.id.et_new_pwd_again, "new123");
		pwd.findViewById(R.id.btn_confirm_pwd_change).performClick();
		assertEquals("网络不通畅，请检测您的网络设置", ShadowToast.getTextOfLatestToast());
		// DialogUtils.progressDialog is a static field read directly. Null means no progress
		// dialog was left open after the offline toast.
		assertNull(DialogUtils.progressDialog);

		SettingChangePhoneActivity phone = Robolectric.buildActivity(SettingChangePhoneActivity.class).setup().get();
		// The phone check is clicked with empty fields; the only check is that no progress dialog
		// is held.
		phone.findViewById(R.id.btn_next).performClick();
		assertNull(DialogUtils.progressDialog);

		SettingChangeNewPhoneActivity newPhone = Robolectric.buildActivity(SettingChangeNewPhoneActivity.class).setup().get();
		type(newPhone, R.id.et_phone, "13700137000");
		type(newPhone, R.id.et_vc, "123456");
		newPhone.findViewById(R.id.btn_confirm).performClick();
		assertNull(DialogUtils.progressDialog);
	}

	@Test
	public void updateShowsVersionAndSizeThenDownloadsChecksMd5AndAsksToInstall() throws Exception {
		TestSupport.wifi();
		SettingAccountAndSecurity settings = openSettings();
		AlertDialog dialog = checkUpdate(settings);
		// The dialog text is gathered from its whole decor view. 0.24M is 250000 bytes / 1024 /
		// 1024 ≈ 0.238, rounded to two places, which matches the file length checked below.
		String shown = TestSupport.viewText(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains("最新版本号：9.9.0"));
		assertTrue(shown, shown.contains("软件大小：0.24M"));
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		// The positive button only starts DownloadServiceAPK. The test builds the service from
		// that start intent and calls startCommand itself.
		Intent start = shadowOf(settings).getNextStartedService();
		assertEquals(DownloadServiceAPK.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(DownloadServiceAPK.class, start).create().startCommand(0, 1);
		final Intent[] install = new Intent[1];
		// The array lets the lambda keep the found intent. installIntent drains the queue, so the
		// intent has to be saved on the first hit.
		TestSupport.waitUntil(() -> (install[0] = installIntent()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(start.getStringExtra("downloadApkSrcPath"));
		assertEquals("file://" + apk.getPath(), install[0].getDataString());
		assertEquals(250000, apk.length());
		StringBuilder md5 = new StringBuilder();
		// The downloaded bytes are hashed and written as lowercase two-digit hex. b & 0xff turns a
		// negative byte such as -1 into 255, so it prints as ff. The result must equal md5_shell
		// from the start intent.
		for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))) {
			md5.append(String.format("%02x", b & 0xff));
		}
		assertEquals(start.getStringExtra("md5_shell"), md5.toString());
	}

	@Test
	public void downloadWithWrongMd5DoesNotAskToInstall() throws Exception {
		TestSupport.wifi();
		SettingAccountAndSecurity settings = openSettings();
		press(checkUpdate(settings), DialogInterface.BUTTON_POSITIVE);
		Intent start = shadowOf(settings).getNextStartedService();
		// The expected checksum in the intent is replaced before the service is built, so the
		// downloaded file cannot match it.
		start.putExtra("md5_shell", "00000000000000000000000000000000");
		DownloadServiceAPK service = Robolectric.buildService(DownloadServiceAPK.class, start).create()
				.startCommand(0, 1).get();
		// The service stops itself after the mismatch, and no install request is started.
		TestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
		assertNull(installIntent());
	}

	@Test
	public void declinedForcedUpdateClosesSettings() throws Exception {
		// A newer version with updateType 2 is the forced case in this test; declining it must
		// close settings, not just the dialog.
		restartServerWithUpdate("9.9.0", "2");
		SettingAccountAndSecurity settings = openSettings();
		AlertDialog dialog = checkUpdate(settings);
		assertNotNull(dialog);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void noNewerVersionShowsToast() throws Exception {
		// With 1.0 as the newest version on offer, the check ends in the already-latest toast.
		restartServerWithUpdate("1.0", "1");
		SettingAccountAndSecurity settings = openSettings();
		settings.findViewById(R.id.rl_setting_update).performClick();
		TestSupport.waitForReply();
		assertEquals("您当前已经是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
