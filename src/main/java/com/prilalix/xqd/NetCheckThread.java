/*
 * Thread that runs MainActivity.checkNetFramework, so the request setup stays off the main thread.
 */
package com.prilalix.xqd;

class NetCheckThread extends Thread {
    final MainActivity activity;

    NetCheckThread(MainActivity activity) {
        super();
        this.activity = activity;
    }

	@Override
    public void run() {
        activity.checkNetFramework();
    }

}
