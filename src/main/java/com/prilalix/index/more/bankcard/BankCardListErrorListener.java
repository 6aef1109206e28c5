/*
 * Volley error listener for BankCardManagement's card list request: it closes the progress dialog
 * and shows a network-failure toast.
 */
package com.prilalix.index.more.bankcard;

import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class BankCardListErrorListener implements com.android.volley.Response.ErrorListener {
    final BankCardManagement activity;

    BankCardListErrorListener(BankCardManagement activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError volleyerror) {
        DialogUtils.dismissProgressDialog();
        activity.showToast("网络请求失败");
    }
}
