package com.prilalix.index.userinfo.login.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.tools.DialogUtils;

/**
 * Error listener for login requests.
 * Handles network errors during login.
 */
class LoginErrorListener implements Response.ErrorListener {

    /** Parent activity reference */
    final LoginActivity activity;

    /**
     * Constructs an error listener.
     *
     * @param activity parent activity
     */
    LoginErrorListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Callback when login request fails.
     * Dismisses the progress dialog and shows an error message.
     *
     * @param error volley error object
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley failure, including a timeout, gets the same fixed message. The error itself
        // is neither logged nor shown.
        DialogUtils.dismissProgressDialog();
        activity.showToast("网络请求失败");
    }
}
