/*
 * Volley success callback for the device-bind request. On retCode "0000" it stores the returned
 * code in the activity and reveals it in the code layout; any other code shows retMsg as a toast.
 */
package com.prilalix.index.more;

import android.view.View;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceBindResponseListener implements Response.Listener {
    final DeviceBindActivity activity;

    DeviceBindResponseListener(DeviceBindActivity activity) {
        this.activity = activity;
    }

    public void handleResponse(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("netDeviceList()  response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("retCode") && "0000".equals(jsonObject.getString("retCode"))) {
                    // The code is kept in pendingResult as well as displayed; a missing "code" key
                    // throws before the layout is made visible.
                    this.activity.pendingResult = jsonObject.getString("code");
                    this.activity.codeLayout.setVisibility(View.VISIBLE);
                    this.activity.codeView.setText(this.activity.pendingResult);
                    return;
                }
                this.activity.showToast(jsonObject.getString("retMsg"));
            } catch (JSONException e) {
                // A malformed reply or a missing key is only printed, so the user sees no message
                // in that case.
                e.printStackTrace();
                DialogUtils.dismissProgressDialog();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse(((String)response));
    }
}
