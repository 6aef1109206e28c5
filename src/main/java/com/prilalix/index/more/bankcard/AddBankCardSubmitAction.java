/*
 * Callback that, on success, calls addAccount with the activity's accountName (read when onSuccess
 * runs) and bankCardNo passed through trimCardNumber. onFailure does nothing.
 */
package com.prilalix.index.more.bankcard;

class AddBankCardSubmitAction implements com.prilalix.xqd.common.callback.Callback {

    final AddBankCardActivity activity;
    final String bankCardNo;

    AddBankCardSubmitAction(AddBankCardActivity activity, String bankCardNo) {
        this.activity = activity;
        this.bankCardNo = bankCardNo;
    }

    public void onFailure() {
    }

    public void onSuccess() {
        activity.addAccount(activity.accountName, activity.trimCardNumber(bankCardNo));
    }
}
