package com.prilalix.index;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the trade query reply: "0000" adds the page, any other code shows retMsg.
 */
class TradeQueryListener implements Response.Listener<String> {
    final TradeRecordFragment fragment;

    TradeQueryListener(TradeRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("netTradeQuery response：" + response);
        fragment.listView.hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if ("0000".equals(AppUtils.getJsonStringOrEmpty(jsonObject, "retCode"))) {
                fragment.handleTrades(jsonObject);
            } else {
                fragment.showToast(jsonObject.getString("retMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            fragment.showToast("数据异常");
        }
    }
}
