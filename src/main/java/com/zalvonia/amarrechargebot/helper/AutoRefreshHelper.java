/*
 * Calls a callback on the main thread every interval milliseconds, using one Runnable that
 * re-posts itself through a main-looper Handler. start schedules the first call one interval
 * later, and stop removes any pending post.
 */
package com.zalvonia.amarrechargebot.helper;

import android.os.Handler;
import android.os.Looper;

public class AutoRefreshHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final RefreshCallback callback;
    private Runnable runnable;

    public AutoRefreshHelper(long interval, RefreshCallback callback) {
        this.interval = interval;
        this.callback = callback;
        initRunnable();
    }

    private void initRunnable() {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRefresh();
                }
                // The repost comes after the callback, so calling stop() from inside onRefresh
                // does not end the loop.
                handler.postDelayed(this, interval);
            }
        };
    }

    public void start() {
        // Clearing first keeps repeated start calls from running two chains of the same runnable.
        stop();
        handler.postDelayed(runnable, interval);
    }

    public void stop() {
        handler.removeCallbacks(runnable);
    }

    public interface RefreshCallback {
        void onRefresh();
    }
}
