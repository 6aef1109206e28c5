package com.prilalix.index.qrcpay;

import com.prilalix.xqd.common.callback.Callback;

/**
 * Dialog callback: confirm sends the cancel request through requestCancelPay, failure is ignored.
 */
class RefreshCallback implements Callback {

	final QRCMasterPayResultActivity activity;

	RefreshCallback(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure() {

	}

	@Override
	public void onSuccess() {
		this.activity.requestCancelPay();
	}
}
