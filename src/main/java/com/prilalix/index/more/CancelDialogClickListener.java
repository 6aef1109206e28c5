/*
 * Dialog button handler for SettingAccountAndSecurity. It dismisses the dialog, then leaves it to
 * finishIfForced whether the screen closes.
 */
package com.prilalix.index.more;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener{
	final SettingAccountAndSecurity settingAccount;
	CancelDialogClickListener(SettingAccountAndSecurity settingAccount){
		this.settingAccount = settingAccount;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		settingAccount.finishIfForced();
	}

	
}
