/*
 * Handles the server's reply to a change-phone task request. It closes the progress dialog, logs
 * the raw text, parses it as JSON and branches on the string code under the result key. Code "1"
 * passes the returned identifier to the activity's onChangeTaskCreated, and every other code shows
 * the server's result description as a toast.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

 class VerifyCodeResponseListener implements Response.Listener<String> {

    final VerifyCodeActivity activity;

    VerifyCodeResponseListener(VerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("创建修改手机拍照任务: response = " + response);

        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                // A null response, or a reply without the result key, is ignored without any
                // message.
                if (jsonObject.has("结果")) {
                    if ("1".equals(jsonObject.getString("结果"))) {
                        //返回的标识 identification
                        String identification = jsonObject.getString("标识");
                        activity.onChangeTaskCreated(identification);
                    } else if ("-1".equals(jsonObject.getString("结果")) || "-2".equals(jsonObject.getString("结果"))) {
                        activity.showToast(jsonObject.getString("结果描述"));
                    } else if ("-3".equals(jsonObject.getString("结果"))) {
                        //已经注册过的号码, 不可以更改成已经注册过的号码
                        activity.showToast("不可以更改成已经注册过的号码");
                        // For code -3 the activity is finished after the fixed message, and the
                        // server's description is then toasted as well.
                        activity.finish();
                        activity.showToast(jsonObject.getString("结果描述"));
                    } else if ("-4".equals(jsonObject.getString("结果"))) {
                        activity.showToast(jsonObject.getString("结果描述"));
                    } else {
                        activity.showToast(jsonObject.getString("结果描述"));
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing identifier or description key shows the exception text
            // as a toast.
            activity.showToast(e.toString());
        }

    }
}
