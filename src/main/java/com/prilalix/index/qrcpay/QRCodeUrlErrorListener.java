/*
 * Volley error callback for the QR-code request. It logs the error, closes the progress dialog and
 * records a network-failure message. It also clears rcodeOK, so a tap on the error image shown by
 * showError sends a new request.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

class QRCodeUrlErrorListener implements Response.ErrorListener {

	final QRCodePayActivity2 activity;

	QRCodeUrlErrorListener(QRCodePayActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		AppUtils.logMessage("------" + error.toString());
		DialogUtils.dismissProgressDialog();
		this.activity.errorMsg = "网络请求失败";
		this.activity.rcodeOK = false;
		this.activity.showError(this.activity.errorMsg);
	}
}
