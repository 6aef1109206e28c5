/*
 * Dialog callback that closes QRCMasterPayActivity when the user confirms; onFailure does nothing.
 */
package com.prilalix.index.qrcpay;

import com.prilalix.xqd.common.callback.Callback;

class FinishCallback implements Callback {

	final QRCMasterPayActivity activity;

	FinishCallback(QRCMasterPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {

	}

	@Override
	public void onSuccess() {
		this.activity.finish();
	}
}
