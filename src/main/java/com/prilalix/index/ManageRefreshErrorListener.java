package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

/**
 * When the main refresh fails, clears both loading indicators and tells the user.
 */
class ManageRefreshErrorListener implements Response.ErrorListener {
    final IndexFragment outer;

    ManageRefreshErrorListener(IndexFragment indexFragment) {
        outer = indexFragment;
    }

    @Override
    public void onErrorResponse(VolleyError paramVolleyError) {
        DialogUtils.dismissProgressDialog();
        outer.swipeRefresh.setRefreshing(false);
        outer.showToast("网络请求失败");
    }

}
