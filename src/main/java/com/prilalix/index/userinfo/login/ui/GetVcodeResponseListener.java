/*
 * Parses the server reply to a code request for ForgetPWDGetVcodeActivity. A retCode of 0000
 * starts the activity's countdown timer, which locks the get-code label; any other reply shows the
 * server's retMsg as a toast.
 */
package com.prilalix.index.userinfo.login.ui;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class GetVcodeResponseListener implements Response.Listener {
    final ForgetPWDGetVcodeActivity activity;
    
    GetVcodeResponseListener(ForgetPWDGetVcodeActivity activity) {
        this.activity = activity;
    }
    
    public void handleResponse(String response) {
    	DialogUtils.dismissProgressDialog();
    	
		AppUtils.logMessage("netGetVerifyCode response："+response);
		// A null response is only logged. Invalid JSON or a missing retMsg throws, which is caught
		// here and shows 数据异常.
		if (null != response) {
			JSONObject responseData;
			try {
				responseData = new JSONObject(response);
				// retCode must be present and be exactly the string 0000; a reply without it falls
				// to the retMsg branch.
				if (responseData.has("retCode") && "0000".equals(responseData.getString("retCode"))) {
					activity.countDownTimer.start();
				} else {
					activity.showToast(responseData.getString("retMsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				activity.showToast("数据异常");
			}
		}
    }
    
    @Override
    public void onResponse(Object response) {
        // Volley delivers an Object; the cast expects the request to yield a String body.
        handleResponse((String)response);
    }
}
