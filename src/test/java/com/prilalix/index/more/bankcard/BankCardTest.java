/*
 * Tests the bank card screens from the 更多 tab against a stub server started per test. They cover
 * the card list, adding a personal or a company card, and the card detail that sets a default card
 * or deletes one. Every change follows the same path: the child screen confirms through an
 * AlertDialog and finishes. Its result is then handed back to BankCardManagement with
 * returnResult, and the list reloads from the server before the adapter is read. Adds also pass
 * through a success screen whose texts give the saved bank, name and number.
 */
package com.prilalix.index.more.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalix.TestSupport;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** 银行卡管理 from the 更多 tab: the list, adding a personal or company card, the card detail. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static BankCardManagement openCards() {
		BankCardManagement cards = TestSupport.openFromMore(R.id.rl_more_bank_card, BankCardManagement.class);
		TestSupport.waitForReply();
		return cards;
	}

	private static BankCardBean card(BankCardManagement cards, int position) {
		// Items come from the adapter as BankCardBean, so fields are checked without row views.
		return (BankCardBean) ((ListView) cards.findViewById(R.id.list_bankcard)).getAdapter().getItem(position);
	}

	private static int count(BankCardManagement cards) {
		return ((ListView) cards.findViewById(R.id.list_bankcard)).getAdapter().getCount();
	}

	/** The add screen, once the account names have come back. */
	private static AddBankCardActivity openAdd(BankCardManagement cards) {
		cards.findViewById(R.id.add_bank_account).performClick();
		AddBankCardActivity add = TestSupport.follow(cards, AddBankCardActivity.class);
		// The main layout is checked as visible only after the reply, so the account-name tabs are
		// filled by the time tests read them.
		TestSupport.waitForReply();
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_main_layout).getVisibility());
		return add;
	}

	/** Confirms the latest dialog, waits for the child screen to finish and reloads the list. */
	private static void confirmAndReload(BankCardManagement cards, Activity child, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog message is compared before its positive button is pressed.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reload(cards, child);
	}

	private static void reload(BankCardManagement cards, Activity child) {
		// The list gets the child's result only after the child has finished, and then the list's
		// own reload reply is awaited before anything is read.
		TestSupport.waitUntil(() -> child.isFinishing());
		TestSupport.returnResult(cards, child);
		TestSupport.waitForReply();
	}

	/** Confirms an add, leaves its success screen by 管理银行卡, reloads the list; gives bank/name/number shown. */
	private static String confirmAddAndReload(BankCardManagement cards, AddBankCardActivity add, String message) {
		// The message is read from the latest dialog before confirmAdd acts on it. reload waits on
		// the add screen because that is the screen whose result the list receives.
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		BankcardAddSuccesActivity success = TestSupport.confirmAdd(add);
		assertEquals("管理银行卡", text(success, R.id.btn_manager_bankcard));
		reload(cards, add);
		// The three texts are joined with "/" so that one assert checks bank, account name and
		// number together.
		return text(success, R.id.tv_succ_bank_name) + "/" + text(success, R.id.tv_succ_bank_acc) + "/"
				+ text(success, R.id.tv_succ_bank_no);
	}

	private static SetBankCardActivity openCard(BankCardManagement cards, int position) {
		ListView list = (ListView) cards.findViewById(R.id.list_bankcard);
		// The position is passed again as the row id, with a null view.
		list.performItemClick(null, position, position);
		return TestSupport.follow(cards, SetBankCardActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void addPersonalCardInRegisteredNameReloadsList() {
		BankCardManagement cards = openCards();
		assertEquals(2, count(cards));
		assertEquals("6222021001123456789", card(cards, 0).getAccountNumber());

		// The add_bank_from key is prefixed with the user code, like the other per-merchant
		// values.
		String userCode = SecurePrefs.getString(cards, cards.getString(R.string.user_code), "");
		SecurePrefs.putString(cards, userCode + "add_bank_from", "from_withdraw"); // an earlier add from withdraw
		AddBankCardActivity add = openAdd(cards);
		assertEquals("法人：张三", text(add, R.id.tab_tv_legal_name));
		assertEquals("注册人：上海示例贸易有限公司", text(add, R.id.tab_tv_regist_name));
		// Choosing the registered-name tab makes the account name the registered company, as the
		// confirm message then shows.
		add.findViewById(R.id.ll_regist_name).performClick();
		EditText number = (EditText) add.findViewById(R.id.et_personal_bank);
		// A seven-digit number is rejected locally with a toast.
		number.setText("1234567");
		add.findViewById(R.id.btn_ok_next).performClick();
		assertEquals("您输入的银行卡卡号不正确，请重新输入", ShadowToast.getTextOfLatestToast());

		number.setText("6228480012345678");
		// The field regroups the typed number in fours, so 6228480012345678 reads back as 6228
		// 4800 1234 5678, while the saved number has no spaces.
		assertEquals("6228 4800 1234 5678", number.getText().toString());
		add.findViewById(R.id.btn_ok_next).performClick();
		// The bank name 中国农业银行 is never entered by the test; it arrives with the add for this
		// number.
		assertEquals("中国农业银行/上海示例贸易有限公司/6228480012345678",
				confirmAddAndReload(cards, add, "卡号：6228 4800 1234 5678\n\n户名：上海示例贸易有限公司"));

		// The add screen ends with RESULT_OK, and the new card is listed third after the two
		// seeded cards.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(3, count(cards));
		assertEquals("6228480012345678", card(cards, 2).getAccountNumber());
		assertEquals("上海示例贸易有限公司", card(cards, 2).getAccountName());
		assertEquals("中国农业银行", card(cards, 2).getBankName());
	}

	@Test
	public void companyCardChecksNumberThenNameThenBankName() {
		BankCardManagement cards = openCards();
		AddBankCardActivity add = openAdd(cards);
		add.findViewById(R.id.ll_company_area).performClick();
		View ok = add.findViewById(R.id.btn_ok_next);
		EditText number = (EditText) add.findViewById(R.id.et_company_card);
		EditText bank = (EditText) add.findViewById(R.id.et_company_card_name);
		EditText name = (EditText) add.findViewById(R.id.et_company_name);

		// The confirm button stays disabled until both number and bank name hold text; a single
		// character is enough, and the account name is not needed to enable it.
		number.setText("1234567");
		assertFalse(ok.isEnabled());
		bank.setText("中");
		assertTrue(ok.isEnabled());
		// On each click the checks run in order: a valid number, then an account name, then a full
		// bank name. 中 alone is refused as not the full name.
		ok.performClick();
		assertEquals("您输入的银行卡卡号不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		number.setText("6216610000000001");
		ok.performClick();
		assertEquals("您输入账户名", ShadowToast.getTextOfLatestToast());
		name.setText("上海示例贸易有限公司");
		ok.performClick();
		assertEquals("请填写开户行全称", ShadowToast.getTextOfLatestToast());

		bank.setText("中国银行上海分行");
		ok.performClick();
		assertEquals("中国银行上海分行/上海示例贸易有限公司/6216610000000001", confirmAddAndReload(cards, add,
				"账户：上海示例贸易有限公司\n\n账号：6216 6100 0000 0001\n\n开户行：中国银行上海分行"));
		assertEquals(3, count(cards));
		assertEquals("中国银行上海分行", card(cards, 2).getBankName());
		// Company cards come back with card type 1.
		assertEquals("1", card(cards, 2).getCardType());
	}

	@Test
	public void cardDetailSetsDefaultThenDeletesUntilNoCardIconShows() {
		BankCardManagement cards = openCards();
		SetBankCardActivity detail = openCard(cards, 1);
		assertEquals("6217001234567890123", text(detail, R.id.tv_account_no));
		// The second card starts as non-default, as its state text shows.
		assertEquals(detail.getString(R.string.bank_no_default_account), text(detail, R.id.tv_account_state));
		// Setting the default finishes the detail screen. After the reload the first card carries
		// flag 1 and the second carries 0.
		detail.findViewById(R.id.btn_set_default_account).performClick();
		TestSupport.waitUntil(() -> detail.isFinishing());
		TestSupport.returnResult(cards, detail);
		TestSupport.waitForReply();
		assertEquals("1", card(cards, 0).getDefaultFlag());
		assertEquals("0", card(cards, 1).getDefaultFlag());

		// The first card is deleted twice; left is the count expected after each delete. After the
		// last delete the list is hidden, so only the no-card icon is checked.
		for (int left = 1; left >= 0; left--) {
			SetBankCardActivity open = openCard(cards, 0);
			open.findViewById(R.id.btn_delete_account).performClick();
			confirmAndReload(cards, open, "确认删除此银行卡吗？");
			if (left > 0) {
				assertEquals(left, count(cards));
			}
		}
		assertEquals(View.VISIBLE, cards.findViewById(R.id.iv_no_bankcard_icon).getVisibility());
		assertEquals(View.GONE, cards.findViewById(R.id.list_bankcard).getVisibility());
	}
}
