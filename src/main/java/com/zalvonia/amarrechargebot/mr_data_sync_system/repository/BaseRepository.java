/*
 * Runs a pull-and-diff sync for one cache key. The subclass's requestSync fetches remote items; on
 * SyncExecutor's thread they are then compared with the MemoryCache list, stored as the new list,
 * and announced through EventCenter only if the DiffResult has changes. Failures leave the cache
 * alone and are announced as errors. updateLocalData edits the cached list directly and raises no
 * event.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.repository;

import com.zalvonia.amarrechargebot.mr_data_sync_system.cache.MemoryCache;
import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffEngine;
import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffItem;
import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffResult;
import com.zalvonia.amarrechargebot.mr_data_sync_system.event.EventCenter;
import com.zalvonia.amarrechargebot.mr_data_sync_system.executor.SyncExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseRepository<T extends DiffItem> {

    private final String cacheKey;
    private final AtomicBoolean syncing = new AtomicBoolean(false);

    protected BaseRepository(String cacheKey) {
        if (cacheKey == null || cacheKey.trim().isEmpty()) {
            throw new IllegalArgumentException("cacheKey is empty");
        }
        this.cacheKey = cacheKey;
    }

    public final String getCacheKey() {
        return cacheKey;
    }

    public final void sync() {
        // Only one sync per repository is in flight at a time; a call made in the meantime returns
        // at once and is not queued.
        if (!syncing.compareAndSet(false, true)) return;

        // requestSync must invoke exactly one callback method once. Otherwise syncing stays true
        // and every later sync is ignored. A requestSync that throws releases it on the way out.
        try {
            requestSync(new RepositoryCallback<List<T>>() {
                @Override
                public void onSuccess(final List<T> remoteData) {
                    // The diff and cache replacement run on the shared single-thread executor, so
                    // these steps from all repositories happen one after another.
                    SyncExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<T> finalRemote = remoteData != null ? remoteData : new ArrayList<T>();
                                List<T> localData = MemoryCache.getInstance().getList(cacheKey);
                                DiffResult result = DiffEngine.compare(localData, finalRemote);
                                MemoryCache.getInstance().putList(cacheKey, finalRemote);
                                if (result.hasChanges()) {
                                    EventCenter.getInstance().notifyChanged(cacheKey, result);
                                }
                            } finally {
                                // This runs in finally so that an exception from the diff, the
                                // cache or a listener cannot leave the busy flag set.
                                syncing.set(false);
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable throwable) {
                    // The flag is cleared before notifying, so a listener that retries from
                    // notifyError is not ignored.
                    syncing.set(false);
                    EventCenter.getInstance().notifyError(cacheKey, throwable);
                }
            });
        } catch (RuntimeException e) {
            syncing.set(false);
            throw e;
        }
    }

    protected abstract void requestSync(RepositoryCallback<List<T>> callback);

    public final List<T> getCachedList() {
        return MemoryCache.getInstance().getList(cacheKey);
    }

    /**
     * Upserts by diff id on a copy of the cached list: a cache of [A(id 1), B(id 2)] with an item
     * of id 2 gives [A, new B], and an item of id 3 gives [A, B, C].
     */
    public final void updateLocalData(T updatedItem) {
        if (updatedItem == null) return;

        List<T> localData = MemoryCache.getInstance().getList(cacheKey);
        List<T> newData = (localData == null) ? new ArrayList<T>() : new ArrayList<>(localData);

        boolean found = false;
        String targetId = updatedItem.getDiffId();
        // An item with no diff id is dropped and the cache is left as it was.
        if (targetId == null) return;

        for (int i = 0; i < newData.size(); i++) {
            T item = newData.get(i);
            if (item != null && targetId.equals(item.getDiffId())) {
                newData.set(i, updatedItem);
                found = true;
                break;
            }
        }

        if (!found) {
            newData.add(updatedItem);
        }

        MemoryCache.getInstance().putList(cacheKey, newData);
    }
}
