/*
 * Polling loop for QRCMasterPayResultActivity. Every 5 s while pollingActive is true, it checks
 * the network. Online, it posts 1 to the activity's handler and calls requestPayStatus from the
 * thread running this loop; offline, it posts -1.
 */
package com.prilalix.index.qrcpay;

import com.prilalix.common.tools.AppUtils;

class PollingRunnable implements Runnable {

	final QRCMasterPayResultActivity activity;

	PollingRunnable(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// pollingActive is read only at the top, so clearing it mid-sleep still lets one more
		// network check and status request run.
		while (this.activity.pollingActive) {
			try {
				Thread.sleep(5000L);
				if (AppUtils.isNetworkConnected(this.activity)) {
					this.activity.handler
							.sendEmptyMessage(1);
					this.activity.requestPayStatus();
				} else {
					this.activity.handler
							.sendEmptyMessage(-1);
				}
			} catch (InterruptedException e) {
				// An interrupt only cuts the current sleep short; the loop carries on while
				// pollingActive stays true.
				e.printStackTrace();
			}
		}
	}
}
