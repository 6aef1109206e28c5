/*
 * Volley error callback for the update check on the account and security screen. It closes the
 * progress dialog, logs the event and shows a fixed failure toast.
 */
package com.prilalix.index.more;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

class SettingUpdateErrorListener implements Response.ErrorListener {
    final SettingAccountAndSecurity activity;

    SettingUpdateErrorListener(SettingAccountAndSecurity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("onErrorResponse");
        this.activity.showToast("联网失败");
    }
}
