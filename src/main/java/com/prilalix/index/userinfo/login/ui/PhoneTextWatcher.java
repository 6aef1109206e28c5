package com.prilalix.index.userinfo.login.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the account field: it counts as filled when its trimmed text is not empty, the same
 * test the login button applies, and the button state is refreshed.
 */
class PhoneTextWatcher implements TextWatcher {

    final LoginActivity activity;

    PhoneTextWatcher(LoginActivity activity) {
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
        activity.phoneValid = s.toString().trim().length() > 0;
        activity.updateLoginButton();
    }
}
