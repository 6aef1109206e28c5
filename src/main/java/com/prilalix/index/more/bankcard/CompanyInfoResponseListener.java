/*
 * Handles the reply that fills in company names on AddBankCardActivity. onResponse casts Volley's
 * reply to String, and onUserInfoResponse closes the dialog, logs the reply and parses it. On
 * retCode "0000" it takes the first entry of the username array and stores legalName and
 * registName on the activity. It then shows mainLayout and refreshes the name display. Other codes
 * toast retMsg.
 */
package com.prilalix.index.more.bankcard;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

class CompanyInfoResponseListener implements Response.Listener {
    final AddBankCardActivity activity ;

    CompanyInfoResponseListener(AddBankCardActivity activity) {
        this.activity = activity;
    }

    public void onUserInfoResponse(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("netGetUserName() response：" + response);
        if (response != null) {

            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("retCode")) {
                    if ("0000".equals(responseObject
                            .getString("retCode"))) {
                        String strReponse = responseObject.getString("username");
                        JSONArray jsonArray = new JSONArray(strReponse);
                        // An empty array makes getJSONObject(0) throw. The catch then only prints
                        // the stack trace, and mainLayout is not shown by this call.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        activity.legalName = AppUtils.getJsonStringOrEmpty(jsonObject, "legalName");
                        activity.registName = AppUtils.getJsonStringOrEmpty(jsonObject, "registName");

                        // The layout is revealed only after both names are stored on the activity.
                        activity.mainLayout.setVisibility(View.VISIBLE);
                        activity.updateLegalNameDisplay(activity.legalName, activity.registName);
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
        onUserInfoResponse((String) response);
    }
}
