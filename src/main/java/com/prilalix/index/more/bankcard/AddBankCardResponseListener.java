/*
 * Handles the server's reply to an add-card request. Volley passes the raw reply to onResponse,
 * which casts it to String for onAddCardResponse. That method closes the progress dialog, logs the
 * reply and parses it as JSON. It then opens the activity's success screen, toasts the server's
 * message, or toasts a data error when retCode is absent.
 */
package com.prilalix.index.more.bankcard;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

class AddBankCardResponseListener implements Response.Listener {
    final AddBankCardActivity activity;

    AddBankCardResponseListener(AddBankCardActivity activity) {
        this.activity = activity;
    }

    public void onAddCardResponse(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("netAddBankcard() response：" + response);
        // A null reply stops here, after the dialog is closed and the reply logged.
        if (response != null) {

            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("retCode")) {
                    // "0000" is success and opens the success screen with the added card's bank,
                    // which the reply may give. Any other code shows the server's retMsg.
                    if ("0000".equals(responseObject.getString("retCode"))) {
                        activity.showAddSuccess(responseObject.optString("银行卡开户行名称"));
                    } else {
                        activity.showToast(responseObject.getString("retMsg"));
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
        onAddCardResponse((String) response);
    }
}
