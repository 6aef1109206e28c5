/*
 * Menu-item handler on the device list that opens the bind screen with the arguments "bind_pos"
 * and an empty string, then returns true to consume the click.
 */
package com.prilalix.index.more;

import android.view.MenuItem;

class DeviceListBindMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final DeviceListActivity activity;

    DeviceListBindMenuItemListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        this.activity.startBindActivity("bind_pos", "");
        return true;
    }
}
