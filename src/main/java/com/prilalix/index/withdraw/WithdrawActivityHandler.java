/*
 * Handler that toggles WithdrawActivity.recordTransparentLayout from messages: what 3 makes it
 * VISIBLE, what 4 INVISIBLE, and other values are ignored. The no-argument Handler constructor
 * binds to the creating thread's Looper.
 */
package com.prilalix.index.withdraw;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class WithdrawActivityHandler extends Handler {

	final WithdrawActivity activity;
	
	WithdrawActivityHandler(WithdrawActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case 3:
			activity.recordTransparentLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			activity.recordTransparentLayout.setVisibility(View.INVISIBLE);
			break;
		}		
	
	
	}

}
