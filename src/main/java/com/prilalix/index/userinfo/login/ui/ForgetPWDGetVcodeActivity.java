/*
 * First step of password recovery: the user enters a phone number, asks the server to text a
 * verification code, then sends that code back for checking. Both requests go through
 * NetworkRequest to the same service with the same channel code. Their replies arrive in separate
 * listener classes that call back into this activity. A successful code request starts
 * countDownTimer, which locks the get-code label during the countdown, and a successful check
 * calls goToUpdatePwd. fillStaticUIData looks up the views and creates the timer.
 */
package com.prilalix.index.userinfo.login.ui;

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

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;

public class ForgetPWDGetVcodeActivity extends BaseActivity implements View.OnClickListener{

	private EditText phone;
	private EditText vc;
	private EditText id;
	
	private Button next;
	private TextView getVcode;
	
	/**
	 * Package-private so GetVcodeResponseListener can start it; it is created in fillStaticUIData
	 * and cancelled and cleared in onDestroy.
	 */
	VcodeCountDownTimer countDownTimer;
	
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle("安全信息验证");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}
	
	/**
	 * Holds the most recent request; each send replaces it with a new one tagged with this class
	 * name.
	 */
	private NetworkRequest requestQueue;
	/**
	 * Asks the server to text a recovery code to the number, with a 30-second timeout; the
	 * countdown starts only once the reply reports success.
	 */
	private void requestVerifyCode(String phoneNo){
		requestQueue = NetworkRequest.create(getActivity(), getClass().getName());

		String requestData = RequestBuilder.buildGetSmsCodeRequest(phoneNo, "找回密码", "shortMessage");
		AppUtils.logMessage("netGetVerifyCode req："+requestData);
		
		requestQueue.setUrl(AppConfig.serverUrl);
		requestQueue.setTimeout(30000);
		
		requestQueue.send(
				requestData,
				"merchantGetSmsCodeService",
				"10000010008",
				phoneNo,
				new GetVcodeResponseListener(this), 
				new GetVcodeErrorListener(this)
			);
	}


	/**
	 * Opens a progress dialog that NextStepResponseListener or NextStepErrorListener dismisses,
	 * then sends the typed code for checking against the same phone number.
	 */
	private void verifyAndNext(String phoneNo,String vCode) {
		DialogUtils.showProgressDialog(this, "处理中...");
		requestQueue = NetworkRequest.create(getActivity(), getClass().getName());
		
		String requestData = RequestBuilder.buildCheckSmsCodeRequest(this, phoneNo, "找回密码",vCode);
		
		requestQueue.setUrl(AppConfig.serverUrl);
		requestQueue.setTimeout(30000);
		
		requestQueue.send(
				requestData,
				"merchantGetSmsCodeService",
				"10000010008",
				phoneNo,
				new NextStepResponseListener(this), 
				new NextStepErrorListener(this)
			);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_get_vc);
		
		setupActionBar();
		fillSavedPhone();
	}

	/**
	 * Prefills the phone field with the saved account in full, not masked, since this screen sends
	 * the field's text as typed.
	 */
	private void fillSavedPhone() {
		String savedAccount = SecurePrefs.getString(this, "account", "");
		if (!TextUtils.isEmpty(savedAccount)) {
			phone.setText(savedAccount);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		countDownTimer.cancel();
		countDownTimer = null;
	}

	/**
	 * Drives the get-code label: each tick disables it and shows the whole seconds left, and the
	 * finish re-enables it and restores the label text.
	 */
	class VcodeCountDownTimer extends CountDownTimer {

		public VcodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getVcode.setClickable(true);
			getVcode.setText("");
			getVcode.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getVcode.setClickable(false);
			// Integer division truncates, so 58,400 ms left shows as 58s.
			String tick = millisUntilFinished / 1000 + "s";
			AppUtils.logMessage("millisUntilFinished = "+millisUntilFinished);
			AppUtils.logMessage("tick = "+tick);
			getVcode.setText(tick);
		}
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public void fillStaticUIData() {
		next = (Button)findViewById(R.id.btn_next);
		getVcode = (TextView)findViewById(R.id.tv_get_vc);
		phone = (EditText)findViewById(R.id.et_phone);
		vc = (EditText)findViewById(R.id.et_vc);
		id = (EditText)findViewById(R.id.et_id);
		
		next.setOnClickListener(this);
		getVcode.setOnClickListener(this);

		// A 59-second countdown with a tick every second.
		countDownTimer = new VcodeCountDownTimer(59*1000, 1000);
	}
	
    /**
     * Hands the entered phone to the next screen as the phone extra and finishes this one, so Back
     * from the new-password screen skips it.
     */
    final void goToUpdatePwd() {
        Intent intent = new Intent(this, ForgetUpdatePWDActivity.class);
        intent.putExtra("phone", phone.getText().toString());
        this.startActivity(intent);
        finish();
    }

	/**
	 * Both checks must pass before anything is sent: at least 11 characters of phone and 4 of
	 * code, so 1380000 or a 3-digit code stops here with a toast.
	 */
	private void onNextClicked() {
		String phoneNo = phone.getText().toString();
		if (TextUtils.isEmpty(phoneNo) || (phoneNo.length() < 11)) {
			showToast("请输入正确的手机号");
			return;
		}

		String vCode = vc.getText().toString();
		if (TextUtils.isEmpty(vCode) || (vCode.length() < 4)) {
			showToast("请输入正确的验证码");
			return;
		}
		
		String idCard = id.getText().toString();

		verifyAndNext(phoneNo,vCode);
	}
	
	/**
	 * Only the phone length is checked; the label is locked later by the response listener, so a
	 * failed request leaves it clickable for another try.
	 */
	private void onGetVcodeClicked() {
		String phoneNo = phone.getText().toString();
		if (TextUtils.isEmpty(phoneNo) || (phoneNo.length() < 11)) {
			showToast("请输入正确的手机号");
			return;
		}

		requestVerifyCode(phoneNo);

	} 

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_next) { // 下一步
			
			onNextClicked();

		} else if (id == R.id.tv_get_vc) { // 获取验证码
			onGetVcodeClicked();
		}
	}
	
	/**
	 * The up arrow closes this screen and returns to the one below it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
