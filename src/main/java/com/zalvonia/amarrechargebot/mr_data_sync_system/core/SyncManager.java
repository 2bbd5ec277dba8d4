/*
 * Coordinates syncing of registered repositories as a process-wide singleton. init must run first:
 * it stores the application context and config and creates the SyncTask, and every method that
 * calls ensureInitialized throws until then. start sets RUNNING, optionally syncs at once, then
 * starts the SyncTask, which calls syncNow back on each interval until stop. syncNow walks a copy
 * of the repository list and calls sync on each, while an atomic flag drops calls that arrive
 * during a sync in progress.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.core;

import android.content.Context;

import com.zalvonia.amarrechargebot.mr_data_sync_system.repository.BaseRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager {

    private static volatile SyncManager instance;

    private final List<BaseRepository<?>> repositories =
            Collections.synchronizedList(new ArrayList<>());

    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean syncing = new AtomicBoolean(false);

    private Context appContext;
    private SyncTask syncTask;

    private SyncConfig config = SyncConfig.builder().build();
    /**
     * Volatile so getState on any thread sees the latest value written by init, start or stop.
     */
    private volatile SyncState state = SyncState.STOPPED;

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, SyncConfig config) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }

        // Storing the application context keeps the singleton from holding a shorter-lived
        // context.
        this.appContext = context.getApplicationContext();
        this.config = (config == null) ? SyncConfig.builder().build() : config;
        // The task captures the interval now, so a different interval needs another init.
        this.syncTask = new SyncTask(this, this.config.getIntervalMillis());

        initialized.set(true);
        state = SyncState.IDLE;
    }

    public Context getAppContext() {
        ensureInitialized();
        return appContext;
    }

    public void registerRepository(BaseRepository<?> repository) {
        ensureInitialized();

        if (repository == null) {
            throw new IllegalArgumentException("repository == null");
        }

        synchronized (repositories) {
            // Duplicates by equals are ignored, so a repository registered twice is still synced
            // once per pass.
            if (!repositories.contains(repository)) {
                repositories.add(repository);
            }
        }
    }

    /**
     * Needs no init; removing a repository that was never registered changes nothing.
     */
    public void unregisterRepository(BaseRepository<?> repository) {
        synchronized (repositories) {
            repositories.remove(repository);
        }
    }

    /**
     * Safe snapshot:
     * prevents ConcurrentModificationException when repositories change during sync.
     */
    public List<BaseRepository<?>> getRepositoriesSnapshot() {
        synchronized (repositories) {
            return new ArrayList<>(repositories);
        }
    }

    public void start() {
        ensureInitialized();

        if (syncTask == null) {
            syncTask = new SyncTask(this, config.getIntervalMillis());
        }

        state = SyncState.RUNNING;

        // This sync runs on the calling thread before the task is scheduled, so the first timed
        // sync comes one full interval later.
        if (config.isSyncOnStart()) {
            syncNow();
        }

        syncTask.start();
    }

    public void stop() {
        if (syncTask != null) {
            syncTask.stop();
        }
        state = SyncState.STOPPED;
    }

    /**
     * Safe sync:
     * - uses a snapshot list
     * - prevents overlapping syncs
     * - a repository that throws still ends the sync, so later calls are not locked out
     */
    public void syncNow() {
        ensureInitialized();

        // A call made while another sync is running returns at once and is not queued for later.
        if (!syncing.compareAndSet(false, true)) {
            return;
        }

        try {
            for (BaseRepository<?> repository : getRepositoriesSnapshot()) {
                // An exception here reaches the caller and skips the rest of this pass's
                // repositories.
                repository.sync();
            }
        } finally {
            syncing.set(false);
        }
    }

    public SyncState getState() {
        return state;
    }

    private void ensureInitialized() {
        if (!initialized.get()) {
            throw new IllegalStateException(
                    "SyncManager.init(context, config) must be called first");
        }
    }
}
