/*
 * Handles each polled pay-status reply for QRCMasterPayResultActivity. A "0000" retCode reaches
 * handleStatusResponse with false as its second argument. Other codes show the pay result and
 * toast retMsg.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PayStatusResponseListener implements Response.Listener<String> {

	final QRCMasterPayResultActivity activity;

	PayStatusResponseListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	public void handleStatusResponse(String response) {
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("requestAllPayStatus()  response：" + response);
		if (response != null)
			try {
				JSONObject json = new JSONObject(response);
				if ((json.has("retCode")) && ("0000".equals(json.getString("retCode")))) {
					// While the activity's cancelling flag is true, a success reply is dropped, so
					// handleStatusResponse does not run during a cancel.
					if (!this.activity.cancelling) {
						this.activity.handleStatusResponse(json, false);
					}
				} else {
					this.activity.showPayResult();
					this.activity.showToast(json.getString("retMsg"));
				}
			} catch (JSONException e) {
				// Unlike SingleStatusResponseListener, a parse failure here shows nothing to the
				// user.
				e.printStackTrace();
				DialogUtils.dismissProgressDialog();
			}
	}

	@Override
	public void onResponse(String response) {
		this.handleStatusResponse(response);
	}
}
