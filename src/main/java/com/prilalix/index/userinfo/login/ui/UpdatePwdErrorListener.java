/*
 * Handles a failed password update for ForgetUpdatePWDActivity. It dismisses the shared progress
 * dialog and shows a network-failure toast, keeping the screen open so the user can submit again.
 */
package com.prilalix.index.userinfo.login.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class UpdatePwdErrorListener implements Response.ErrorListener {
    final ForgetUpdatePWDActivity activity;
    
    UpdatePwdErrorListener(ForgetUpdatePWDActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
    	DialogUtils.dismissProgressDialog();
    	activity.showToast("网络请求失败");
    }
}
