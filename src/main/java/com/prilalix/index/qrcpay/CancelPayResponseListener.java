/*
 * Handles the cancel request's reply. It closes the progress dialog, logs the body and passes the
 * parsed JSON to the activity's handleCancelResult. A null body stops after the log.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CancelPayResponseListener implements Response.Listener<String> {

	final QRCMasterPayResultActivity activity;

	CancelPayResponseListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	public void handleResponse(String response) {
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("requestCancelPay()  response：" + response);
		if (response != null)
			try {
				JSONObject json = new JSONObject(response);
				this.activity.handleCancelResult(json);
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtils.dismissProgressDialog();
			}
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
}
