/*
 * Volley success callback for the device-list request. On retCode "0000" it passes the whole
 * parsed JSON object to the static DeviceListActivity.onDeviceListResponse, which takes the
 * activity explicitly; any other code shows retMsg as a toast.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceListResponseListener implements Response.Listener {
    final DeviceListActivity activity;

    DeviceListResponseListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    public void handleResponse(String response) {
        // Closed before parsing so the dialog goes away even when the body is null, a case that is
        // otherwise ignored without a message.
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("netDeviceList()  response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("retCode") && "0000".equals(jsonObject.getString("retCode"))) {
                    DeviceListActivity.onDeviceListResponse(this.activity, jsonObject);
                    return;
                }
                this.activity.showToast(jsonObject.getString("retMsg"));
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse(((String) response));
    }
}
