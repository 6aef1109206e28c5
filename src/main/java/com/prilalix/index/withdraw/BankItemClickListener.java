/*
 * Click handler for one row of BankListPopupWindow: with a real index and a listener set, it
 * closes the popup and then reports the row index through onBankSelected.
 */
package com.prilalix.index.withdraw;

import android.view.View;

import com.prilalix.common.tools.AppUtils;

class BankItemClickListener implements View.OnClickListener {

	final BankListPopupWindow popup;
	final int index;
	
	BankItemClickListener(BankListPopupWindow popup, int index) {
		this.popup = popup;
		this.index = index;
	}
	
	@Override
	public void onClick(View view) {
		AppUtils.logMessage("pop wind onClick index = " + index);
		// An index of -1 or no listener makes the click do nothing but log.
		if (index != -1 && null != popup.selectListener) {
			popup.dismiss();
			popup.selectListener.onBankSelected(index);
		}
	}

}
