/*
 * Shows the auto-withdraw switch on a screen whose action bar has only an up arrow.
 * fillStaticUIData must run before loadData, because loadData sets the state of the toggle that
 * fillStaticUIData finds. loadData also reads the user code and ticket that submitAutoSetting
 * later sends. submitAutoSetting shows a progress dialog and posts the request to
 * AppConfig.serverUrl, and the reply or failure goes to the two listener objects.
 */
package com.prilalix.index.withdraw;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ToggleButton;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.shanghuban.R;

/**
 * 自动提现开关: the toggle starts from the state the home refresh stored ("autoWithdraw", "1" is
 * on) and each tap sends the new state as "开" or "关".
 */
public class WithdrawAuToActivity extends BaseActivity {

	/**
	 * Stays null until fillStaticUIData runs, and loadData dereferences it.
	 */
	private ToggleButton autoToggle;
	/**
	 * Empty until loadData reads it from SecurePrefs, so a submit sent before that carries empty
	 * strings.
	 */
	private String userCode = "";
	private String userTicket = "";

	/**
	 * openType goes to the request builder unchanged, and nothing here dismisses the progress
	 * dialog.
	 */
	final void submitAutoSetting(String openType) {
		DialogUtils.showProgressDialog(this, "加载中");
		NetworkRequest networkRequest = NetworkRequest.create(getActivity(), getClass().getName());
		String request = RequestBuilder.buildAutoWithdrawSwitchRequest(this, userCode, userTicket, openType);
		AppUtils.logMessage("submitAutoSetting  req：" + request);
		networkRequest.setUrl(AppConfig.serverUrl);
		// 30000 ms is 30 seconds.
		networkRequest.setTimeout(30000);
		networkRequest.send(request, new WithdrawAuToResponseListener(this),
				new WithdrawAuToErrorListener(this));
	}

	@Override
	public void fillStaticUIData() {
		autoToggle = (ToggleButton) findViewById(R.id.gusture_toggle);
		autoToggle.setOnClickListener(new WithdrawAuToToggleListener(this));
	}

	@Override
	public void loadData() {
		userCode = SecurePrefs.getString(this, getString(R.string.user_code), "");
		userTicket = SecurePrefs.getString(this, getString(R.string.user_ticket), "");
		// Only the exact string "1" checks the toggle. A missing key falls back to "", which
		// leaves it off.
		autoToggle.setChecked("1".equals(SecurePrefs.getString(this, "autoWithdraw", "")));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_automatic_arrival);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Hiding the home icon and clearing it leaves only the up arrow beside the title.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle(R.string.tv_automatic_arrival);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes this screen, and other items go to the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
