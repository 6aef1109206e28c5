/*
 * Tests the SMS verification screen on its own. It is built directly after login with the withdraw
 * action flag, as the withdraw screen would start it. A code can reach the screen in three ways:
 * an SMS_RECEIVED broadcast built here, the resend and voice buttons, or text set in codeInput.
 * Countdowns run on the main looper, so the tests move its clock forward with idleFor instead of
 * waiting in real time.
 */
package com.prilalix.index.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prilalix.TestSupport;
import com.prilalix.shanghuban.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.StubServer;

/** The SMS verify screen on its own, as the withdrawal opens it. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeTest {

	private StubServer server;
	private VerifyCodeActivity verify;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		// Login comes first so the screen has a stored phone number to show and to send codes to.
		TestSupport.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyCodeActivity.class);
		intent.putExtra("action_flag", "action_withdraw");
		// The resend countdown is already running when setup returns.
		verify = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) verify.findViewById(id)).getText().toString();
	}

	private void submit(String code) {
		// submit does not wait for anything, so each caller decides whether it needs the reply.
		verify.codeInput.setText(code);
		verify.findViewById(R.id.btn_next).performClick();
	}

	@Test
	public void codeOfIncomingSmsIsFilledIn() throws Exception {
		// The broadcast carries one PDU in 3gpp format, and the screen's receiver must pull the
		// six-digit code out of the message text.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu("您的提现验证码为482915，5分钟内有效。") });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("482915", verify.codeInput.getText().toString());
	}

	@Test
	public void resendAfterCountdownAndVoiceCodeSendNewCodes() {
		assertEquals(TestSupport.PHONE, text(R.id.send_to_number));
		assertTrue(text(R.id.tv_resend_verify_code).endsWith("秒"));
		// Moving the looper clock past the countdown turns the label into 重发.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重发", text(R.id.tv_resend_verify_code));

		verify.findViewById(R.id.tv_resend_verify_code).performClick();
		TestSupport.waitUntil(() -> text(R.id.tv_resend_verify_code).endsWith("秒"));
		// smsCode reads the code the server issued to the number for the 提现 purpose.
		String smsCode = server.smsCode(TestSupport.PHONE, "提现");
		assertNotNull(smsCode);

		verify.findViewById(R.id.btn_get_voice_vc).performClick();
		TestSupport.waitUntil(() -> text(R.id.btn_get_voice_vc).endsWith("秒后重发"));
		String voiceCode = server.smsCode(TestSupport.PHONE, "提现");
		// The voice request gets a fresh code, different from the SMS code.
		assertFalse(smsCode.equals(voiceCode));
		// The voice button's countdown has run out after 31 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("短信收不到，点击获取语音验证码", text(R.id.btn_get_voice_vc));

		submit(voiceCode);
		TestSupport.waitUntil(() -> verify.isFinishing());
		assertEquals(voiceCode, shadowOf(verify).getResultIntent().getStringExtra("verify_code"));
	}

	@Test
	public void shortCodeIsRefusedAndWrongCodeShowsTheServerMessage() {
		// Three digits fail the format check on the device and no request is sent. Four digits
		// pass that check and reach the server, whose message appears as a toast while the screen
		// stays open.
		submit("123");
		assertEquals("请输入正确格式的验证码", ShadowToast.getTextOfLatestToast());

		submit("9999");
		TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(verify.isFinishing());
	}

	/** A GSM SMS-DELIVER PDU in UCS-2 from 10690000. */
	private static byte[] pdu(String text) throws Exception {
		// The PDU is a fixed header, then a one-byte user data length, then the UTF-16BE text. The
		// length counts bytes at two per character, so the 22-character message here gives 44.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
				0x62, 0x21, 0x51, 0x02, 0x00, 0x00, 0x23 });
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		out.write(body.length);
		out.write(body);
		return out.toByteArray();
	}
}
