/*
 * Handles the QR-code reply for QRCodePayActivity2. On retCode "0000", it stores orderId and
 * QRCodeLink in the activity and sends message 0, which draws the code and starts polling.
 * Otherwise, or on bad JSON, it clears rcodeOK, sets errorMsg and calls showError.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class QRCodeUrlResponseListener implements Response.Listener<String> {

	final QRCodePayActivity2 activity;

	QRCodeUrlResponseListener(QRCodePayActivity2 activity) {
		this.activity = activity;
	}

	public void handleQRCodeResponse(String response) {
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("getQRCodeUrl()  response：" + response);
		try {
			// A null body closes the dialog but changes nothing else, and rcodeOK keeps its
			// previous value.
			if (response != null) {
				JSONObject json = new JSONObject(response);
				if ((json.has("retCode"))
						&& ("0000".equals(json.getString("retCode")))) {
					// A success reply missing either field throws here and ends in the catch, with
					// no message 0 sent.
					this.activity.requestId = json.getString("orderId");
					this.activity.payLink = json.getString("QRCodeLink");
					this.activity.handler.sendEmptyMessage(0);
					this.activity.rcodeOK = true;
				} else {
					this.activity.rcodeOK = false;
					this.activity.errorMsg = "数据异常";
					// The 数据异常 default is always replaced: by reason when present, otherwise by
					// the retMsg lookup.
					if (json.has("reason")) {
						this.activity.errorMsg = json.getString("reason");
					} else {
						this.activity.errorMsg = AppUtils.getJsonStringOrEmpty(json, "retMsg");
					}
					this.activity.showError(this.activity.errorMsg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.activity.rcodeOK = false;
			this.activity.errorMsg = "数据异常";
			this.activity.showError(this.activity.errorMsg);
		}
	}

	@Override
	public void onResponse(String response) {
		handleQRCodeResponse(response);
	}
}
