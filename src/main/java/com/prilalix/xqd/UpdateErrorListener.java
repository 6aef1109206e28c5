/*
 * Error callback for the update check. It only logs, so update preferences saved earlier stay
 * unchanged and startup continues.
 */
package com.prilalix.xqd;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.AppUtils;

class UpdateErrorListener implements Response.ErrorListener {
    final MainActivity activity;

    UpdateErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.logMessage("onErrorResponse");

    }

}
