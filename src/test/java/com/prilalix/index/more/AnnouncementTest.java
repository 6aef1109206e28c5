/*
 * Exercises the announcement list reached from the 更多 tab, against a stub server started per test.
 * openAnnouncements opens the list and waits for the first page. Counts and items are read
 * straight from the list adapter, and each refresh, click or menu action is followed by
 * waitForReply before asserting. The tests cover paging by pull-to-refresh, opening one message,
 * and marking all messages read with the server keeping the flags.
 */
package com.prilalix.index.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.prilalix.TestSupport;
import com.prilalix.common.webview.WebViewNewActivity;
import com.prilalix.data.ContactBean;
import com.prilalix.shanghuban.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** 信息公告 from the 更多 tab: pages on pull, reading one, marking all read. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static AnnouncementListActivity openAnnouncements() {
		AnnouncementListActivity list = TestSupport.openFromMore(R.id.rl_more_announcement,
				AnnouncementListActivity.class);
		TestSupport.waitForReply();
		return list;
	}

	private static ContactBean message(AnnouncementListActivity list, int position) {
		// Items come from the adapter as ContactBean, so read flags are checked without inspecting
		// row views.
		return (ContactBean) ((ListView) list.findViewById(R.id.message_list)).getAdapter().getItem(position);
	}

	private static int count(AnnouncementListActivity list) {
		return ((ListView) list.findViewById(R.id.message_list)).getAdapter().getCount();
	}

	@Test
	public void pullLoadsEachPageUpToTheLast() {
		AnnouncementListActivity list = openAnnouncements();
		// Pages arrive ten at a time: 10, then 20, then 25 when the last page holds the remaining
		// five. The 25th item having the expected title shows that later pages are appended after
		// earlier ones.
		assertEquals(10, count(list));
		list.onRefresh();
		TestSupport.waitForReply();
		assertEquals(20, count(list));
		list.onRefresh();
		TestSupport.waitForReply();
		assertEquals(25, count(list));
		assertEquals("结算时间调整", message(list, 24).getTitle());
		// A fourth pull finds nothing more: the no-more toast is already showing when onRefresh
		// returns, and the count stays at 25.
		list.onRefresh();
		assertEquals("没有新的信息公告", ShadowToast.getTextOfLatestToast());
		assertEquals(25, count(list));
	}

	@Test
	public void openingAMessageMarksItReadAndShowsItsPage() {
		AnnouncementListActivity list = openAnnouncements();
		assertEquals("0", message(list, 0).getReadFlag());
		((ListView) list.findViewById(R.id.message_list)).performItemClick(null, 0, 0);
		WebViewNewActivity page = TestSupport.follow(list, WebViewNewActivity.class);
		TestSupport.waitForReply();
		assertEquals("1", message(list, 0).getReadFlag());
		assertEquals("0", message(list, 1).getReadFlag());
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://merchant.example/qdbclient/merchant/doService?space=notice"));
		// The page URL carries the message id MSG025 as URL-encoded JSON in params, tying the
		// first row to that message.
		assertTrue(url, url.endsWith("params=%7B%22logGid%22%3A%22MSG025%22%7D"));
	}

	@Test
	public void markAllReadMarksEveryMessageAndTheServerKeepsIt() {
		AnnouncementListActivity list = openAnnouncements();
		TestSupport.clickMenu(list, "全部标记为已读");
		TestSupport.waitForReply();
		for (int i = 0; i < count(list); i++) {
			assertEquals("1", message(list, i).getReadFlag());
		}
		// A second list opened from 更多 reloads from the server, so the flag read there shows the
		// mark-all was stored by the server and not only in the first list's adapter.
		AnnouncementListActivity again = TestSupport.openFromMore(R.id.rl_more_announcement,
				AnnouncementListActivity.class);
		TestSupport.waitForReply();
		assertEquals("1", message(again, 0).getReadFlag());
	}
}
