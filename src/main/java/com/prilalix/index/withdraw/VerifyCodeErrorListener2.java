/*
 * Handles a failed network request on the verify-code screen by closing the shared progress dialog
 * and showing the activity a fixed network-failure toast.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

class VerifyCodeErrorListener2 implements Response.ErrorListener {

    final VerifyCodeActivity activity;

    VerifyCodeErrorListener2(VerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgressDialog();
        activity.showToast("网络请求失败");
    }
}
