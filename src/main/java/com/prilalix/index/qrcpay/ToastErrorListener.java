/*
 * Volley error callback that only toasts a network-failure message on QRCMasterPayResultActivity;
 * it leaves any progress dialog and the result view as they are.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ToastErrorListener implements Response.ErrorListener {
	final QRCMasterPayResultActivity activity;

	ToastErrorListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		this.activity.showToast("网络请求失败");
	}
}
