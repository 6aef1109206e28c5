/*
 * Dialog callback that sends QRCMasterPayResultActivity back through returnToPayment when the user
 * confirms; onFailure does nothing.
 */
package com.prilalix.index.qrcpay;

import com.prilalix.xqd.common.callback.Callback;

class OperationCallback implements Callback {

	final QRCMasterPayResultActivity activity;

	OperationCallback(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {

	}

	@Override
	public void onSuccess() {
		this.activity.returnToPayment();
	}
}
