/*
 * Volley error listener for AddBankCardActivity: on any error it closes the progress dialog and
 * shows a fixed toast. The error's details are not read.
 */
package com.prilalix.index.more.bankcard;

import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class AddCardNetErrorListener implements com.android.volley.Response.ErrorListener {
    final AddBankCardActivity activity;

    AddCardNetErrorListener(AddBankCardActivity activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError volleyerror) {
        DialogUtils.dismissProgressDialog();
        activity.showToast("\u7F51\u7EDC\u8BF7\u6C42\u5931\u8D25");
    }
}
