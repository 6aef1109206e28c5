/*
 * Handles the check done before changing the phone number. The progress dialog is closed first in
 * every case. retCode "0000" then opens the next step through openChangeNewPhone, and any other
 * code shows retMsg.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CheckPhoneResponseListener implements Response.Listener<String>{

	final SettingChangePhoneActivity activity;
	CheckPhoneResponseListener(SettingChangePhoneActivity changePhoneActivity){
		this.activity = changePhoneActivity;
	}
	@Override
	public void onResponse(String response) {
		handleResponse(response);	
	}
	
	public void handleResponse(String response) {
		DialogUtils.dismissProgressDialog();

		AppUtils.logMessage("merchantChangePhoneCheckService  response："+response);

		// A null response ends here with no message. A JSONException is printed and the dialog is
		// dismissed again.
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);

				if (json.has("retCode")
						&& "0000".equals(json.getString("retCode"))) {

					activity.openChangeNewPhone();
					
				} else {
					activity.showToast(json.getString("retMsg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtils.dismissProgressDialog();
			}
		}
	}
	
}
