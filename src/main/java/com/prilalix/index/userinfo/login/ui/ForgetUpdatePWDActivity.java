/*
 * Second step of password recovery: the user types a new password twice. When both entries match,
 * the password is sent to the server together with the phone passed in by
 * ForgetPWDGetVcodeActivity. The reply goes to UpdatePwdResponseListener, which closes this screen
 * on success. pwdDiff is a hint that is shown only after a submit where the two entries differ.
 */
package com.prilalix.index.userinfo.login.ui;

import android.os.Bundle;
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
import com.prilalix.shanghuban.R;

public class ForgetUpdatePWDActivity extends BaseActivity implements View.OnClickListener{

	private Button next;
	private TextView pwdDiff;
	
	private EditText pwd;
	private EditText pwdAgain;
	
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle("修改密码");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_update_pwd);
		
		setupActionBar();
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public void fillStaticUIData() {
		pwd = (EditText)findViewById(R.id.et_new_pwd);
		pwdAgain = (EditText)findViewById(R.id.et_new_pwd_again);

		next = (Button)findViewById(R.id.btn_next);
		next.setOnClickListener(this);
		
		// Starts hidden; validateAndSubmit shows it on a mismatch and hides it again once the
		// entries match.
		pwdDiff = (TextView)findViewById(R.id.tv_pwd_dff);
		pwdDiff.setVisibility(View.INVISIBLE);
		
		// Phone from the previous step's phone extra; it is null if the extra is absent.
		phone = getIntent().getStringExtra("phone");
	}

	private NetworkRequest requestQueue;
	/**
	 * Sends the phone and the new password to the recovery service with a 30-second timeout; the
	 * reply is handled by the UpdatePwd listeners.
	 */
	private void submitNewPassword(String phone,String password) {
		requestQueue = NetworkRequest.create(getActivity(), getClass().getName());

		String requestData = RequestBuilder.buildFindPasswordRequest(phone, password);

		requestQueue.setUrl(AppConfig.serverUrl);
		requestQueue.setTimeout(30000);

		requestQueue.send(
				requestData,
				"merchantFindPasswordService",
				"10000010008",
				phone, 
				new UpdatePwdResponseListener(this), 
				new UpdatePwdErrorListener(this)
				);
	}

	private String phone;
	/**
	 * Empty entries are rejected before the two are compared, and the comparison is exact, so abc
	 * and "abc " (with a trailing space) count as different and show the mismatch hint.
	 */
	private void validateAndSubmit() {
		String pwdValue = pwd.getText().toString();
		String pwdAgainValue = pwdAgain.getText().toString();

		if (TextUtils.isEmpty(pwdValue) || TextUtils.isEmpty(pwdAgainValue)) {
			showToast("请输入密码");
			return;
		}

		if (!pwdValue.equals(pwdAgainValue)) {
			showToast("两次输入的密码不一致");
			pwdDiff.setVisibility(View.VISIBLE);
			return;
		}

		pwdDiff.setVisibility(View.INVISIBLE);

		submitNewPassword(phone, pwdValue);		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_next) { // 下一步

			validateAndSubmit();

		}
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

}
