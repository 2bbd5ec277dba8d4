/*
 * Lazily created app-wide singleton around one single-thread executor, so tasks handed to execute
 * run one at a time in submission order; a null task is ignored.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SyncExecutor {

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile SyncExecutor instance;

    private final ExecutorService executorService;

    private SyncExecutor() {
        executorService = Executors.newSingleThreadExecutor();
    }

    public static SyncExecutor getInstance() {
        if (instance == null) {
            synchronized (SyncExecutor.class) {
                if (instance == null) {
                    instance = new SyncExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (runnable == null) return;
        executorService.execute(runnable);
    }

    public void shutdown() {
        executorService.shutdownNow();
    }
}
