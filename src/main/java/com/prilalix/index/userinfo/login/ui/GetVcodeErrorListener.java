/*
 * Handles a failed code request for ForgetPWDGetVcodeActivity by dismissing the shared progress
 * dialog and showing a network-failure toast. The countdown is never started here, so the user can
 * ask again at once.
 */
package com.prilalix.index.userinfo.login.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class GetVcodeErrorListener implements Response.ErrorListener {
    final ForgetPWDGetVcodeActivity activity;
    
    GetVcodeErrorListener(ForgetPWDGetVcodeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
    	DialogUtils.dismissProgressDialog();
    	activity.showToast("网络请求失败");
    }
}
