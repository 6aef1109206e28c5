/*
 * Handles the bank card list reply for BankCardManagement. onResponse casts the Volley reply to
 * String. onBankCardListResponse then closes the dialog, logs the reply and parses it. On retCode
 * "0000" it hands the bankCardList array to the activity's determineEmptyState. Other codes toast
 * retMsg, and a reply without retCode toasts a data error.
 */
package com.prilalix.index.more.bankcard;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

class BankCardListResponseListener implements Response.Listener {
    final BankCardManagement activity;

    BankCardListResponseListener(BankCardManagement activity) {
        this.activity = activity;
    }

    public void onBankCardListResponse(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("netGetUserName() response：" + response);
        if (response != null) {

            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("retCode")) {
                    if ("0000".equals(responseObject
                            .getString("retCode"))) {
                        // The list is read as text and parsed again into a JSONArray. A value that
                        // is not an array text makes the JSONArray constructor throw.
                        String strReponse = responseObject.getString("bankCardList");
                        activity.determineEmptyState(new JSONArray(strReponse));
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
        onBankCardListResponse((String) response);
    }
}
