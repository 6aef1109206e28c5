/*
 * Volley error callback for the announcement-list request that closes the shared progress dialog
 * and shows a fixed failure toast on the activity, ignoring the error details.
 */
package com.prilalix.index.more;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.tools.DialogUtils;

class AnnouncementListErrorListener implements Response.ErrorListener {
    final AnnouncementListActivity activity;

    AnnouncementListErrorListener(AnnouncementListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogUtils.dismissProgressDialog();
        this.activity.showToast("网络请求失败");
    }
}
