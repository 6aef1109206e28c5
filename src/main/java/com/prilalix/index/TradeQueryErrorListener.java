package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

/**
 * When the trade query fails, ends the loading state and tells the user.
 */
class TradeQueryErrorListener implements Response.ErrorListener {
    final TradeRecordFragment fragment;

    TradeQueryErrorListener(TradeRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgressDialog();
        fragment.listView.hideLoading();
        fragment.showToast("网络请求失败");
    }
}
