/*
 * Result screen after a withdrawal: it shows the bank name and account passed in the starting
 * Intent and closes on the done button or the action bar's up arrow. It also reports resume and
 * pause to the Umeng MobclickAgent.
 */
package com.prilalix.index.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

public class WithdrawSuccActivity extends BaseActivity implements
		View.OnClickListener {
	
	private TextView bankNameView;
	private TextView accountView;
	private Button doneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_result_succ);
		setupActionBar();
	}
	
	/**
	 * getSupportActionBar returns null when the theme has no action bar, so the theme must provide
	 * one.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle(R.string.xcs_index_tv_withdraw_result); 
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * Empty; everything shown comes from the Intent read in fillStaticUIData.
	 */
	@Override
	public void loadData() {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// The up arrow only finishes this activity, returning to whatever is below it on the back
		// stack.
		case android.R.id.home:
			finish();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	@Override
	public void fillStaticUIData() {
		bankNameView = (TextView) findViewById(R.id.tv_bank_name);
		accountView = (TextView) findViewById(R.id.tv_account);
		doneButton = (Button) findViewById(R.id.btn_done);
		doneButton.setOnClickListener(this);
		
		// Reads the extras "bank_name" and "account"; a missing extra gives null, which leaves the
		// TextView empty.
		Intent intent = getIntent();
		String bankName = intent.getStringExtra("bank_name");
		String account = intent.getStringExtra("account");
		bankNameView.setText(bankName);
		accountView.setText(account);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			finish();						
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Must stay paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
