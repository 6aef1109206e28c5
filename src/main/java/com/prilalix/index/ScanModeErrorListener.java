/*
 * Handles a failed scan-mode request: logs the Volley error, closes the progress dialog opened by
 * requestScanModes and shows a network-failure toast, so no amount screen opens.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

class ScanModeErrorListener implements Response.ErrorListener {
    final IndexFragment fragment;

    ScanModeErrorListener(IndexFragment indexFragment) {
        fragment = indexFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.logMessage("onErrorResponse:" + error.toString());
        DialogUtils.dismissProgressDialog();
        fragment.showToast("网络请求失败");
    }

}
