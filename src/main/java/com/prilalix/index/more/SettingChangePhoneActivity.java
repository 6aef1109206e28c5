/*
 * First step of changing the bound phone number: it sends the typed login password and ID card
 * number, with the stored user code, to the phone-change check service. The response and error
 * listeners hold this activity, and openChangeNewPhone opens the second step where the new number
 * is entered.
 */
package com.prilalix.index.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改手机号入口
 */
public class SettingChangePhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText loginPwdEdit;
	private EditText idCardEdit;

	private Button nextButton;

	private NetworkRequest request;

	/**
	 * Loaded in loadData; it is an empty string when no user code is stored.
	 */
	private String userCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_change_phone);

		setupActionBar();
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle(R.string.input_verfiy_info);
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
		loginPwdEdit = (EditText) findViewById(R.id.et_login_password);
		idCardEdit = (EditText) findViewById(R.id.et_id_card);

		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);

	}

	@Override
	public void loadData() {
		userCode = SecurePrefs.getString(getActivity(), getString(R.string.user_code),
				"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:

			// The raw text is passed on without any local checks, so empty fields are still sent
			// and the server decides.
			checkPhoneChange(loginPwdEdit.getText().toString(), idCardEdit
					.getText().toString());
			break;
		default:
			break;
		}
	}

	// 检查并进入下一步
	private void checkPhoneChange(String loginPwd, String idCard) {

		// 检测网络状况，发送请求
		if (!NetworkRequest.isNetworkAvailable(getActivity())) {
			// When offline it only shows a toast and sends nothing.
			showToast("网络不通畅，请检测您的网络设置");
		} else {
			DialogUtils.showProgressDialog(SettingChangePhoneActivity.this, "加载中");

			request = NetworkRequest.create(getActivity(), getClass().getName());
			String req = RequestBuilder.buildChangePhoneCheckRequest(userCode,
					idCard, loginPwd);
			// Only the service name is logged; the request body, which carries the password, is
			// not.
			AppUtils.logMessage("merchantChangePhoneCheckService  req");
			
			request.setUrl(AppConfig.serverUrl);
			request.setTimeout(30000);
			request.send(SettingChangePhoneActivity.this, req, "merchantChangePhoneCheckService",
					new CheckPhoneResponseListener(this),
					new CheckPhoneErrorListener(this));
		}
	}

	final void openChangeNewPhone() {
		// Opens the next step without finishing this one, so Back returns here.
		startActivity(new Intent(this, SettingChangeNewPhoneActivity.class));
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
}
