/*
 * Sends the toggle's new state to WithdrawAuToActivity.submitAutoSetting: "开" when the
 * ToggleButton is checked after the click and "关" when it is not.
 */
package com.prilalix.index.withdraw;

import android.view.View;
import android.widget.ToggleButton;

class WithdrawAuToToggleListener implements View.OnClickListener {
	
	final WithdrawAuToActivity activity;
	
	WithdrawAuToToggleListener(WithdrawAuToActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ToggleButton aToggleButton = (ToggleButton) v;
		boolean autoSetting = aToggleButton.isChecked();
        if(autoSetting){
        	activity.submitAutoSetting("开");
        } else {
        	activity.submitAutoSetting("关");
        }
	}

}
