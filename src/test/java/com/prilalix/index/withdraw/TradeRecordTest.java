/*
 * Exercises the trade record list on the home screen: loading the next page by dragging, the
 * filter screen's result, and a row's expedite button. setUp logs in, opens the records tab and
 * waits until the first page of ten rows has loaded. Rows are always counted without the list's
 * footer, which holds the load-more and no-more views. The filter screen is started for a result,
 * so it is built by hand from the recorded intent, and its result is handed back with
 * TestSupport.returnResult.
 */
package com.prilalix.index.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.prilalix.TestSupport;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.webview.WebViewNewActivity;
import com.prilalix.data.AddressBean;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The trade records tab: pages, load-more, the filter screen and the expedite button. */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest {

	private StubServer server;
	private IndexActivity home;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		// This static field would otherwise carry over from an earlier test. The filter test waits
		// for it to become non-null again as its sign that the terminal list has loaded.
		AppConfig.deviceBindings = null;
		home = TestSupport.login();
		home.findViewById(R.id.record_text).performClick();
		// list() is checked first because the list view exists only after the tab's content is
		// shown.
		TestSupport.waitUntil(() -> list() != null && rows() == 10);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ListView list() {
		return (ListView) home.findViewById(R.id.lv_trade_record);
	}

	private int rows() {
		// The adapter count includes footer views, so they are subtracted: ten rows plus one
		// footer give 11 - 1 = 10.
		return list().getAdapter().getCount() - list().getFooterViewsCount();
	}

	private AddressBean row(int position) {
		return (AddressBean) list().getItemAtPosition(position);
	}

	/** A finger drag upwards over the list, as when scrolling it to its end. */
	private static void dragUp(View v) {
		// The gesture starts 10 pixels above the bottom edge, moves up 60 pixels every 10 ms for
		// ten steps (600 pixels in all) and lifts there. The idle then lets the scroll settle and
		// trigger the load.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		assertEquals("TR1001", row(0).getLogGid());
		dragUp(list());
		// The next page adds two rows, making 12. After the last page the not_more view in the
		// footer shows.
		TestSupport.waitUntil(() -> rows() == 12);
		assertEquals("TR1012", row(11).getLogGid());
		assertEquals(View.VISIBLE, list().findViewById(R.id.not_more).getVisibility());
	}

	@Test
	public void filterReturnsTypeTerminalAndDatesAndTheListReloadsWithThem() {
		home.findViewById(R.id.tv_record_filter).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		final TransactionRecordFilter filter = Robolectric.buildActivity(TransactionRecordFilter.class,
				started.intent).setup().get();
		// The filter screen asks the server for the bound terminals, and the grid below is built
		// from them.
		TestSupport.waitUntil(() -> AppConfig.deviceBindings != null);

		// DatePicker months are zero-based, so month 11 appears as month 12 in the button text.
		pickDate(filter, R.id.btn_record_filter_query_time_before, 2026, 11, 10);
		pickDate(filter, R.id.btn_record_filter_query_time_after, 2026, 11, 14);
		assertEquals("2026-12-10", ((Button) filter.findViewById(R.id.btn_record_filter_query_time_before)).getText().toString());

		filter.findViewById(R.id.cb_pos).performClick();
		assertEquals(View.VISIBLE, filter.findViewById(R.id.rl_pos_view).getVisibility());
		GridView grid = (GridView) filter.findViewById(R.id.id_qd_gridview);
		assertEquals(4, grid.getAdapter().getCount()); // 全部 and three terminals
		// Position 1 is the first terminal after 全部. Choosing it finishes the filter immediately,
		// with result code 101 and the type, terminal number and dates as extras.
		grid.performItemClick(null, 1, 1);
		assertTrue(filter.isFinishing());
		Intent result = shadowOf(filter).getResultIntent();
		assertEquals(101, shadowOf(filter).getResultCode());
		assertEquals("POS消费", result.getStringExtra("deviceType"));
		assertEquals("POS20260001", result.getStringExtra("deviceNumber"));
		assertEquals("2026-12-14", result.getStringExtra("timeAfter"));

		TestSupport.returnResult(home, filter);
		// With these filters the server returns a single row.
		TestSupport.waitUntil(() -> rows() == 1);
		assertEquals("TR1001", row(0).getLogGid());
	}

	private static void pickDate(TransactionRecordFilter filter, int button, int year, int month, int day) {
		filter.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate sets the picker, and the positive button then delivers those values to the
		// date-set callback.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void expediteButtonOpensSettlementForItsTrade() {
		// Scrolls to the top so the first rows are among the list's children, since only rows on
		// screen exist as views.
		list().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View firstExpedite = null;
		// Walks the on-screen rows for the first expedite button that is visible, because some
		// rows hide it or do not have it.
		for (int i = 0; i < list().getChildCount() && firstExpedite == null; i++) {
			View button = list().getChildAt(i).findViewById(R.id.tv_expedited_settlement);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				firstExpedite = button;
			}
		}
		firstExpedite.performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewNewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("webUrl").contains("serverCode=expeditedSettlement"));
		assertEquals("{\"logGid\":\"TR1002\"}", web.getStringExtra("params")); // the first trade with expedite on
	}
}
