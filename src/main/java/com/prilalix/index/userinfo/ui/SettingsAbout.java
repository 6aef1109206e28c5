package com.prilalix.index.userinfo.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.shanghuban.R;

/**
 * Settings about activity displaying the app version.
 */
public class SettingsAbout extends BaseActivity {
	/** Version text display */
	private TextView versionText;

	/**
	 * Configures the action bar.
	 */
	private void initActionBar() {
		// getSupportActionBar returns null when the theme has no action bar, and the calls below
		// would then throw.
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon(null);
		actionBar.setTitle(R.string.tv_more_sub_about);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * Shows the app version.
	 */
	@Override
	public void fillStaticUIData() {
		// findViewById only finds this view once onCreate has set the layout, so this must run
		// after that.
		versionText = (TextView) findViewById(R.id.tv_version);
		// The version name gets a "v" prefix, so "1.2.0" shows as "v1.2.0".
		versionText.setText("v" + AppUtils.getAppVersionName(this));
	}

	/**
	 * No data to load.
	 */
	@Override
	public void loadData() {
	}

	/**
	 * Called when activity is first created.
	 * @param savedInstanceState previously saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		initActionBar();
	}

	/**
	 * Handles menu item selection.
	 * @param item the selected menu item
	 * @return true if handled, false otherwise
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId())
		{
		// The up button just finishes. No result is set for the caller.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
