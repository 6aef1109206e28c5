/*
 * Relays a ToggleButton click to AutomaticArrival: it marks automaticWithdrawalValid true, then
 * calls checkWithdrawState with "1" when the button is now checked and "0" when it is not.
 */
package com.prilalix.index.withdraw;

import android.view.View;
import android.widget.ToggleButton;

class AutoArrivalToggleListener implements View.OnClickListener {

	final AutomaticArrival arrival;
	
	AutoArrivalToggleListener(AutomaticArrival arrival) {
		this.arrival = arrival;
	}
	
	@Override
	public void onClick(View v) {
		ToggleButton aToggleButton = (ToggleButton) v;
		boolean isOpen = aToggleButton.isChecked();
		arrival.automaticWithdrawalValid = true;
        if(isOpen){
        	arrival.checkWithdrawState("1");
        } else {
        	arrival.checkWithdrawState("0");
        }		
	}

}
