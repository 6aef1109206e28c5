/*
 * Opens the AutomaticArrival screen when the menu item is tapped, passing the activity's
 * automaticWithdrawal value and waiting for a result under REQUEST_AUTOMATIC_ARRIVAL.
 */
package com.prilalix.index.withdraw;

import android.content.Intent;
import android.view.MenuItem;

class WithdrawMenuClickListener implements MenuItem.OnMenuItemClickListener {

    final WithdrawActivity activity;

    WithdrawMenuClickListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = new Intent(activity.getActivity(), AutomaticArrival.class);
        intent.putExtra("automaticWithdrawal", activity.automaticWithdrawal);
        activity.startActivityForResult(intent, WithdrawActivity.REQUEST_AUTOMATIC_ARRIVAL);
        // Returning true marks the click as consumed.
        return true;
    }
}
