/*
 * Handles a one-off pay-status reply for QRCMasterPayResultActivity. Unlike
 * PayStatusResponseListener, success passes true to handleStatusResponse and does not check the
 * cancelling flag. A parse error toasts 数据异常.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SingleStatusResponseListener implements Response.Listener<String> {

	final QRCMasterPayResultActivity activity;

	SingleStatusResponseListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	public void handleSingleStatusResponse(String response) {
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("requestAllPayStatusOne()  response：" + response);
		// A null body only closes the dialog and logs.
		if (response != null)
			try {
				JSONObject json = new JSONObject(response);
				if ((json.has("retCode")) && ("0000".equals(json.getString("retCode")))) {
					this.activity.handleStatusResponse(json, true);
				} else {
					// Failure here only toasts, with no showPayResult; if retMsg is missing
					// the catch shows 数据异常.
					this.activity.showToast(json.getString("retMsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtils.dismissProgressDialog();
				this.activity.showToast("数据异常");
			}
	}

	@Override
	public void onResponse(String response) {
		handleSingleStatusResponse(response);
	}
}
