/*
 * Click handler that only dismisses its MorePopupWindow; it is attached to the popup's more
 * button.
 */
package com.prilalix.index.withdraw;

import android.view.View;

class MorePopupDismissListener implements View.OnClickListener {

	final MorePopupWindow owner;
	
	MorePopupDismissListener(MorePopupWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.dismiss();
	}

}
