/*
 * Receives the main refresh reply as a string and routes it into IndexFragment by retCode: 0000
 * fills the home screen, 0019 signs the user out, and any other code shows the server's message.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ManageRefreshListener implements
        Response.Listener<String> {
    final IndexFragment fragment;

    ManageRefreshListener(IndexFragment indexFragment) {
        fragment = indexFragment;
    }

    public void handleRefreshResponse(String response) {
        // The dialog and spinner are stopped first so they end on every path, including a null
        // body, which is otherwise ignored.
        DialogUtils.dismissProgressDialog();
        fragment.swipeRefresh.setRefreshing(false);
        AppUtils.logMessage("netManageRefresh response："
                + response);

        if (null != response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("retCode")) {
                    String retCode = jsonObject.getString("retCode");
                    if ("0000".equals(retCode)) {
                        fragment.handleMainData(jsonObject);
                    } else if ("0019".equals(retCode)) {
                        fragment.showToast(jsonObject.getString("retMsg"));
                        // The server message is shown before logout, which finishes the activities
                        // and opens the login screen.
                        fragment.logout();
                    } else {
                        fragment.showToast(jsonObject.getString("retMsg"));
                    }
                } else {
                    // A body without retCode only shows a generic data-error toast.
                    fragment.showToast("数据异常");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog();
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }


    @Override
    public void onResponse(String response) {
        handleRefreshResponse(response);
    }
}
