/*
 * Callback for SettingAccountAndSecurity. Success calls startDownloadService(false), and failure
 * calls finishIfForced on the same screen.
 */
package com.prilalix.index.more;

import com.prilalix.xqd.common.callback.Callback;

class SettingAccountCallback implements Callback {

	final SettingAccountAndSecurity settingAccount;
	SettingAccountCallback(SettingAccountAndSecurity settingAccount){
		this.settingAccount = settingAccount;
	}
	
	@Override
	public void onSuccess() {
		settingAccount.startDownloadService(false);
	}

	@Override
	public void onFailure() {
		settingAccount.finishIfForced();
	}
	
}
