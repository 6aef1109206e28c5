/*
 * Handles the server's verdict on a submitted code. A retCode of exactly 0000 moves on to the
 * new-password screen through goToUpdatePwd; any other reply shows the server's retMsg as a toast.
 */
package com.prilalix.index.userinfo.login.ui;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class NextStepResponseListener implements Response.Listener {
    final ForgetPWDGetVcodeActivity activity;
    
    NextStepResponseListener(ForgetPWDGetVcodeActivity activity) {
        this.activity = activity;
    }
    
    public void handleResponse(String response) {
    	DialogUtils.dismissProgressDialog();
    	
		AppUtils.logMessage("netGetVerifyCode response："+response);
		if (null != response) {
			JSONObject responseData;
			try {
				responseData = new JSONObject(response);
				if (responseData.has("retCode") && "0000".equals(responseData.getString("retCode"))) {
					activity.goToUpdatePwd();
				} else {
					activity.showToast(responseData.getString("retMsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
    public void onResponse(Object response) {
        handleResponse((String)response);
    }
}
