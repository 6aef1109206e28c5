/*
 * Checks the 更多 tab of the logged-in home screen against a stub server started for each test.
 * more() logs in and switches to the tab, and open() clicks a row by id and follows to the screen
 * that row starts. The tests cover each row's target, the version on About, and a logout that
 * clears the stored session and returns to login.
 */
package com.prilalix.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.prilalix.TestSupport;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.more.AccountDetail;
import com.prilalix.index.more.AnnouncementListActivity;
import com.prilalix.index.more.DeviceListActivity;
import com.prilalix.index.more.SettingAccountAndSecurity;
import com.prilalix.index.more.TaskCenterList;
import com.prilalix.index.more.bankcard.BankCardManagement;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.index.userinfo.ui.SettingsAbout;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The 更多 tab: its entries, About and logout. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in and opens the 更多 tab. */
	private static IndexActivity more() {
		IndexActivity home = TestSupport.login();
		// The tab switch is a plain click followed by a main-looper idle, so the tab's rows exist
		// before any row id is looked up.
		home.findViewById(R.id.more_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static <T extends Activity> T open(IndexActivity home, int row, Class<T> screen) {
		// The row is clicked without a looper idle. TestSupport.follow then has to find a started
		// screen of the given class, so each row must start a screen of that class.
		home.findViewById(row).performClick();
		return TestSupport.follow(home, screen);
	}

	@Test
	public void eachEntryOpensItsScreen() {
		IndexActivity home = more();
		open(home, R.id.rl_more_account_detail, AccountDetail.class);
		open(home, R.id.rl_more_bank_card, BankCardManagement.class);
		open(home, R.id.rl_more_device, DeviceListActivity.class);
		open(home, R.id.rl_more_announcement, AnnouncementListActivity.class);
		open(home, R.id.rl_more_task, TaskCenterList.class);
		open(home, R.id.rl_more_setting, SettingAccountAndSecurity.class);
		// the share row: index/userinfo/share/ShareTest
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		IndexActivity home = more();
		SettingsAbout about = open(home, R.id.rl_more_about, SettingsAbout.class);
		// The expected text is "v" plus the installed package's versionName, so the check holds
		// for whatever version the build carries.
		String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
		assertTrue(TestSupport.screenText(about).contains("v" + version));
	}

	@Test
	public void logoutClearsTheSessionAndReturnsToLogin() {
		IndexActivity home = more();
		// Logout must finish the home activity as well as open login. Both user code and ticket
		// must then read back empty; the default passed is also empty, so a removed key passes
		// too.
		open(home, R.id.btn_more_logout, LoginActivity.class);
		assertTrue(home.isFinishing());
		assertEquals("", SecurePrefs.getString(home, home.getString(R.string.user_code), ""));
		assertEquals("", SecurePrefs.getString(home, home.getString(R.string.user_ticket), ""));
	}
}
