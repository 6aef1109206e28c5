/*
 * Volley error callback for the cancel request of QRCMasterPayResultActivity. It closes the shared
 * progress dialog, then shows a network-failure toast on that activity.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

class CancelPayErrorListener implements Response.ErrorListener {

	final QRCMasterPayResultActivity activity;

	CancelPayErrorListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgressDialog();
		this.activity.showToast("网络请求失败");
	}
}
