package com.prilalix.index.more.bankcard;

/**
 * Holds owner name, card number and bank code until the callback succeeds, then passes all three
 * to addCardWithDetails. Failure is ignored.
 */
class AddBankCardRequestAction implements com.prilalix.xqd.common.callback.Callback {

    final AddBankCardActivity activity;
    final String ownerName ;
    final String cardNumber ;
    final String bankCode ;

    AddBankCardRequestAction(final AddBankCardActivity activity , 
            final String ownerName , 
            final String cardNumber , final String bankCode) {
        this.activity = activity;
        this.ownerName = ownerName ;
        this.cardNumber = cardNumber ;
        this.bankCode = bankCode ;
    }

    @Override
    public void onSuccess() {
        activity.addCardWithDetails(ownerName,cardNumber,bankCode);

    }

    @Override
    public void onFailure() {
    }
}
