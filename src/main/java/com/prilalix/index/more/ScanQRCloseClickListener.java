/*
 * Close-button handler that finishes the QR scan activity, returning to the screen that started
 * it.
 */
package com.prilalix.index.more;

import android.view.View;

class ScanQRCloseClickListener implements View.OnClickListener {
    final ScanQRActivity activity;

    ScanQRCloseClickListener(ScanQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
