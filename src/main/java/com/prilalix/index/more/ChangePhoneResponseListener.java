/*
 * Handles the new-phone update reply. It closes the progress dialog and logs the response. On
 * retCode "0000" it shows a success toast and calls logoutAndGoToLogin; any other code shows
 * retMsg.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePhoneResponseListener implements Response.Listener<String>{
	final SettingChangeNewPhoneActivity activity;
	ChangePhoneResponseListener(SettingChangeNewPhoneActivity updatePhoneActivity){
		this.activity = updatePhoneActivity;
	}
	
	public void handleResponse(String response) {
		DialogUtils.dismissProgressDialog();
		
		AppUtils.logMessage("merchantUpdatePhoneService  response："+response);

		// A null response or unparsable JSON produces no toast. The exception is only printed.
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);

				if (json.has("retCode") && "0000".equals(json.getString("retCode"))) {
					
					activity.showToast("修改成功");
					activity.logoutAndGoToLogin();
					
				} else {
					activity.showToast(json.getString("retMsg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtils.dismissProgressDialog();
			}
		}
		
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

}
