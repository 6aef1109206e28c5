package com.prilalix.index.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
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
 * Activity for managing automatic withdrawal/T+2 settings.
 * Allows merchants to enable/disable automatic withdrawal settlement.
 */
public class AutomaticArrival extends BaseActivity {
	/** Toggle button for the automatic withdrawal setting */
	private ToggleButton autoToggle;

	/** User identification code */
	private String userCode = "";

	/** User authentication ticket */
	private String userTicket = "";

	/** User's phone number */
	private String phoneNo = "";

	/** Current state of automatic withdrawal setting */
	private String automaticWithdrawal;

	/** Flag returned to the caller as automaticWithdrawalValid */
	boolean automaticWithdrawalValid = false;

	/**
	 * Initializes the activity action bar with back button and title.
	 */
	private void initActionBar() {
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle(R.string.tv_automatic_arrival);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * Sends the T+2 withdrawal switch request to the server.
	 *
	 * @param state the value to send to the server
	 */
	final void checkWithdrawState(String state) {
		DialogUtils.showProgressDialog(this, "加载中");
		NetworkRequest networkRequest = NetworkRequest.create(getActivity(), getClass().getName());
		// Sends the credentials cached by loadData. Before loadData runs they are still empty
		// strings.
		String request = RequestBuilder.buildT2WithdrawalSwitchRequest(userCode, userTicket, state);
		AppUtils.logMessage("checkWithdrawState  req：" + request);
		networkRequest.setUrl(AppConfig.serverUrl);
		// 30000 ms, i.e. a 30 second timeout.
		networkRequest.setTimeout(30000);
		networkRequest.send(request, "merchantT2WithdrawalSwitchService", "10000010008", phoneNo,
				new AutomaticArrivalResponseListener(this), new AutomaticArrivalErrorListener(this));
	}

	/**
	 * Initializes UI components and sets up event listeners.
	 * Sets up click listener for the toggle button.
	 */
	@Override
	public void fillStaticUIData() {
		this.autoToggle = ((ToggleButton) findViewById(R.id.gusture_toggle));
		// loadData sets the state later through setChecked, which does not fire click listeners,
		// so loading the screen sends no request.
		this.autoToggle.setOnClickListener(new AutoArrivalToggleListener(this));
	}

	/**
	 * Loads user authentication data and the current setting.
	 * Retrieves cached user credentials and sets the toggle from the intent.
	 */
	@Override
	public void loadData() {
		// Missing preferences fall back to "".
		userCode = SecurePrefs.getString(this.getActivity(), getString(R.string.user_code), "");
		userTicket = SecurePrefs.getString(this.getActivity(), getString(R.string.user_ticket), "");
		phoneNo = SecurePrefs.getString(this.getActivity(), getString(R.string.phone_no), "");
		this.automaticWithdrawal = getIntent().getStringExtra("automaticWithdrawal");
		// Only the exact string "1" counts as enabled. A missing extra (null), "0" or anything
		// else leaves the toggle off.
		if ("1".equals(automaticWithdrawal)) {
			this.autoToggle.setChecked(true);
		} else {
			this.autoToggle.setChecked(false);
		}
	}

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState previously saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_automatic_arrival);
		initActionBar();
	}

	/**
	 * Handles back button press to return automatic withdrawal status.
	 * Passes the withdrawal valid flag back to the parent activity if it is set.
	 *
	 * @param keyCode the physical button key pressed
	 * @param event the complete key event
	 * @return true if the key event was handled
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here by returning true, so default handling does not run as
		// well.
		boolean keyDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A result is set only when the flag is true. Otherwise finish runs with no result set
			// in this class.
			if (this.automaticWithdrawalValid) {
				Intent intent = new Intent();
				intent.putExtra("automaticWithdrawalValid", this.automaticWithdrawalValid);
				// Result code 1 equals Activity.RESULT_FIRST_USER, which is distinct from
				// RESULT_OK (-1).
				setResult(RESULT_FIRST_USER, intent);
				finish();
			} else {
				finish();
			}
		} else {
			keyDown = super.onKeyDown(keyCode, event);
		}
		return keyDown;
	}

	/**
	 * Handles menu item selection for the action bar.
	 * Handles the back button to return to parent activity with withdrawal status.
	 *
	 * @param item the selected menu item
	 * @return true if the item was handled, false otherwise
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Mirrors the back-key handling in onKeyDown. Keep both paths in step when either
			// changes.
			if (this.automaticWithdrawalValid) {
				Intent intent = new Intent();
				intent.putExtra("automaticWithdrawalValid", this.automaticWithdrawalValid);
				setResult(RESULT_FIRST_USER, intent);
				finish();
			} else {
				finish();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
