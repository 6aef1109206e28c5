/*
 * Dialog button handler for SettingAccountAndSecurity. It dismisses the dialog and then calls
 * confirmAndDownload on the settings screen.
 */
package com.prilalix.index.more;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener{
	final SettingAccountAndSecurity settingAccount;
	ConfirmDialogClickListener(SettingAccountAndSecurity settingAccount){
		this.settingAccount = settingAccount;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		settingAccount.confirmAndDownload();
	}

	
}
