/*
 * Volley error callback for the device-list request that closes the shared progress dialog and
 * shows a fixed failure toast, discarding the error itself.
 */
package com.prilalix.index.more;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class DeviceListErrorListener implements Response.ErrorListener {
    final DeviceListActivity activity;

    DeviceListErrorListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogUtils.dismissProgressDialog();
        this.activity.showToast("网络请求失败");
    }
}
