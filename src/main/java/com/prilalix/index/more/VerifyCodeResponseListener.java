/*
 * Handles the verification-code reply, closing the progress dialog first. retCode "0000" starts
 * the activity's countDownTimer, while any other code shows retMsg and cancels that timer.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeResponseListener implements Response.Listener<String> {

	final SettingChangeNewPhoneActivity activity;
	VerifyCodeResponseListener(SettingChangeNewPhoneActivity updatePhoneActivity){
		this.activity = updatePhoneActivity;
	}
	public void handleResponse(String response) {
		DialogUtils.dismissProgressDialog();

		AppUtils.logMessage("netGetVerifyCode response："+response);

		// A null response leaves the timer as it is.
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);

				if (json.has("retCode")
						&& "0000".equals(json.getString("retCode"))) {

					activity.countDownTimer.start();

				} else {
					activity.showToast(json.getString("retMsg"));
					activity.countDownTimer.cancel();
				}

			} catch (JSONException e) {
				// A JSONException only prints the stack trace; the timer is neither started nor
				// cancelled.
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

}
