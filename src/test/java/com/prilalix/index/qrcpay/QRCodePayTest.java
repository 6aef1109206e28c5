/*
 * Tests the screen that shows a QR code for the customer to pay, its result screen and the pay
 * guide, against a stub server started for each test. shownLink reads the drawn bitmap back with
 * ZXing, and TestSupport.customer plays the customer opening that link; the tests compare its
 * reply, a status and a message. open builds the QR screen straight from amount and pay-type
 * extras, skipping the home grid and amount entry. tearDown calls ScanPayTest.settle before
 * stopping the server, so the screens' polling threads finish inside the test that started them.
 */
package com.prilalix.index.qrcpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prilalix.TestSupport;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.index.swipe.InpuntAmountSyncreticActivity;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Collecting by showing a QR code (QRCodePayActivity2, QRCodePaySucActivity2), and the pay guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodePayTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		ScanPayTest.settle();
		server.stop();
	}

	/** Waits for the QR code the screen draws and reads it back as a customer's camera would. */
	static String shownLink(final QRCodePayActivity2 qr) throws Exception {
		final ImageView image = (ImageView) qr.findViewById(R.id.iv_qr_code);
		// The bitmap appears some time after the screen starts, so the test polls until the
		// ImageView holds a BitmapDrawable.
		TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// Fully transparent pixels become opaque white, the background they are shown on,
			// because RGBLuminanceSource ignores alpha and would read a 0 pixel as black.
			pixels[i] = (pixels[i] >>> 24) == 0 ? 0xFFFFFFFF : pixels[i]; // on the screen's white
		}
		RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
		// HybridBinarizer splits the pixels into dark and light before QRCodeReader decodes them;
		// decode throws when it finds no code, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	static QRCodePayActivity2 open(String amount, String payType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodePayActivity2.class)
				.putExtra("amount", amount).putExtra(AppConfig.PAY_TYPE_KEY, payType);
		return Robolectric.buildActivity(QRCodePayActivity2.class, intent).setup().get();
	}

	@Test
	public void customerPaysTheShownCodeAndTheResultShowsSuccessWithTheOrder() throws Exception {
		final IndexActivity home = TestSupport.login();
		// Drains the activities home started on its own, so that the next started one is the
		// screen the grid click opens.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// screens home opened by itself
		}
		((GridView) home.findViewById(R.id.id_gridview)).performItemClick(null, 1, 1); // 收款码
		// The amount screen is started after the click some time later, hence the wait before
		// following it.
		TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		InpuntAmountSyncreticActivity input = TestSupport.follow(home, InpuntAmountSyncreticActivity.class);
		// Keys 1, 2, point, 5 and then the 微信 button pay 12.50 by 微信.
		AmountEntryTest.press(input, R.id.btn_1, R.id.btn_2, R.id.btn_point, R.id.btn_5, R.id.btn_wxzf);
		final QRCodePayActivity2 qr = TestSupport.follow(input, QRCodePayActivity2.class);
		assertTrue(TestSupport.screenText(qr), TestSupport.screenText(qr).contains("请使用微信客户端进行扫描"));

		String link = shownLink(qr);
		// The code carries a link under the server's /pay/ path, and its last segment is the order
		// the result screen must show.
		assertTrue(link, link.startsWith(AppConfig.SERVER + "/pay/"));
		// Once the customer pays, the QR screen finishes on its own and opens the result screen.
		assertEquals("200 支付成功，金额 12.50 元", TestSupport.customer(link));

		TestSupport.waitUntil(() -> qr.isFinishing());
		QRCodePaySucActivity2 result = TestSupport.follow(qr, QRCodePaySucActivity2.class);
		String order = link.substring(link.lastIndexOf('/') + 1);
		String shown = TestSupport.screenText(result);
		assertTrue(shown, shown.contains("交易成功") && shown.contains(order) && shown.contains("12.50"));
	}

	@Test
	public void backRevokesTheOrderOnConfirm() throws Exception {
		TestSupport.login();
		final QRCodePayActivity2 qr = open("30.00", "支付宝");
		String link = shownLink(qr);

		// Back asks before revoking; after confirming, the order refuses the customer's payment
		// with 409.
		qr.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("点击确认将会撤销该笔交易", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> qr.isFinishing());
		assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
		assertEquals("409 订单已撤销，无法支付", TestSupport.customer(link));
	}

	@Test
	public void aFailedPaymentShowsFailureAndItsRetryKeepsThePayType() throws Exception {
		TestSupport.login();
		final QRCodePayActivity2 qr = open("6000.00", "支付宝");
		// With this amount the customer's payment fails with 402, and the screen still moves on to
		// the result.
		assertEquals("402 余额不足，支付失败", TestSupport.customer(shownLink(qr)));

		TestSupport.waitUntil(() -> qr.isFinishing());
		QRCodePaySucActivity2 result = TestSupport.follow(qr, QRCodePaySucActivity2.class);
		assertTrue(TestSupport.screenText(result).contains("交易失败"));
		// A failed result hides the order block.
		assertEquals(View.GONE, result.findViewById(R.id.ll_order).getVisibility());

		// ib_ok retries: a new QR screen opens with the same 支付宝 type and draws a new link.
		result.findViewById(R.id.ib_ok).performClick();
		QRCodePayActivity2 retry = TestSupport.follow(result, QRCodePayActivity2.class);
		assertEquals("请使用支付宝客户端进行扫描", ((TextView) retry.findViewById(R.id.tv_pay_mode)).getText().toString());
		assertTrue(shownLink(retry).startsWith(AppConfig.SERVER + "/pay/"));
		retry.onBackPressed(); // stops its polling
	}

	@Test
	public void payGuideShowsTheWeChatGuideForWeChatAndTheDefaultGuideOtherwise() {
		// For the 微信 type the guide must show weixinpay_explain; sameAs compares size, config and
		// every pixel.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayExplainActivity.class)
				.putExtra(AppConfig.EXTRA_PAY_TYPE, AppConfig.PAY_TYPE_WEIXIN);
		PayExplainActivity guide = Robolectric.buildActivity(PayExplainActivity.class, intent).setup().get();
		Drawable shown = ((ImageView) guide.findViewById(R.id.ig_explain)).getDrawable();
		Bitmap expected = ((BitmapDrawable) guide.getResources().getDrawable(R.drawable.weixinpay_explain)).getBitmap();
		assertTrue(((BitmapDrawable) shown).getBitmap().sameAs(expected));

		// The same intent with 支付宝 in the extra falls back to pay_explain.
		intent.putExtra(AppConfig.EXTRA_PAY_TYPE, "支付宝");
		guide = Robolectric.buildActivity(PayExplainActivity.class, intent).setup().get();
		shown = ((ImageView) guide.findViewById(R.id.ig_explain)).getDrawable();
		expected = ((BitmapDrawable) guide.getResources().getDrawable(R.drawable.pay_explain)).getBitmap();
		assertTrue(((BitmapDrawable) shown).getBitmap().sameAs(expected));
	}
}
