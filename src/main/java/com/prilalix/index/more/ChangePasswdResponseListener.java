/*
 * Handles the password-change reply after closing the progress dialog and logging the raw text.
 * retCode "0000" shows a success toast, calls logoutAndGoToLogin and finishes the activity. Any
 * other code shows retMsg.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePasswdResponseListener implements Response.Listener<String>{
		final SettingChangePasswdActivity activity;
		ChangePasswdResponseListener(SettingChangePasswdActivity changePasswdActivity){
			this.activity = changePasswdActivity;
		}
		
		@Override
		public void onResponse(String response) {
			handleResponse(response);
		}

		public void handleResponse(String response){
			DialogUtils.dismissProgressDialog();
			
			AppUtils.logMessage("changePWD  response："+response);

			// A null response does nothing beyond closing the dialog. Malformed JSON only prints
			// its stack trace.
			if (response != null) {
				try {
					JSONObject json = new JSONObject(response);

					if (json.has("retCode") && "0000".equals(json.getString("retCode"))) {

						activity.showToast("修改成功");
						
						activity.logoutAndGoToLogin();
						activity.finish();
						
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
