/*
 * Handles the reply to a withdrawal request and carries the value captured at construction through
 * to the success screen. After closing the progress dialog and logging, it parses the JSON. A
 * retCode of "0000" calls goToSuccess(value); otherwise retMsg is shown as a toast.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class WithdrawResponseListener implements Response.Listener<String> {

    final WithdrawActivity activity;
    /**
     * Fixed when the listener is built and handed unchanged to goToSuccess on success.
     */
    final String value;

    WithdrawResponseListener(WithdrawActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onResponse(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("netWithdraw()  response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has("retCode") && "0000".equals(jsonObject.getString("retCode"))) {
                    activity.goToSuccess(value);
                } else {
                    activity.showToast(jsonObject.getString("retMsg"));
                }

            } catch (JSONException e) {
                // Malformed replies are only printed, so the user sees no message.
                e.printStackTrace();
                DialogUtils.dismissProgressDialog();
            }
        }
    }


}
