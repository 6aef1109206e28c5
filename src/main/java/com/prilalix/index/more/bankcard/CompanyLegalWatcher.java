package com.prilalix.index.more.bankcard;

import android.text.Editable;
import android.text.TextWatcher;

class CompanyLegalWatcher implements TextWatcher {
    
    final AddBankCardActivity activity ;
    CompanyLegalWatcher(AddBankCardActivity activity){
        this.activity = activity ;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only for company accounts. Whether this field is non-empty is stored in bankNameValid,
     * then the activity recomputes the submit button.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String bankName = s.toString();
        if ("company".equals(activity.accountType)) {
            if (bankName.length() > 0) {
                activity.bankNameValid = true;
            } else if (bankName.length() == 0) {
                activity.bankNameValid = false;
            }
            activity.updateSubmitState();
        }
    }
}
