/*
 * Confirm action of the submit dialog. It shows a progress dialog, then runs submitTicket on a new
 * SubmitThread away from the main thread; cancelling does nothing.
 */
package com.prilalix.index.more;

import com.prilalix.common.tools.DialogUtils;
import com.prilalix.xqd.common.callback.Callback;

class SubmitConfirmCallback implements Callback {
    final SelectTakePictures activity;

    SubmitConfirmCallback(SelectTakePictures activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        DialogUtils.showProgressDialog(this.activity, "正在提交数据...");
        new SubmitThread(this).start();
    }

    @Override
    public void onFailure() {
    }
}
