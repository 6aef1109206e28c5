/*
 * Cancel-button handler that cancels the activity's demoDialog and clears the field; the dialog
 * must still exist when the click arrives.
 */
package com.prilalix.index.more;

import android.view.View;

class DeviceBindCancelClickListener implements View.OnClickListener {
    final DeviceBindActivity activity;

    DeviceBindCancelClickListener(DeviceBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.demoDialog.cancel();
        this.activity.demoDialog = null;
    }
}
