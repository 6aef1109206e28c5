package com.prilalix.index.userinfo.login.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the password field: it counts as filled when it is not empty (spaces count, as in the
 * login button's test), and the button state is refreshed.
 */
class PasswordTextWatcher implements TextWatcher {

    final LoginActivity activity;

    PasswordTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.pwdValid = s.length() > 0;
        activity.updateLoginButton();
    }
}
