/*
 * Back-key handler on each bank row: while the popup shows, Back dismisses it and calls
 * onBankListDismissed(true) if a listener is set.
 */
package com.prilalix.index.withdraw;

import android.view.KeyEvent;
import android.view.View;

class BankListKeyListener implements View.OnKeyListener {

	final BankListPopupWindow popup;
	
	BankListKeyListener(BankListPopupWindow popup) {
		this.popup = popup;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && popup.isShowing()) {
			popup.dismiss();
			if (null != popup.selectListener) {
				popup.selectListener.onBankListDismissed(true);
			}
		}
		// Returning false leaves the key event unconsumed; the isShowing test keeps the later
		// key-up event from notifying a second time.
		return false;
	}

}
