/*
 * Repeats SyncManager.syncNow on the main thread at a fixed interval until stopped, using one
 * self-reposting Runnable on a main-looper Handler.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncTask {

    private final Handler handler =
            new Handler(Looper.getMainLooper());

    private final SyncManager syncManager;
    private final long intervalMillis;

    private final AtomicBoolean running = new AtomicBoolean(false);

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A run that begins after stop cleared the flag exits without rescheduling.
            if (!running.get()) {
                return;
            }

            syncManager.syncNow();
            // The next run is scheduled only after syncNow returns, so sync time adds to each gap,
            // and an exception from syncNow ends the loop.
            handler.postDelayed(this, intervalMillis);
        }
    };

    public SyncTask(SyncManager syncManager, long intervalMillis) {
        this.syncManager = syncManager;
        this.intervalMillis = intervalMillis;
    }

    public void start() {
        // Repeated start calls can't post a second copy of the runnable.
        if (running.compareAndSet(false, true)) {
            handler.postDelayed(runnable, intervalMillis);
        }
    }

    public void stop() {
        running.set(false);
        handler.removeCallbacks(runnable);
    }

    public boolean isRunning() {
        return running.get();
    }
}
