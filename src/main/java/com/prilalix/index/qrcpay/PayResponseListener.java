/*
 * Handles the pay request's reply on QRCMasterPayResultActivity. After closing the progress dialog
 * and logging the body, a retCode of "0000" passes the JSON to handleQueryResult. Any other reply
 * shows the pay result and toasts the server's retMsg.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PayResponseListener implements Response.Listener<String> {

	final QRCMasterPayResultActivity activity;

	PayResponseListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	public void handlePayResponse(String response) {
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("requestAllPay()  response：" + response);
		if (response != null)
			try {
				JSONObject json = new JSONObject(response);
				// A body without retCode, or with any other value, takes the else branch. For
				// example, {"retCode":"0001","retMsg":"x"} shows the result and toasts x.
				if ((json.has("retCode")) && ("0000".equals(json.getString("retCode")))) {
					this.activity.handleQueryResult(json);
				} else {
					this.activity.showPayResult();
					this.activity.showToast(json.getString("retMsg"));
				}
			} catch (JSONException e) {
				// Both bad JSON and a non-success body with no retMsg (getString throws) end here,
				// showing the result with no toast.
				e.printStackTrace();
				this.activity.showPayResult();
				DialogUtils.dismissProgressDialog();
			}
	}

	@Override
	public void onResponse(String response) {
		handlePayResponse(response);
	}
}
