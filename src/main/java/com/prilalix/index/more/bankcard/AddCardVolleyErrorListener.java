/*
 * Volley error listener for AddBankCardActivity requests: any error closes the progress dialog and
 * shows a network-failure toast. The VolleyError itself is ignored.
 */
package com.prilalix.index.more.bankcard;

import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class AddCardVolleyErrorListener implements com.android.volley.Response.ErrorListener {
    final AddBankCardActivity activity ;

    AddCardVolleyErrorListener(AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgressDialog();
        activity.showToast("网络请求失败");
    }
}
