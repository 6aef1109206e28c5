/*
 * Drives the logged-in home screen through Robolectric against a stub server that is started fresh
 * for every test and stopped after it. Each test logs in through home(), which blocks until the
 * dashboard total appears, and then taps views, grid entries or dialog buttons. It then checks the
 * screens those taps start, the text shown and what was written to SecurePrefs. The tap helpers
 * call TestSupport.pauseTaps first, and plain view taps idle the main looper so that posted work
 * runs before the asserts. Tests that build further IndexActivity instances drain the queue of
 * started intents first, so the next intent they read belongs to the new instance.
 */
package com.prilalix.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;

import com.prilalix.TestSupport;
import com.prilalix.common.tools.CustomDialog;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.common.webview.WebViewNewActivity;
import com.prilalix.common.webview.nanjing.NanJingWebViewActivity;
import com.prilalix.common.webview.nanjing.NanjingWaterBorrowedActivity;
import com.prilalix.index.more.AnnuncementDetail;
import com.prilalix.index.more.TaskCenterList;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.index.swipe.InpuntAmountSyncreticActivity;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

/** The home tab: tabs, the dashboard from the main refresh, its entries, the authorization prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when the test fails, so a failed test still stops its server
		// before the next test starts one.
		server.stop();
	}

	/** Logs in and waits for the dashboard. */
	private static IndexActivity home() {
		final IndexActivity home = TestSupport.login();
		// 1280.50 is the seeded dashboard figure; once it is on screen the main refresh reply has
		// been applied, and every test relies on that.
		TestSupport.waitUntil(() -> TestSupport.screenText(home).contains("1280.50"));
		return home;
	}


	private static void tap(View v) {
		// performClick runs the listener synchronously. Idling the main looper afterwards runs
		// whatever the listener posted, such as fragment changes or started screens, before the
		// caller asserts.
		TestSupport.pauseTaps();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapGrid(IndexActivity home, int position) {
		TestSupport.pauseTaps();
		// performItemClick needs the laid-out child view at that position and gets the position
		// twice, as position and as id. No looper idle follows, so callers wait for the started
		// screen themselves, as the first two grid entries do.
		GridView grid = (GridView) home.findViewById(R.id.id_gridview);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static String loadedUrl(Activity a) {
		// The WebView never really loads a page; the shadow records the last URL it was asked to
		// load.
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static void drainStarted(Activity a) {
		// The loop does all its work in its condition, emptying the queue so a later
		// getNextStartedActivity only sees intents started after this call.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private static Button button(Activity a, String text) {
		ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		// The search covers the activity's whole decor view. The first match is cast to Button, so
		// the label must exist and belong to a Button, or get(0) or the cast throws.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	@Test
	public void dashboardShowsMainRefreshStoresStoreInfoAndOpensNotice() {
		IndexActivity home = home();
		String screen = TestSupport.screenText(home);
		// The whole screen text is the failure message, so a mismatch prints everything shown. The
		// expected rows use the same ' | ' separators that screenText returns between neighbouring
		// texts.
		assertTrue(screen, screen.contains("1636.70 | 待结算（元） | 356.20"));
		assertTrue(screen, screen.contains("财富值 | 88 | 红包 | 2"));
		assertTrue(screen, screen.contains("费率优惠活动  >>"));
		assertTrue(screen, screen.contains("2 | 任务中心"));
		// Store name and address are kept under keys prefixed with the user code M10000001, so
		// they are stored per merchant.
		assertEquals("张三便利店", SecurePrefs.getString(home, "M10000001storeName", ""));
		assertEquals("上海市浦东新区世纪大道100号1楼", SecurePrefs.getString(home, "M10000001storeSite", ""));

		tap(home.findViewById(R.id.tv_advert_notice));
		AnnuncementDetail detail = TestSupport.follow(home, AnnuncementDetail.class);
		assertTrue(TestSupport.screenText(detail).contains("第25条公告：费率优惠活动，详情请咨询客服。"));
	}

	@Test
	public void tabsSwitchKeepTheirStateAndBackTwiceExits() {
		IndexActivity home = home();
		// The same fragment instance is checked hidden after switching away and visible again
		// after switching back, so the home tab keeps its state instead of being recreated.
		Fragment first = home.getSupportFragmentManager().findFragmentById(R.id.id_fragment_0);
		tap(home.findViewById(R.id.ll_receipt_view));
		assertTrue(first.isHidden());
		tap(home.findViewById(R.id.more_text));
		assertTrue(TestSupport.screenText(home).contains("关于"));
		tap(home.findViewById(R.id.app_center_text));
		assertFalse(first.isHidden());
		assertTrue(TestSupport.screenText(home).contains("1280.50"));
		assertFalse(TestSupport.screenText(home).contains("关于"));

		// The first back press only shows the exit toast and leaves the activity running; the
		// second finishes it.
		home.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void eachGridEntryAndTileOpensItsScreen() {
		IndexActivity home = home();
		tapGrid(home, 0);
		// The entry's screen can start later than the click, so the test polls with
		// peekNextStartedActivity, which leaves the intent queued for follow to pick up.
		TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity().getComponent().getClassName()
				.equals(InpuntAmountActivity.class.getName()));
		InpuntAmountActivity scan = TestSupport.follow(home, InpuntAmountActivity.class);
		// supported_mode_list carries the payment modes for the entry. Entry 0 must include 微信 and
		// 京东 but not QQ钱包, and entry 1 must include QQ钱包 but not 京东.
		String modes = scan.getIntent().getStringExtra("supported_mode_list");
		assertTrue(modes, modes.contains("微信") && modes.contains("京东") && !modes.contains("QQ钱包"));

		tapGrid(home, 1);
		TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity().getComponent().getClassName()
				.equals(InpuntAmountSyncreticActivity.class.getName()));
		InpuntAmountSyncreticActivity code = TestSupport.follow(home, InpuntAmountSyncreticActivity.class);
		modes = code.getIntent().getStringExtra("supported_mode_list");
		assertTrue(modes, modes.contains("QQ钱包") && !modes.contains("京东"));

		tapGrid(home, 2);
		// Entries 2 and 5 open the same web activity, so the whole loaded URL, which ends in the
		// user code, tells them apart.
		assertEquals("https://fund.payservice.example/PAFundServer/t_enter.do?source=fpos&userID=M10000001",
				loadedUrl(TestSupport.follow(home, NanJingWebViewActivity.class)));
		tapGrid(home, 3);
		assertTrue(loadedUrl(TestSupport.follow(home, NanjingWaterBorrowedActivity.class))
				.endsWith("M10000001&channel=1"));
		tapGrid(home, 4);
		TestSupport.follow(home, TaskCenterList.class);
		tapGrid(home, 5);
		assertEquals("https://insurance.payservice.example/insurance/qdbmerchant.do?source=shb&userID=M10000001",
				loadedUrl(TestSupport.follow(home, NanJingWebViewActivity.class)));

		// the 财富值 and 红包 tiles open their pages; 财富值 hands over the stored points
		tap(home.findViewById(R.id.ll_wealth_view));
		String wealth = loadedUrl(TestSupport.follow(home, WebViewNewActivity.class));
		// The points travel as URL-encoded JSON: %22point%22%3A%2288%22 is "point":"88", matching
		// the 88 on the dashboard.
		assertTrue(wealth, wealth.contains("serverCode=scoreDetaile") && wealth.contains("%22point%22%3A%2288%22"));
		tap(home.findViewById(R.id.ll_userinfo_red_packet_view));
		assertTrue(loadedUrl(TestSupport.follow(home, WebViewNewActivity.class)).contains("serverCode=redEnvelopes"));
	}

	@Test
	public void authorizationPromptShowsUntilAccepted() {
		IndexActivity home = home();
		// The authorization prompt is a CustomDialog activity started by the home screen. After 取消
		// it closes, and a new home activity shows it again.
		CustomDialog prompt = TestSupport.follow(home, CustomDialog.class);
		button(prompt, "取消").performClick();
		assertTrue(prompt.isFinishing());

		// setup() runs create, start and resume on a second home activity, which is where the
		// prompt is started again.
		IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
		prompt = TestSupport.follow(again, CustomDialog.class);
		button(prompt, "同意授权").performClick();
		assertTrue(prompt.isFinishing());

		// Earlier started intents are cleared first, so the next intent read after the third home
		// activity comes from that activity. Either no intent or a non-dialog screen counts as no
		// prompt once 同意授权 was chosen.
		drainStarted(again);
		IndexActivity later = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Intent next = shadowOf(later).getNextStartedActivity();
		assertTrue(next == null || !CustomDialog.class.getName().equals(next.getComponent().getClassName()));
	}

	@Test
	public void expiredSessionReplyLogsOut() {
		IndexActivity home = home();
		// Overwriting the stored ticket makes the next main refresh come back as an expired
		// session.
		SecurePrefs.putString(home, home.getString(R.string.user_ticket), "expired");
		drainStarted(home);
		// The new home activity sends its refresh with the stale ticket. The reply must finish
		// both it and the older home, show the toast, clear the user code and start LoginActivity.
		IndexActivity stale = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TestSupport.waitUntil(() -> stale.isFinishing());
		assertTrue(home.isFinishing());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", SecurePrefs.getString(home, home.getString(R.string.user_code), ""));
		TestSupport.follow(stale, LoginActivity.class);
	}

	@Test
	public void refreshWithNoStoreShowsTotalsAndBringsBackTheFrozenRow() throws Exception {
		IndexActivity home = home(); // the seed reports no frozen money
		assertEquals(View.GONE, home.findViewById(R.id.ll_frozen).getVisibility());
		IndexFragment tab = (IndexFragment) home.getSupportFragmentManager().findFragmentById(R.id.id_fragment_0);
		// a later refresh: money frozen since, and no store yet
		tab.handleMainData(new JSONObject("{\"totalMoney\":\"1648.70\",\"frozenMoney\":\"12.00\",\"taskNum\":\"2\",\"resultList1\":[]}"));
		assertTrue(TestSupport.screenText(home).contains("1648.70"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_frozen).getVisibility());
	}
}
