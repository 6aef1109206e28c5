/*
 * Volley error callback for a QRCMasterPayResultActivity request. It closes the shared progress
 * dialog before the network-failure toast, so the spinner does not stay up after a failed request.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

class LoadingErrorListener implements Response.ErrorListener {

	final QRCMasterPayResultActivity activity;

	LoadingErrorListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgressDialog();
		this.activity.showToast("网络请求失败");
	}
}
