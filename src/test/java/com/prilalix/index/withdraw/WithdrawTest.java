/*
 * Walks the withdrawal flow from the home screen against the local StubServer: opening the
 * withdraw screen, choosing or adding a card from its popup list, passing the SMS verify screen,
 * and seeing the new balance and the new record. Screens started for a result are built by hand
 * from the recorded intent, and their result is handed back with TestSupport.returnResult.
 * openWithdraw is the shared entry point. It waits until automaticWithdrawal is set, which shows
 * the screen's info reply has arrived, before any test reads the screen. The switch tests check
 * the toasts that each server reply brings.
 */
package com.prilalix.index.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prilalix.TestSupport;
import com.prilalix.data.AddressBean;
import com.prilalix.index.more.bankcard.AddBankCardActivity;
import com.prilalix.index.more.bankcard.BankcardAddSuccesActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** 提现 from home, the card list, auto-arrival and the automatic-withdraw switch. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Home's 提现 opens the withdraw screen and waits for its info reply. */
	private static WithdrawActivity openWithdraw(IndexActivity home) {
		// The balance on home shows that its data has loaded. The one-second idle runs any delayed
		// main-looper work, and clearing the start queue means follow sees only the withdraw
		// screen.
		TestSupport.waitUntil(() -> TestSupport.screenText(home).contains("1280.50"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(home).clearNextStartedActivities();
		TestSupport.pauseTaps();
		home.findViewById(R.id.ll_withdraw_view).performClick();
		final WithdrawActivity withdraw = TestSupport.follow(home, WithdrawActivity.class);
		// automaticWithdrawal is filled from the info reply, so a non-null value means the screen
		// has its data.
		TestSupport.waitUntil(() -> withdraw.automaticWithdrawal != null);
		return withdraw;
	}

	/** The rows of the card list popup that the card row opened. */
	private static ViewGroup openCardList(WithdrawActivity withdraw) {
		withdraw.findViewById(R.id.rl_withdraw_card).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the popup also shows recordTransparentLayout behind it, and choosing a card
		// hides that layer again.
		assertEquals(View.VISIBLE, withdraw.recordTransparentLayout.getVisibility());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The returned container has one child per card plus a final add row.
		return (ViewGroup) popup.getContentView().findViewById(R.id.ll_list_select);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void withdrawToChosenCardAfterSmsCodeLowersBalanceAndShowsInRecords() {
		IndexActivity home = TestSupport.login();
		final WithdrawActivity withdraw = openWithdraw(home);
		assertEquals("1280.50", text(withdraw, R.id.tv_withdraw_balance));
		assertEquals("提现资金预计1个工作日内到账", text(withdraw, R.id.tv_withdraw_prompt));
		assertEquals("中国工商银行", text(withdraw, R.id.tv_withdraw_bank_name));

		ViewGroup rows = openCardList(withdraw);
		assertEquals(3, rows.getChildCount()); // two cards and the add row
		// Child 1 is the second card. Choosing it changes the shown bank and card tail once the
		// reply arrives.
		rows.getChildAt(1).performClick();
		TestSupport.waitUntil(() -> "中国建设银行".equals(text(withdraw, R.id.tv_withdraw_bank_name)));
		assertEquals("尾号0123", text(withdraw, R.id.tv_withdraw_card_no));
		assertEquals(View.INVISIBLE, withdraw.recordTransparentLayout.getVisibility());

		((EditText) withdraw.findViewById(R.id.et_withdraw_amount)).setText("100");
		// Clears earlier starts so the next started activity is the verify screen.
		shadowOf(withdraw).clearNextStartedActivities();
		withdraw.findViewById(R.id.btn_withdraw).performClick();
		ShadowActivity.IntentForResult verifyIntent = shadowOf(withdraw).getNextStartedActivityForResult();
		assertEquals("action_withdraw", verifyIntent.intent.getStringExtra("action_flag"));
		final VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, verifyIntent.intent)
				.setup().get();
		// The verify screen sends its code during setup, so the server already holds the code
		// without any wait.
		String code = server.smsCode(TestSupport.PHONE, "提现");
		assertNotNull("the stand-in sent no withdraw code", code);
		verify.codeInput.setText(code);
		verify.findViewById(R.id.btn_next).performClick();
		TestSupport.waitUntil(() -> verify.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		// Returning RESULT_OK makes the withdraw screen submit the withdrawal, after which it
		// finishes and opens the success screen.
		TestSupport.returnResult(withdraw, verify);

		TestSupport.waitUntil(() -> withdraw.isFinishing());
		WithdrawSuccActivity succ = TestSupport.follow(withdraw, WithdrawSuccActivity.class);
		assertEquals("中国建设银行", text(succ, R.id.tv_bank_name));
		assertEquals("6217001234567890123", text(succ, R.id.tv_account));
		succ.findViewById(R.id.btn_done).performClick();
		assertTrue(succ.isFinishing());

		WithdrawActivity again = openWithdraw(home);
		// The balance drops by the amount withdrawn: 1280.50 - 100 = 1180.50.
		assertEquals("1180.50", text(again, R.id.tv_withdraw_balance));
		assertEquals("中国建设银行", text(again, R.id.tv_withdraw_bank_name)); // the default card now

		home.findViewById(R.id.record_text).performClick();
		// Waits for more than one row so the list holds the server's records, with the new
		// withdrawal first.
		TestSupport.waitUntil(() -> records(home) != null && records(home).getCount() > 1);
		AddressBean first = (AddressBean) records(home).getItemAtPosition(0);
		assertEquals("提现到银行卡", first.getDeviceType());
		assertEquals("100.00", first.getTradeMoney());
	}

	private static ListView records(IndexActivity home) {
		return (ListView) home.findViewById(R.id.lv_trade_record);
	}

	@Test
	public void addRowOfCardListAddsCardThroughSuccessScreenShowingDone() {
		WithdrawActivity withdraw = openWithdraw(TestSupport.login());
		ViewGroup rows = openCardList(withdraw);
		View addRow = rows.getChildAt(rows.getChildCount() - 1);
		assertEquals(View.VISIBLE, addRow.findViewById(R.id.rl_add_item).getVisibility());
		addRow.performClick();
		AddBankCardActivity add = TestSupport.follow(withdraw, AddBankCardActivity.class);
		// Lets the add screen's first request complete before the card number is entered.
		TestSupport.waitForReply();
		((EditText) add.findViewById(R.id.et_personal_bank)).setText("6225880123456780");
		add.findViewById(R.id.btn_ok_next).performClick();
		BankcardAddSuccesActivity success = TestSupport.confirmAdd(add);
		assertEquals("完成", text(success, R.id.btn_manager_bankcard));
		assertEquals("招商银行", text(success, R.id.tv_succ_bank_name));
		assertTrue(add.isFinishing());
		// Handing back the add screen's result makes the withdraw screen reload its cards, so the
		// popup grows by one row.
		TestSupport.returnResult(withdraw, add);
		TestSupport.waitForReply();
		assertEquals(4, openCardList(withdraw).getChildCount()); // three cards and the add row
	}

	@Test
	public void amountOfZeroIsRefused() {
		WithdrawActivity withdraw = openWithdraw(TestSupport.login());
		((EditText) withdraw.findViewById(R.id.et_withdraw_amount)).setText("0");
		shadowOf(withdraw).clearNextStartedActivities();
		// A zero amount is refused on the device. The toast shows and nothing is started, which
		// the cleared start queue makes possible to check.
		withdraw.findViewById(R.id.btn_withdraw).performClick();
		assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(withdraw).getNextStartedActivity());
	}

	@Test
	public void autoArrivalSwitchSendsStateAndWithdrawReloadsOnReturn() {
		final WithdrawActivity withdraw = openWithdraw(TestSupport.login());
		// The value 0 means the switch is off when the screen opens, and it becomes 1 after it is
		// switched on and the screen returns.
		assertEquals("0", withdraw.automaticWithdrawal);
		// The menu item starts AutomaticArrival for a result with request code 1.
		TestSupport.clickMenu(withdraw, "自动到账");
		ShadowActivity.IntentForResult started = shadowOf(withdraw).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		AutomaticArrival arrival = Robolectric.buildActivity(AutomaticArrival.class, started.intent).setup().get();
		ToggleButton toggle = (ToggleButton) arrival.findViewById(R.id.gusture_toggle);
		assertFalse(toggle.isChecked());

		// Each click sends the new state, and the reply's toast is awaited before the next click,
		// so three clicks leave the switch on.
		toggle.performClick();
		TestSupport.waitUntil(() -> "自动到账已打开".equals(ShadowToast.getTextOfLatestToast()));
		toggle.performClick();
		TestSupport.waitUntil(() -> "自动到账已关闭".equals(ShadowToast.getTextOfLatestToast()));
		toggle.performClick();
		TestSupport.waitUntil(() -> "自动到账已打开".equals(ShadowToast.getTextOfLatestToast()));

		// Back finishes the screen with result code 1, after which the withdraw screen reloads its
		// info.
		arrival.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(arrival.isFinishing());
		assertEquals(1, shadowOf(arrival).getResultCode());
		TestSupport.returnResult(withdraw, arrival);
		TestSupport.waitUntil(() -> "1".equals(withdraw.automaticWithdrawal));
	}

	@Test
	public void automaticWithdrawScreenSwitchesByIntent() {
		TestSupport.login();
		// Built with a plain intent and no extras, and its switch starts off.
		WithdrawAuToActivity auto = Robolectric.buildActivity(WithdrawAuToActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WithdrawAuToActivity.class)).setup().get();
		ToggleButton toggle = (ToggleButton) auto.findViewById(R.id.gusture_toggle);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		TestSupport.waitUntil(() -> "自动提现已开启".equals(ShadowToast.getTextOfLatestToast()));
		toggle.performClick();
		TestSupport.waitUntil(() -> "自动提现已关闭".equals(ShadowToast.getTextOfLatestToast()));
	}
}
