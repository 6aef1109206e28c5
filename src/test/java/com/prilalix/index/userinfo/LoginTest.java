/*
 * Drives the login screen and the screens it leads to under Robolectric, against a local
 * StubServer that is started for each test and stopped after it, so every test begins from the
 * server's seed accounts. Each test builds its activity directly, types into fields through type
 * and taps with performClick. Replies arrive asynchronously, so the test then polls with
 * TestSupport.waitUntil. Moves to another screen are checked by passing the current activity and
 * the expected class to TestSupport.follow. Local field checks report through the latest toast,
 * and server answers report through the latest alert dialog.
 */
package com.prilalix.index.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.prilalix.TestSupport;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.more.SettingChangePasswdActivity;
import com.prilalix.index.userinfo.login.ui.ForgetPWDGetVcodeActivity;
import com.prilalix.index.userinfo.login.ui.ForgetUpdatePWDActivity;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Login with its answers (0000, 0001, 0007, 0008), its field checks and toggle, and password recovery. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * A fresh instance is created per test, and the recovery test also queries it for the SMS code
	 * it issued.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Sets the text directly instead of sending key events, so any text watchers on the field
	 * still run.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills both fields, taps 登录 and waits for the alert the reply opens. */
	private static AlertDialog submitForAlert(LoginActivity login, String phone, String pwd) {
		// Remembers the alert already showing, so the wait below ignores a dialog left over from
		// an earlier submission in the same test.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(R.id.btn_login).performClick();
		// ProgressDialog is itself an AlertDialog and can appear while the request is in flight.
		// Waiting for a new dialog that is not a progress dialog therefore yields the reply's
		// alert.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		// The shadow keeps the message the dialog was given, which the real AlertDialog does not
		// expose.
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void seedAccountLogsInAndStoresItsSession() {
		// The stored user code, ticket and phone are read back from SecurePrefs with empty
		// defaults, so a missing entry fails the check instead of throwing.
		IndexActivity home = TestSupport.login();
		assertEquals("M10000001", SecurePrefs.getString(home, home.getString(R.string.user_code), ""));
		assertFalse(SecurePrefs.getString(home, home.getString(R.string.user_ticket), "").isEmpty());
		assertEquals(TestSupport.PHONE, SecurePrefs.getString(home, home.getString(R.string.phone_no), ""));
		// the next login shows the account masked and still sends the real one
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String shown = ((EditText) again.findViewById(R.id.et_phone)).getText().toString();
		assertFalse(shown.equals(TestSupport.PHONE));
		// Only the password is typed and the phone field keeps its prefilled text, so reaching
		// IndexActivity shows the login used the stored account.
		type(again, R.id.et_pwd, TestSupport.PASSWORD);
		again.findViewById(R.id.btn_login).performClick();
		TestSupport.waitUntil(() -> again.isFinishing());
		TestSupport.follow(again, IndexActivity.class);
	}

	@Test
	public void emptyFieldIsRefusedWithoutAsking() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, TestSupport.PHONE);
		type(login, R.id.et_pwd, TestSupport.PASSWORD);
		// The button is confirmed enabled with both fields filled before one of them is cleared.
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		type(login, R.id.et_pwd, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请勿输入空的密码", ShadowToast.getTextOfLatestToast());
		// Both fields are now blank, yet the toast names the account, so the account is checked
		// before the password. A lone space also counts as blank.
		type(login, R.id.et_phone, " ");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请勿输入空的账号", ShadowToast.getTextOfLatestToast());
		// Draining the main looper gives any queued request or dialog the chance to appear. None
		// may appear, because validation stopped the login on the device.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsServerMessageThenTooManyOffersRecovery() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first wrong password reports two tries left, so the third wrong password in a row
		// produces the lock answer.
		assertEquals("账号或密码错误，还可尝试2次", message(submitForAlert(login, TestSupport.PHONE, "wrong1")));
		submitForAlert(login, TestSupport.PHONE, "wrong2");
		// 0008: the server's message, and 找回密码 opens the recovery screen
		AlertDialog locked = submitForAlert(login, TestSupport.PHONE, "wrong3");
		assertEquals("密码错误次数过多，请找回密码", message(locked));
		// Idling after the negative-button click lets the dialog's handler start the activity
		// before follow looks for it.
		locked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.follow(login, ForgetPWDGetVcodeActivity.class);
	}

	@Test
	public void firstLoginMustChangePasswordThenLogsInWithTheNewOne() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, "13900139000");
		type(login, R.id.et_pwd, "init888");
		login.findViewById(R.id.btn_login).performClick();
		// For this account the tap starts another screen instead of finishing, so the wait polls
		// for any started activity.
		TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		SettingChangePasswdActivity change = TestSupport.follow(login, SettingChangePasswdActivity.class);
		type(change, R.id.et_old_pwd, "init888");
		type(change, R.id.et_new_pwd, "new888");
		type(change, R.id.et_new_pwd_again, "new888");
		change.findViewById(R.id.btn_confirm_pwd_change).performClick();
		TestSupport.waitUntil(() -> change.isFinishing());
		// The toast is read only after the screen finishes, because the success toast comes with
		// the reply.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// After a successful change the user returns to login, where the new password must now
		// work.
		LoginActivity relogin = TestSupport.follow(change, LoginActivity.class);
		type(relogin, R.id.et_phone, "13900139000");
		type(relogin, R.id.et_pwd, "new888");
		relogin.findViewById(R.id.btn_login).performClick();
		TestSupport.waitUntil(() -> relogin.isFinishing());
		TestSupport.follow(relogin, IndexActivity.class);
	}

	@Test
	public void passwordToggleShowsAndHidesThePassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText pwd = (EditText) login.findViewById(R.id.et_pwd);
		// The toggle switches the field between password masking and plain text, and a second
		// click must bring the masking back.
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.show_pw_toggleButton).performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.show_pw_toggleButton).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeAndTheNewOneLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_pwd).performClick();
		ForgetPWDGetVcodeActivity step1 = TestSupport.follow(login, ForgetPWDGetVcodeActivity.class);
		type(step1, R.id.et_phone, TestSupport.PHONE);
		step1.findViewById(R.id.tv_get_vc).performClick();
		// Polls the server's record of codes sent to the number for the 找回密码 purpose, because the
		// send request runs asynchronously.
		TestSupport.waitUntil(() -> server.smsCode(TestSupport.PHONE, "找回密码") != null);
		String code = server.smsCode(TestSupport.PHONE, "找回密码");
		type(step1, R.id.et_vc, code);
		step1.findViewById(R.id.btn_next).performClick();
		TestSupport.waitUntil(() -> step1.isFinishing());

		ForgetUpdatePWDActivity step2 = TestSupport.follow(step1, ForgetUpdatePWDActivity.class);
		type(step2, R.id.et_new_pwd, "reset99");
		type(step2, R.id.et_new_pwd_again, "reset98");
		step2.findViewById(R.id.btn_next).performClick();
		// Mismatched entries are refused before any request is made, so the toast is read straight
		// after the click without waiting.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.et_new_pwd_again, "reset99");
		step2.findViewById(R.id.btn_next).performClick();
		TestSupport.waitUntil(() -> step2.isFinishing());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

		// back on login: the old password is refused, the new one logs in
		assertTrue(message(submitForAlert(login, TestSupport.PHONE, TestSupport.PASSWORD)).startsWith("账号或密码错误"));
		// submitForAlert left the account typed in, so only the password needs replacing for the
		// successful try.
		type(login, R.id.et_pwd, "reset99");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitUntil(() -> login.isFinishing());
		TestSupport.follow(login, IndexActivity.class);
	}
}
