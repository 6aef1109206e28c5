package com.prilalix.index;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the main refresh reply and routes by retCode.
 */
class ManageRefreshListener implements
        Response.Listener<String> {
    final IndexFragment outer;

    ManageRefreshListener(IndexFragment indexFragment) {
        outer = indexFragment;
    }

    public void handleRefreshResponse(String response) {
        // The dialog and spinner are cleared first, so every reply ends the loading state,
        // including a null one.
        DialogUtils.dismissProgressDialog();
        outer.swipeRefresh.setRefreshing(false);
        AppUtils.logMessage("netManageRefresh response："
                + response);

        // A null response is dropped without any message.
        if (null != response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("retCode")) {
                    String retCode = jsonObject.getString("retCode");
                    // "0000" means success. "0019" shows the message and then logs out. Any other
                    // code shows retMsg, and a missing retMsg throws into the catch without a
                    // message.
                    if ("0000".equals(retCode)) {
                        outer.handleMainData(jsonObject);
                    } else if ("0019".equals(retCode)) {
                        outer.showToast(jsonObject.getString("retMsg"));
                        outer.logout();
                    } else {
                        outer.showToast(jsonObject.getString("retMsg"));
                    }
                } else {
                    outer.showToast("数据异常");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog();
                outer.swipeRefresh.setRefreshing(false);
            }
        }
    }


    @Override
    public void onResponse(String response) {
        handleRefreshResponse(response);
    }
}
