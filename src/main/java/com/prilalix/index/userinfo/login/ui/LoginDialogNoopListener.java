/*
 * Implements Callback with empty bodies for both outcomes, keeping the passed LoginActivity in a
 * field that neither method reads.
 */
package com.prilalix.index.userinfo.login.ui;

import com.prilalix.xqd.common.callback.Callback;

/**
 * Dialog callback that does nothing on either action.
 */
class LoginDialogNoopListener implements Callback {

    final LoginActivity activity;

    LoginDialogNoopListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}
