/*
 * Touch handler that dismisses its MorePopupWindow on the first touch event it receives and
 * returns true, consuming that event.
 */
package com.prilalix.index.withdraw;

import android.view.MotionEvent;
import android.view.View;

class MorePopupTouchListener implements View.OnTouchListener {

	final MorePopupWindow owner;
	
	MorePopupTouchListener(MorePopupWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		owner.dismiss();
		return true;		
	}

}
