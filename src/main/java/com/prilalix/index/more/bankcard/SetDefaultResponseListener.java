/*
 * Handles replies to both set-default and delete requests. onResponse casts Volley's reply to
 * String, and onSetDefaultResponse closes the dialog, logs the reply and parses it. Code "0000"
 * calls onOperationSucceeded, which ends the activity with RESULT_OK. Other codes toast retMsg,
 * and a reply without retCode toasts a data error.
 */
package com.prilalix.index.more.bankcard;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

class SetDefaultResponseListener implements Response.Listener {
    final SetBankCardActivity activity ;

    SetDefaultResponseListener(SetBankCardActivity activity) {
        this.activity = activity;
    }

    public void onSetDefaultResponse(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("netGetUserName() response：" + response);
        if (response != null) {

            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("retCode")) {
                    if ("0000".equals(responseObject
                            .getString("retCode"))) {
                        activity.onOperationSucceeded();
                    } else {
                        activity.showToast(responseObject
                                .getString("retMsg"));
                    }
                } else {
                    activity.showToast("数据异常");
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                DialogUtils.dismissProgressDialog();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        onSetDefaultResponse((String) response);
    }
}
