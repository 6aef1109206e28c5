/*
 * Volley error listener for SetBankCardActivity's management requests, both set-default and
 * delete. It closes the progress dialog and shows a network-failure toast.
 */
package com.prilalix.index.more.bankcard;

import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class SetDefaultErrorListener implements com.android.volley.Response.ErrorListener {
    final SetBankCardActivity activity;

    SetDefaultErrorListener(SetBankCardActivity activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError volleyerror) {
        DialogUtils.dismissProgressDialog();
        activity.showToast("网络请求失败");
    }
}
