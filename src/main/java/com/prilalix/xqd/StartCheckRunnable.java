/*
 * Runnable posted by MainActivity's splash handler. Running it calls checkUserState to pick the
 * next screen.
 */
package com.prilalix.xqd;

class StartCheckRunnable implements Runnable {
    final MainActivity activity;

    StartCheckRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkUserState();
    }

}
