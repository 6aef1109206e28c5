package com.prilalix.index.more.bankcard;

/**
 * Holds owner name, card number and bank name until the callback succeeds, then passes all three
 * to addCardWithDetails. Failure is ignored.
 */
class AddBankCardRequestAction implements com.prilalix.xqd.common.callback.Callback {

    final AddBankCardActivity activity;
    final String ownerName ;
    final String cardNumber ;
    final String bankName ;

    AddBankCardRequestAction(final AddBankCardActivity activity , 
            final String ownerName , 
            final String cardNumber , final String bankName) {
        this.activity = activity;
        this.ownerName = ownerName ;
        this.cardNumber = cardNumber ;
        this.bankName = bankName ;
    }

    @Override
    public void onSuccess() {
        activity.addCardWithDetails(ownerName,cardNumber,bankName);

    }

    @Override
    public void onFailure() {
    }
}
