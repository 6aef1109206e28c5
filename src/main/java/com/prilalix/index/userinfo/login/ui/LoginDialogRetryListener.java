package com.prilalix.index.userinfo.login.ui;

import com.prilalix.xqd.common.callback.Callback;

/**
 * Dialog callback that opens the forgotten password flow on its second action.
 */
class LoginDialogRetryListener implements Callback {

    final LoginActivity activity;

    LoginDialogRetryListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
    }

    /**
     * Only this second action leads anywhere, to the forgotten-password flow. The first action
     * does nothing.
     */
    @Override
    public void onFailure() {
        activity.goToForgetPwd();
    }
}
