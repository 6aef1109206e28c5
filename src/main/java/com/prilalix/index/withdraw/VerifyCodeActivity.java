/*
 * Drives an SMS verification-code screen for the flow named by the "action_flag" extra: it
 * requests a code (text or voice), lets the user type it or fills it in from incoming SMS,
 * prechecks it with the server, and returns it to the caller. Clicks and SMS callbacks feed the
 * network requests. The response listeners call back into startCountdown, completeVerification or
 * finishWithResult. Two countdown timers lock the resend link and the voice button while a code is
 * pending. Shared state is phoneNo, bizType and verifyCode, which initFlow, submitCode and
 * returnResult fill in that order.
 */
package com.prilalix.index.withdraw;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.common.verificationcode.SMSBroadcast;
import com.prilalix.common.verificationcode.SmsCodeListener;
import com.prilalix.common.verificationcode.SmsContentObserver;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener, SmsCodeListener {

	private TextView resendView;
	private TextView phoneNumberView;
	EditText codeInput;
	private Button voiceButton;

	private SMSBroadcast smsReceiver;
	private SmsContentObserver smsObserver;

	private ResendCountdownTimer resendTimer;
	private VoiceCountdownTimer voiceTimer;

	/**
	 * Holds the "action_flag" extra; initFlow compares it with "action_withdraw",
	 * "action_add_bankcard" and "action_update_phone" to choose the business type and whether to
	 * request a code at start.
	 */
	String actionFlag;

	String phoneNo;
	private String verifyCode;

	private String bizType;
	/**
	 * "是" marks a voice-code request and "否" a text one; onClick sets it before each request, and
	 * startCountdown uses the same values to pick a timer.
	 */
	private String voiceFlag = "否";

	/**
	 * SMS codes from onCodeReceived come through this handler as what=0 messages, so they reach
	 * the UI via the handler rather than inside the listener callback.
	 */
	Handler handler = new VerifyCodeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_code);
		initActionBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both timers tick on the main thread and write to views, so they are cancelled once the
		// activity is destroyed; they exist only after initFlow has run.
		unregisterSmsListeners();
		resendTimer.cancel();
		voiceTimer.cancel();
	}

	private void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		// 设置导航栏标题
		actionBar.setTitle(R.string.xcs_index_tv_verify_account);
		// 设置导航背景
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 预校验验证码
	 */
	private void precheckVerifyCode(String phoneNo, String code) {

		DialogUtils.showProgressDialog(VerifyCodeActivity.this, "加载中");
		// bizType comes from initFlow and stays null when the action flag matches neither the
		// withdraw flow nor the bank-card flow.
		String reqPhone = RequestBuilder.buildPhoneCodePrecheckRequest(phoneNo, code, bizType);
		NetworkRequest networkRequest = NetworkRequest.create(getActivity(), getActivity().getClass()
				.getName());
		AppUtils.logMessage("手机验证码预校验 ：req = " + reqPhone);
		networkRequest.setUrl(AppConfig.serverUrl);
		networkRequest.setTimeout(30000);
		// The entered code is passed to the success listener so it can act on the exact value that
		// was prechecked.
		networkRequest.send(
				reqPhone,
				new VerifyCodePrecheckResponseListener(VerifyCodeActivity.this, code),
				new VerifyCodeErrorListener2(VerifyCodeActivity.this));
	}

	/**
	 * Counts down the text-code resend link: initFlow sets 60 s with 1 s ticks, and the link stays
	 * unclickable until onFinish.
	 */
	private class ResendCountdownTimer extends CountDownTimer {
		public ResendCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59400 ms left shows as "59秒".
			String s = (millisUntilFinished / 1000) + "秒";
			resendView.setClickable(false);
			resendView.setText(s);
		}

		@Override
		public void onFinish() {
			resendView.setClickable(true);
			resendView.setText("重发");
		}
	}

	/**
	 * Counts down the voice-code button over the 30 s set in initFlow, greying it out with the
	 * disabled drawable until onFinish restores the selector.
	 */
	private class VoiceCountdownTimer extends CountDownTimer {
		public VoiceCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String s = (millisUntilFinished / 1000) + "秒";
			voiceButton.setClickable(false);
			voiceButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blue_no_enable));
			voiceButton.setText(s + "后重发");
		}

		@Override
		public void onFinish() {
			voiceButton.setClickable(true);
			voiceButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blue_selector));
			voiceButton.setText("短信收不到，点击获取语音验证码");
		}
	}

	private String getInputCode() {
		return codeInput.getText().toString();
	}

	final void onChangeTaskCreated(String identification) {
	}

	/**
	 * Only the exact value "是" starts the voice timer; "否", null or any other value starts the
	 * resend timer.
	 */
	final void startCountdown(String voiceFlag) {
		if ("是".equals(voiceFlag)) {
			voiceTimer.start();
		} else {
			resendTimer.start();
		}
	}

	final void completeVerification() {
		returnResult();
	}

	final void finishWithResult() {
		returnResult();
	}

	/**
	 * verifyCode holds whatever submitCode last read from the input, so the caller gets the code
	 * that was prechecked.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("verify_code", verifyCode);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void submitCode() {
		verifyCode = getInputCode();
		// Rejects empty input or fewer than 4 characters: "123" shows the toast, "1234" goes to
		// precheck. Length has no upper bound and there is no digit check.
		if (TextUtils.isEmpty(verifyCode) || verifyCode.length() < 4) {
			showToast("请输入正确格式的验证码");
		} else {
			//完成输入后，先进行预校验
			precheckVerifyCode(phoneNo, verifyCode);
		}
	}

	private void requestVoiceCode(String voiceFlag) {
		requestVerifyCode(voiceFlag);
		if("否".equals(voiceFlag)) {
		}
	}
	/**
	 * 请求修改手机拍照任务
	 */
	public void requestChangePhone(String phone, String code) {
		DialogUtils.showProgressDialog(VerifyCodeActivity.this, "加载中");
		// A missing user code or ticket comes back as null and is passed to the request builder
		// unchanged.
		String userCode = SecurePrefs.getString(this, getString(R.string.user_code), null);
		String userTicket = SecurePrefs.getString(this, getString(R.string.user_ticket), null);
		String reqPhone = RequestBuilder.buildRiskPhoneChangeTaskRequest(userCode, userTicket,
				phone, code, "手机号变更");
		NetworkRequest networkRequest = NetworkRequest.create(getActivity(), getActivity().getClass()
				.getName());
		AppUtils.logMessage("创建修改手机拍照任务：req = " + reqPhone);
		networkRequest.setUrl(AppConfig.serverUrl);
		networkRequest.setTimeout(30000);
		networkRequest.send(reqPhone, new VerifyCodeResponseListener(VerifyCodeActivity.this),
				new VerifyCodeFailListener(VerifyCodeActivity.this));

	}

	/**
	 * 请求验证码
	 */
	public void requestVerifyCode(String voiceFlag) {
		DialogUtils.showProgressDialog(VerifyCodeActivity.this, "加载中");
		// Uses the activity's phoneNo and bizType, so fillStaticUIData must have loaded the phone
		// and initFlow set the type before this runs.
		String reqPhone = RequestBuilder.buildGetPhoneCodeRequest(phoneNo, bizType, voiceFlag, "");
		NetworkRequest networkRequest = NetworkRequest.create(getActivity(), getActivity().getClass()
				.getName());
		AppUtils.logMessage("获取手机验证码 ：req = " + reqPhone);
		networkRequest.setUrl(AppConfig.serverUrl);
		networkRequest.setTimeout(30000);
		networkRequest.send(reqPhone, new VerifyCodeSendResponseListener(VerifyCodeActivity.this,
				voiceFlag), new VerifyCodeErrorListener(VerifyCodeActivity.this));
	}

	private void setBizType(String type) {
		bizType = type;
	}

	public void initFlow() {

		actionFlag = getIntent().getStringExtra("action_flag");
		// Both timers are built before any branch, so startCountdown and onDestroy have timers to
		// use whichever flag arrives.
		resendTimer = new ResendCountdownTimer(60000L, 1000L);
		voiceTimer = new VoiceCountdownTimer(30000L, 1000L);

		// The withdraw flow only starts the countdown here, while the bank-card flow also sends
		// the first text code itself.
		if ("action_withdraw".equals(actionFlag)) {
			resendTimer.start();
			setBizType("提现");

		} else if ("action_add_bankcard".equals(actionFlag)) {
			resendTimer.start();
			setBizType("添加提现银行卡");
			// 发送绑定银行卡验证码
			requestVerifyCode("否");

		} else if ("action_update_phone".equals(actionFlag)) {
		}
	}

	@Override
	public void fillStaticUIData() {

		resendView = (TextView) findViewById(R.id.tv_resend_verify_code);
		phoneNumberView = (TextView) findViewById(R.id.send_to_number);
		codeInput = (EditText) findViewById(R.id.et_verify_code_input);

		resendView.setOnClickListener(this);
		voiceButton = (Button) findViewById(R.id.btn_get_voice_vc);
		voiceButton.setOnClickListener(this);
		((Button) findViewById(R.id.btn_next)).setOnClickListener(this);

		// Read before initFlow because the bank-card branch sends a code request that needs the
		// phone number.
		phoneNo = SecurePrefs.getString(this, getString(R.string.phone_no), null);


		initFlow();
		phoneNumberView.setText(phoneNo);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_get_voice_vc:
			voiceFlag = "是";
			requestVoiceCode(voiceFlag);
			break;
		case R.id.btn_next:
			submitCode();
			break;
		// onCodeReceived unregisters the SMS listeners after the first code, so a resend registers
		// them again; the null checks there prevent a second registration.
		case R.id.tv_resend_verify_code:
			voiceFlag = "否";
			registerSmsListeners();
			requestVoiceCode(voiceFlag);
			break;
		default:
			break;
		}
	}

	@Override
	public void loadData() {
		//注册短信监听器
		registerSmsListeners();

	}

	/**
	 * 监听短信广播
	 */
	private void registerSmsListeners() {
		// Each listener is created only when its field is null, so repeated calls from loadData
		// and resend clicks register each one once.
		if (null == smsReceiver) {
			smsReceiver = new SMSBroadcast();
			smsReceiver.setCodeListener(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
			// The highest priority puts this receiver first among ordered receivers of the SMS
			// broadcast.
			intentFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(smsReceiver, intentFilter);
		}

		if (null == smsObserver) {
			smsObserver = new SmsContentObserver(new Handler(), VerifyCodeActivity.this);
			smsObserver.setCodeListener(this);
			getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
					smsObserver);
		}

	}

	/**
	 * 取消监听短信广播
	 */
	private void unregisterSmsListeners() {
		if (smsReceiver != null) {
			// Failures are ignored, and a field is set to null only when unregistering succeeds,
			// so a failed attempt leaves the old listener in place and later calls skip creating a
			// new one.
			try {
				unregisterReceiver(smsReceiver);
				smsReceiver = null;
			} catch (Throwable e) {
			}
		}
		if (smsObserver != null) {
			try {
				getContentResolver().unregisterContentObserver(smsObserver);
				smsObserver = null;
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 收到短信验证码
	 */
	@Override
	public void onCodeReceived(String code) {
		AppUtils.logMessage("cod:" + code);
		// Listeners are removed right after the first code, so later SMS messages cannot replace a
		// code that has already been delivered.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = code;
		handler.sendMessage(msg);
		unregisterSmsListeners();
	}

}
