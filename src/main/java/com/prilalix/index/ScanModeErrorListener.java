package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

/**
 * On failure, closes the progress dialog opened by requestScanModes and logs the Volley error. The
 * swipe spinner is untouched because this request never starts it.
 */
class ScanModeErrorListener implements Response.ErrorListener {
    final IndexFragment outer;

    ScanModeErrorListener(IndexFragment indexFragment) {
        outer = indexFragment;
    }

    @Override
    public void onErrorResponse(VolleyError paramVolleyError) {
        AppUtils.logMessage("onErrorResponse:" + paramVolleyError.toString());
        DialogUtils.dismissProgressDialog();
        outer.showToast("网络请求失败");
    }

}
