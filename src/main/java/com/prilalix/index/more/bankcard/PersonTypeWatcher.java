/*
 * Text watcher that acts only while accountType is "person". Non-empty text enables submit and
 * sets cardNumberValid; empty text disables submit and clears it. Unlike CompanyRegistWatcher, it
 * toggles the button directly instead of calling updateSubmitState.
 */
package com.prilalix.index.more.bankcard;

import android.text.Editable;
import android.text.TextWatcher;

class PersonTypeWatcher implements TextWatcher {
    final AddBankCardActivity activity;

    PersonTypeWatcher(AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String cardNumber = s.toString();
        if ("person".equals(activity.accountType)) {
            if (cardNumber.length() > 0) {
                activity.enableSubmit();
                activity.cardNumberValid = true;
            } else if (cardNumber.length() == 0) {
                activity.disableSubmit();
                activity.cardNumberValid = false;
            }
        }
    }

}
