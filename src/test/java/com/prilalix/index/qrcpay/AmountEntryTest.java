/*
 * Exercises both amount-entry screens with no server, feeding each a supported_mode_list extra in
 * the server's JSON format. press clicks keypad views by id in the given order and amount reads
 * the shown amount; QRCodePayTest and ScanPayTest reuse both. The tests cover the keypad limits
 * and the 0.1 minimum on each screen. On the combined screen, they then check which pay button
 * starts QRCodePayActivity2 with what extras, which buttons are refused, and that the more popup
 * shows only the offered extra modes.
 */
package com.prilalix.index.qrcpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilalix.common.tools.AppConfig;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.index.swipe.InpuntAmountSyncreticActivity;
import com.prilalix.shanghuban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The two amount screens: keypad, minimum, pay type. (The home grid's 扫一扫/收款码 asking for the pay
 * modes is HomeTest's; QRCodePayTest and ScanPayTest start from it.)
 */
@RunWith(RobolectricTestRunner.class)
public class AmountEntryTest {

	/** What the server offers for 收款码 (paymentType "1") in the seed. */
	static final String QR_MODES = "[{\"支付方式\":\"微信\",\"LOGO\":\"\",\"可用标识\":\"1\"},"
			+ "{\"支付方式\":\"支付宝\",\"LOGO\":\"\",\"可用标识\":\"1\"},{\"支付方式\":\"QQ钱包\",\"LOGO\":\"\",\"可用标识\":\"1\"}]";

	/** Presses the keypad keys by their ids, as the user taps them. */
	static void press(Activity a, int... ids) {
		// Order matters, because each key acts on what the earlier keys left, for example a point
		// before or after digits.
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
	}

	static String amount(Activity a) {
		// Both screens show the amount in tv_amount and share the keypad ids, so one helper serves
		// both.
		return ((TextView) a.findViewById(R.id.tv_amount)).getText().toString();
	}

	@Test
	public void keypadAllowsOnePointTwoDecimalsSevenDigitsNoLeadingZeroAndAMinimumOf0_1() {
		// The same key sequence runs on both screens, and only the submit id differs: btn_submit
		// on the plain screen, and on the combined one btn_wxzf, the button the next test shows
		// starting a 微信 payment.
		Class<?>[] screens = {InpuntAmountActivity.class, InpuntAmountSyncreticActivity.class};
		for (Class<?> screen : screens) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("supported_mode_list", QR_MODES);
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
			String name = screen.getSimpleName();
			int submit = screen == InpuntAmountActivity.class ? R.id.btn_submit : R.id.btn_wxzf;

			// Leading zeros collapse, so two zeros still show 0.
			press(a, R.id.btn_0, R.id.btn_0);
			assertEquals(name, "0", amount(a));
			// Eight digits are pressed but only seven are kept, so the 8 is dropped and 1234567
			// shows.
			press(a, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8);
			assertEquals(name, "1234567", amount(a));
			// The second point is ignored and two decimals are the limit: .9, then .90, and the
			// last 9 is dropped, giving 1234567.90.
			press(a, R.id.btn_point, R.id.btn_point, R.id.btn_9, R.id.btn_0, R.id.btn_9);
			assertEquals(name, "1234567.90", amount(a));
			// Backspace removes one character, so 1234567.90 becomes 1234567.9.
			press(a, R.id.btn_backspace);
			assertEquals(name, "1234567.9", amount(a));
			// Nine more presses remove the nine remaining characters (seven digits, the point and
			// the 9), and the display falls back to 0 rather than going empty.
			for (int i = 0; i < 9; i++) {
				press(a, R.id.btn_backspace);
			}
			assertEquals(name, "0", amount(a));

			// Starting with the point gives 0.09, below the 0.1 minimum, so submit only shows the
			// toast and starts nothing.
			press(a, R.id.btn_point, R.id.btn_0, R.id.btn_9, submit);
			assertEquals(name, "0.09", amount(a));
			assertEquals(name, "金额应大于或等于0.1元", ShadowToast.getTextOfLatestToast());
			assertNull(name, shadowOf(a).getNextStartedActivity());
			// Only the plain screen has a clear key, and it resets the display to 0.
			if (screen == InpuntAmountActivity.class) {
				press(a, R.id.btn_clear);
				assertEquals("0", amount(a));
			}
		}
	}

	@Test
	public void payTypeComesFromTheButtonAndIsRefusedWhenNotOffered() {
		// Only 微信 is offered here, so the 支付宝 button is refused and the more button only shows a
		// notice.
		String wechatOnly = "[{\"支付方式\":\"微信\",\"LOGO\":\"\",\"可用标识\":\"1\"}]";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InpuntAmountSyncreticActivity.class)
				.putExtra("supported_mode_list", wechatOnly);
		InpuntAmountSyncreticActivity a = Robolectric.buildActivity(InpuntAmountSyncreticActivity.class, intent).setup().get();
		press(a, R.id.btn_8, R.id.btn_point, R.id.btn_5);

		press(a, R.id.btn_zfb);
		assertEquals("该功能暂不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		press(a, R.id.btn_more);
		assertEquals("更多支付方式，敬请期待", ShadowToast.getTextOfLatestToast());

		// The amount is sent padded to two decimals, so 8.5 becomes 8.50, and the pay type comes
		// from the pressed button.
		press(a, R.id.btn_wxzf);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QRCodePayActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("8.50", next.getStringExtra("amount"));
		assertEquals("微信", next.getStringExtra(AppConfig.PAY_TYPE_KEY));
	}

	@Test
	public void morePopupOffersTheListedExtraTypes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InpuntAmountSyncreticActivity.class)
				.putExtra("supported_mode_list", QR_MODES);
		InpuntAmountSyncreticActivity a = Robolectric.buildActivity(InpuntAmountSyncreticActivity.class, intent).setup().get();
		// QR_MODES offers QQ钱包 besides 微信 and 支付宝, so only that entry is visible in the popup and
		// the other extra types are gone.
		press(a, R.id.btn_2, R.id.btn_0);
		press(a, R.id.btn_more);

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals(View.VISIBLE, content.findViewById(R.id.btn_qqqb).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.btn_jdzf).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.btn_bdqb).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.btn_msf).getVisibility());

		content.findViewById(R.id.btn_qqqb).performClick();
		// Choosing an entry closes the popup before the next screen starts, and 20 is sent as
		// 20.00.
		assertFalse(popup.isShowing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QRCodePayActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("20.00", next.getStringExtra("amount"));
		assertEquals("QQ钱包", next.getStringExtra(AppConfig.PAY_TYPE_KEY));
	}
}
