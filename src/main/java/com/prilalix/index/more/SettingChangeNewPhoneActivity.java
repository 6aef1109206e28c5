/*
 * Second step of changing the bound phone number: the user enters a new number, requests an SMS
 * code, then submits the number and code together with the stored user code. Both requests go to
 * the server URL, and their results go to listener objects that hold this activity.
 * logoutAndGoToLogin clears the stored credentials, closes every activity and opens the login
 * screen, keeping the new number under "account".
 */
package com.prilalix.index.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalix.common.activity.ActivityStack;
import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.userinfo.login.ui.LoginActivity;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

public class SettingChangeNewPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView getCodeText;

	private Button confirmButton;

	/**
	 * Replaced on every send, so only the most recent request is referenced.
	 */
	private NetworkRequest request;

	/**
	 * Loaded in loadData; it is an empty string when no user code is stored.
	 */
	private String userCode;

	/**
	 * Drives the countdown text on the get-code label.
	 */
	VerifyCodeTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_change_new_phone);

		setupActionBar();
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle(R.string.input_new_phone);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void fillStaticUIData() {
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		codeEdit = (EditText) findViewById(R.id.et_vc);

		getCodeText = (TextView) findViewById(R.id.tv_get_vc);
		getCodeText.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);

		// Runs 59000 ms in total with a tick every 1000 ms, so the label counts down seconds.
		countDownTimer = new VerifyCodeTimer(59000, 1000);
	}

	@Override
	public void loadData() {
		userCode = SecurePrefs.getString(getActivity(), getString(R.string.user_code),
				"");
	}

	// 获取验证码
	private void requestVerifyCode(String phoneNumber) {
		// Unlike submitNewPhone, this path checks neither network availability nor shows a
		// progress dialog before sending.
		request = NetworkRequest.create(getActivity(), getClass().getName());
		String req = RequestBuilder.buildGetSmsCodeRequest(phoneNumber,
				"ChangePhoneNO", "shortMessage");
		request.setUrl(AppConfig.serverUrl);
		request.setTimeout(30000);
		AppUtils.logMessage("netGetVerifyCode req：" + req);
		// Besides the request body, it passes the service name, a fixed code string and the phone
		// number to the send call.
		request.send(req, "merchantGetSmsCodeService", "10000010008",
				phoneNumber, new VerifyCodeResponseListener(this),
				new VerifyCodeErrorListener(this));
	}

	// 提交解绑
	private void submitNewPhone(String newPhone, String verifyCode) {
		// 检测网络状况，发送请求
		if (!NetworkRequest.isNetworkAvailable(getActivity())) {
			showToast("网络不通畅，请检测您的网络设置");
		} else {
			DialogUtils.showProgressDialog(this, "加载中");

			request = NetworkRequest.create(getActivity(), getClass().getName());
			String req = RequestBuilder.buildUpdatePhoneRequest(userCode,
					newPhone, verifyCode);
			AppUtils.logMessage("merchantUpdatePhoneService  req："+req);
			
			request.setUrl(AppConfig.serverUrl);
			request.setTimeout(30000);
			// This overload also takes the activity as its first argument, unlike the verify-code
			// send.
			request.send(SettingChangeNewPhoneActivity.this, req, "merchantUpdatePhoneService",
					new ChangePhoneResponseListener(this),
					new ChangePhoneErrorListener(this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_vc:
			onGetCodeClicked();
			break;
		case R.id.btn_confirm:

			String phoneNo = phoneEdit.getText().toString();
			String verifyCode = codeEdit.getText().toString();

			// Only emptiness and a minimum length are checked, so a 10-character entry is rejected
			// while 12 characters pass. The code must then be at least 4 characters.
			if (TextUtils.isEmpty(phoneNo) || phoneNo.length() < 11) {
				showToast("请输入正确的手机号");
			} else if (TextUtils.isEmpty(verifyCode) || verifyCode.length() < 4) {
				showToast("请输入验证码");
			} else {
				// 发送解绑数据
				submitNewPhone(phoneNo, verifyCode);
			}

			break;
		default:
			break;
		}
	}

	private void onGetCodeClicked() {
		String phoneNo = phoneEdit.getText().toString();

		// Uses the same phone rule as the confirm button before any code request is sent.
		if (TextUtils.isEmpty(phoneNo) || phoneNo.length() < 11) {
			showToast("请输入正确的手机号");
		} else {
			requestVerifyCode(phoneNo);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks so that no timer callback touches views after the
		// activity is destroyed.
		countDownTimer.cancel();
		countDownTimer = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the call in onPause so the analytics agent records when this screen is
		// visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class VerifyCodeTimer extends CountDownTimer {

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the label once the countdown ends, so the user can request another code.
			getCodeText.setClickable(true);
			getCodeText.setText("");
			getCodeText.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeText.setClickable(false);
			// The remaining time is truncated to whole seconds, so 58500 ms becomes "58s".
			String message = String.valueOf(millisUntilFinished / 1000) + "s";
			getCodeText.setText(message);

		}
	}

	final void logoutAndGoToLogin() {
		// 清空保存的用户信息
		SecurePrefs.putString(getActivity(),
				getString(R.string.user_code), "");
		SecurePrefs.putString(getActivity(),
				getString(R.string.user_ticket), "");
		SecurePrefs.putString(getActivity(),
				getString(R.string.user_name), "");
		SecurePrefs.putString(getActivity(),
				getString(R.string.phone_no), "");
		// The new number is read from phoneEdit after the activities are finished, and it is
		// trimmed before being stored under "account".
		ActivityStack.getInstance().finishAllActivities();
		SecurePrefs.putString(SettingChangeNewPhoneActivity.this, "account", phoneEdit
				.getText().toString().trim());
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}
}
