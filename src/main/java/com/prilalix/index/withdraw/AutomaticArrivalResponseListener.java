/*
 * Handles the checkWithdrawState reply for AutomaticArrival: it closes the progress dialog, logs
 * the raw text, parses it as JSON and turns retCode and AUTOWithdrawState into a toast.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AutomaticArrivalResponseListener implements Response.Listener<String> {

	final AutomaticArrival arrival;
	
	AutomaticArrivalResponseListener(AutomaticArrival arrival) {
		this.arrival = arrival;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgressDialog();
		AppUtils.logMessage("checkWithdrawState  response：" + response);
		if (response != null) {
			try {

				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.has("retCode")) {
					final String retCode = jsonObject.getString("retCode");

					// Only retCode "0000" counts as success; then AUTOWithdrawState "1" or "0"
					// picks the toast, and any other value or a missing key shows none.
					if ("0000".equals(retCode)) {
						if (jsonObject.has("AUTOWithdrawState")
								&& "1".equals(jsonObject
										.getString("AUTOWithdrawState"))) {
							arrival.showToast("自动到账已打开");
						} else if (jsonObject.has("AUTOWithdrawState")
								&& "0".equals(jsonObject
										.getString("AUTOWithdrawState"))) {
							arrival.showToast("自动到账已关闭");
						}
					} else {
						final String retMsg = jsonObject.getString("retMsg");
						arrival.showToast(retMsg);
					}
				} else {
					arrival.showToast(jsonObject.getString("retMsg"));
				}

			} catch (JSONException e) {
				// Bad JSON or a missing retMsg lands here; it only logs, so the user sees no
				// toast.
				e.printStackTrace();
				DialogUtils.dismissProgressDialog();
			}
		}
	}

}
