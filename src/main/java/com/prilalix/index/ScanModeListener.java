/*
 * Receives the scan-mode list requested for a home grid cell and opens the matching amount-entry
 * screen through IndexFragment. qrType is the same scan type that was sent in the request.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ScanModeListener implements Response.Listener<String>{
    final IndexFragment fragment;
    /**
     * "1" selects 被扫; any other value, such as "0" from grid position 0, selects 主扫.
     */
    final String qrType;

    ScanModeListener(IndexFragment indexFragment, String qrType) {
        fragment = indexFragment;
        this.qrType = qrType;
    }

    public void handleScanModeResponse(String response) {
        DialogUtils.dismissProgressDialog();

        AppUtils.logMessage("netCheckSupportedScanMode  response："
                + response);

        if (null != response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Success needs retCode to be present and equal to 0000. Otherwise retMsg is
                // shown, and a missing retMsg throws into the catch below.
                if (jsonObject.has("retCode") && "0000".equals(jsonObject.getString("retCode"))) {
                    AppUtils.logMessage("qr type = "
                            + qrType);
                    // The list is passed through as a string to become the supported_mode_list
                    // extra.
                    String scanModeList = AppUtils.getJsonStringOrEmpty(jsonObject,
                            "resultList");

                    if ("1".equals(qrType)) {
                        fragment.startInputAmountActivity("被扫", scanModeList);
                    } else { // 主扫
                        fragment.startInputAmountActivity("主扫", scanModeList);
                    }

                } else {
                    fragment.showToast(jsonObject.getString("retMsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog();
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleScanModeResponse(response);
    }
}
