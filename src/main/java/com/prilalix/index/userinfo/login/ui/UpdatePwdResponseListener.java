/*
 * Handles the server reply to the new-password request. On a retCode of 0000 it shows a success
 * toast and finishes ForgetUpdatePWDActivity. Because the code step already finished itself, the
 * user lands on the screen that opened recovery, such as LoginActivity. Other replies show the
 * server's retMsg.
 */
package com.prilalix.index.userinfo.login.ui;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class UpdatePwdResponseListener implements Response.Listener {
    final ForgetUpdatePWDActivity activity;
    
    UpdatePwdResponseListener(ForgetUpdatePWDActivity activity) {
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
					activity.showToast("修改密码成功");
					
					activity.finish();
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
