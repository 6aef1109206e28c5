/*
 * Password change screen: it checks the three password fields locally, then sends the old and new
 * password to the reset service along with the stored phone, user code and ticket. The stored
 * values are read in fillStaticUIData. Results go to listener objects holding this activity.
 * logoutAndGoToLogin clears the stored credentials, closes every activity and opens the login
 * screen.
 */
package com.prilalix.index.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class SettingChangePasswdActivity extends BaseActivity implements
		View.OnClickListener {

	private Button confirmButton;
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText newPwdAgainEdit;

	private NetworkRequest request;
	private String phone;
	private String userCode;
	/**
	 * These three values come from SecurePrefs with empty-string defaults, so they are never null
	 * after fillStaticUIData.
	 */
	private String userTicket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_change_passwd);

		setupActionBar();

		// confirmButton must already have been assigned by fillStaticUIData, or this throws a
		// NullPointerException.
		bindListeners();
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle(R.string.userinfo_change_password);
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm_pwd_change:
			String newPwd = newPwdEdit.getText().toString();
			String newPwdAgain = newPwdAgainEdit.getText().toString();
			String oldPwd = oldPwdEdit.getText().toString();

			// Checks run in a fixed order: empty fields, then length, then whether the two new
			// entries match, then format. Only the first failure is reported, so new "abc123"
			// twice with old "12345" gives the length message.
			if ("".equals(newPwd) || "".equals(newPwdAgain)
					|| "".equals(oldPwd)) {
				showToast("请勿输入空值");
			} else {
				if (newPwd.length() < 6 || newPwdAgain.length() < 6
						|| oldPwd.length() < 6) {
					showToast("密码至少6位");
				} else if (!newPwd.equals(newPwdAgain)) {
					showToast("2次新密码输入不一致");
				} else if (!AppUtils.isValid(newPwd)
						|| !AppUtils.isValid(newPwdAgain)) {
					showToast("密码格式不符合");
				} else {
					// 调用接口，重置密码
					resetPassword(oldPwd, newPwd);
				}
			}
			break;

		default:
			break;
		}
	}

	private void resetPassword(String oldPwd, String newPwd) {
		// 检测网络状况，发送请求
		if (!NetworkRequest.isNetworkAvailable(getActivity())) {
			showToast("网络不通畅，请检测您的网络设置");
		} else {
			DialogUtils.showProgressDialog(SettingChangePasswdActivity.this, "加载中");
			request = NetworkRequest.create(getActivity(), getClass()
					.getName());
			AppUtils.logMessage("phone = " + phone);
			String req = RequestBuilder.buildResetPasswordRequest(
					phone.trim(), oldPwd, userCode, userTicket, newPwd);
			request.setUrl(AppConfig.serverUrl);
			request.setTimeout(30000);
			request.send(this, req, "merchantResetPwdService",
					new ChangePasswdResponseListener(this),
					new ChangePasswdErrorListener(this));
		}
	}

	@Override
	public void fillStaticUIData() {
		confirmButton = (Button) findViewById(R.id.btn_confirm_pwd_change);

		oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);

		newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
		newPwdAgainEdit = (EditText) findViewById(R.id.et_new_pwd_again);
		// Input filters are applied to the two new-password fields only, not to the old password
		// field.
		AppUtils.applyInputFilters(newPwdEdit);
		AppUtils.applyInputFilters(newPwdAgainEdit);

		phone = SecurePrefs.getString(this,
				getResources().getString(R.string.phone_no), "");
		userCode = SecurePrefs.getString(getActivity(),
				getString(R.string.user_code), "");
		userTicket = SecurePrefs.getString(getActivity(),
				getString(R.string.user_ticket), "");

	}

	@Override
	public void loadData() {

	}

	private void bindListeners() {
		confirmButton.setOnClickListener(this);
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
		ActivityStack.getInstance().finishAllActivities();
		// The login screen starts after finishAllActivities, so it opens on an emptied activity
		// stack.
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}
}
