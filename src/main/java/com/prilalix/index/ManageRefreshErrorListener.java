/*
 * Handles a failed main refresh: closes any progress dialog, stops the pull-to-refresh spinner and
 * shows a network-failure toast, leaving the summary as it was.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

class ManageRefreshErrorListener implements Response.ErrorListener {
    final IndexFragment fragment;

    ManageRefreshErrorListener(IndexFragment indexFragment) {
        fragment = indexFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgressDialog();
        fragment.swipeRefresh.setRefreshing(false);
        fragment.showToast("网络请求失败");
    }

}
