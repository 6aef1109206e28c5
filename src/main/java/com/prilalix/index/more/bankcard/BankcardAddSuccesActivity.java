/*
 * Shows the bank name, account name and card number passed in the intent after a card has been
 * added. It closes with RESULT_OK whether the user taps the button, the up arrow or the back key.
 * The button text becomes "完成" only when the stored add_bank_from value for the user is
 * "from_withdraw".
 */
package com.prilalix.index.more.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加银行卡成功页面
 */
public class BankcardAddSuccesActivity extends BaseActivity implements
		View.OnClickListener {

	/*************************** 生命周期 ***************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bankcard_success);
		initActionBar();
	}

	private void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon(null);
		ab.setTitle(R.string.userinfo_add_bank_success);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	// 系统返回键
	@Override
	public void onBackPressed() {
		// RESULT_OK is set before the default back handling, so the caller still sees success.
		finishWithResult();
		super.onBackPressed();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishWithResult();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/*************************** UI控件 ***************************************/
	private TextView bankNameView, bankAccView, bankNoView;
	private Button manageButton;

	private String userCode; // 从本地获取

	@Override
	public void loadData() {

	}


	private void updateButtonLabel(String addFlag){
		// Any other value, including "from_management" from BankCardManagement, keeps the label
		// from the layout.
		if ("from_withdraw".equals(addFlag)) {
			manageButton.setText("完成");
        } 
	}
	
	@Override
	public void fillStaticUIData() {
		bankNameView = (TextView) findViewById(R.id.tv_succ_bank_name);
		bankAccView = (TextView) findViewById(R.id.tv_succ_bank_acc);
		bankNoView = (TextView) findViewById(R.id.tv_succ_bank_no);
		manageButton = (Button) findViewById(R.id.btn_manager_bankcard);
		manageButton.setOnClickListener(this);
		
		Intent in = getIntent();
        // These are the extras set by AddBankCardActivity.showAddSuccess; a missing one gives
        // null, which TextView shows as empty text.
        String bankNameString = in.getStringExtra("bank_name");
        String bankAccString = in.getStringExtra("bank_acc");
        String bankNoString = in.getStringExtra("bank_no");
        bankNameView.setText(bankNameString);
        bankAccView.setText(bankAccString);
        bankNoView.setText(bankNoString);
        
        // The default is null, so with no stored code the key built below begins with the text
        // "null".
        userCode = SecurePrefs.getString(this, getString(R.string.user_code),
				null);
        
        String addFrom = SecurePrefs.getString(this, userCode+"add_bank_from", "");
        updateButtonLabel(addFrom);
	}

	/*************************** 点击事件 ***************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_manager_bankcard://管理银行卡
			onManageClick();
			break;
		}
	}
	

	private void finishWithResult() {
		AppUtils.logMessage("send result intent");
		// AddBankCardActivity finishes itself on this RESULT_OK, passing success on to its own
		// caller.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void onManageClick() {
		finishWithResult();
	}

	/*************************** 生命周期 ***************************************/
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
