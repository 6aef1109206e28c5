/*
 * Callback for the delete confirmation dialog: on success it submits manage type "1" with the
 * shown card's id. onFailure does nothing.
 */
package com.prilalix.index.more.bankcard;

class DeleteBankCardAction implements com.prilalix.xqd.common.callback.Callback {
  final SetBankCardActivity activity;

  DeleteBankCardAction(SetBankCardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onFailure() {

  }

  @Override
  public void onSuccess() {
    activity.submitBankCardOperation("1", activity.bankbean.getCardId());
  }

}
