package com.prilalix.index.userinfo.login.ui;

import android.content.Intent;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.index.more.SettingChangePasswdActivity;
import com.prilalix.shanghuban.R;

import org.json.JSONObject;

/**
 * Listener invoked when login request completes.
 * Processes login response and handles authentication.
 */
class LoginResponseListener implements Response.Listener {

    /** Parent activity reference */
    final LoginActivity activity;

    /** Phone number used for login */
    final String phoneNo;

    /**
     * Constructs a login response listener.
     *
     * @param activity parent activity
     * @param phoneNo phone number used to log in
     */
    LoginResponseListener(LoginActivity activity, String phoneNo) {
        // Kept so the success path can trim and store the number exactly as the user entered it.
        this.activity = activity;
        this.phoneNo = phoneNo;
    }

    /**
     * Handles login response from server.
     * Parses response and processes authentication.
     *
     * @param response response string from server
     */
    public void handleLoginResponse(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("login response：" + response);
        DialogUtils.dismissProgressDialog();
        // A null response returns with the dialog already dismissed, so the screen stays as it is
        // and no message appears.
        if (response == null)
            return;
        try {
            JSONObject result = new JSONObject(response);
            // Without retCode the server message is shown. If retMsg is also absent, getString
            // throws and the catch shows the generic error instead.
            if (!result.has("retCode")) {
                activity.showToast(result.getString("retMsg"));
                return;
            }
            String retCode = result.getString("retCode");
            if ("0000".equals(retCode)) {
                // userNumber is set before the other fields are read. If a later getString
                // throws, nothing is persisted, but userNumber keeps the new value.
                activity.userNumber = result.getString("userNumber");
                String userTicket = result.getString("accessCredentials");
                String userName = result.getString("userName");
                AppUtils.logMessage("登录成功");
                SecurePrefs.putString(activity, activity.getString(R.string.user_code), activity.userNumber);
                SecurePrefs.putString(activity, activity.getString(R.string.user_ticket), userTicket);
                SecurePrefs.putString(activity, activity.getString(R.string.user_name), userName);
                // phone_no gets the trimmed number while "account" keeps it as entered, so a
                // trailing space survives only under "account".
                SecurePrefs.putString(activity, activity.getString(R.string.phone_no), phoneNo.trim());
                SecurePrefs.putString(activity, "account", phoneNo);
                activity.goToIndex();
            } else if ("0007".equals(retCode)) {
                // Code 0007 opens the change-password screen. No credentials are stored and the
                // index screen is not opened.
                Intent intent = new Intent(activity, SettingChangePasswdActivity.class);
                activity.startActivity(intent);
            } else if ("0001".equals(retCode)) {
                activity.showConfirmAlert(result.getString("retMsg"));
            } else if ("0008".equals(retCode)) {
                activity.showForgetPwdAlert(result.getString("retMsg"));
            } else {
                activity.showToast(result.getString("retMsg"));
            }
        } catch (Exception e) {
            DialogUtils.dismissProgressDialog();
            e.printStackTrace();
            activity.showToast("数据异常");
        }
    }

    /**
     * Callback when login request completes successfully.
     *
     * @param response JSON response from server
     */
    @Override
    public void onResponse(Object response) {
        // The cast assumes the request delivers a String. Any other type throws ClassCastException
        // here, outside the try block.
        handleLoginResponse((String) response);
    }
}
