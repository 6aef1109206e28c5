/*
 * Volley success callback for the photo submission. On retCode "0000" it posts message 5 to the
 * screen's handler, which marks the group complete and closes the screen; any other reply shows
 * retMsg.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SelectTakePicturesResponseListener implements Response.Listener {
    final SelectTakePictures activity;

    SelectTakePicturesResponseListener(SelectTakePictures activity) {
        this.activity = activity;
    }

    public void handleResponse(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("merchantTakePhotosService response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("retCode") && "0000".equals(jsonObject.getString("retCode"))) {
                    // Posted rather than run directly, so the completion steps run in the
                    // handler's order on its looper.
                    this.activity.uiHandler.sendEmptyMessage(5);
                } else if (jsonObject.has("retCode") && "0001".equals(jsonObject.getString("retCode"))) {
                    this.activity.showToast(jsonObject.getString("retMsg"));
                } else {
                    this.activity.showToast(jsonObject.getString("retMsg"));
                }
            } catch (JSONException e) {
                // Unlike the sibling listeners, a parse failure or a missing retMsg here shows a
                // toast instead of passing without a message.
                this.activity.showToast("数据异常");
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String)response);
    }
}
