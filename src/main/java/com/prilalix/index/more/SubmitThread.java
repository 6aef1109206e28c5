/*
 * Worker thread whose run calls the activity's submitTicket, reaching the activity through the
 * confirm callback.
 */
package com.prilalix.index.more;

class SubmitThread extends Thread {
    final SubmitConfirmCallback parent;

    SubmitThread(SubmitConfirmCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.submitTicket();
    }
}
