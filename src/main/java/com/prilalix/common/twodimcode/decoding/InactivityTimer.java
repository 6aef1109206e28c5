/*
 * Finishes the given activity once five minutes pass without a call to onActivity; the constructor
 * starts the first countdown and shutdown cancels it.
 */
package com.prilalix.common.twodimcode.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 界面空闲5分钟后自动关闭
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    /**
     * 有操作，重新计时
     */
    public void onActivity() {
        handler.removeCallbacks(finishTask);
        // Removing first keeps a single pending task, so each call restarts the full 300,000 ms
        // wait.
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
