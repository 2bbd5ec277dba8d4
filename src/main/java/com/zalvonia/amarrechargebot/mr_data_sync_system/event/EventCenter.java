/*
 * Routes sync results to listeners registered per cache key, holding each only through a weak
 * reference so registration never keeps a listener alive. notifyChanged and notifyError may be
 * called from any thread; both post to the main looper and deliver there, dropping cleared
 * references as they go. register, unregister and cleanup also prune cleared references. A
 * listener that nothing else holds strongly can be collected and then silently stops receiving
 * events.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.event;

import android.os.Handler;
import android.os.Looper;

import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffItem;
import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffResult;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventCenter {

    private static volatile EventCenter instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Map<String, CopyOnWriteArrayList<WeakReference<SyncListener<? extends DiffItem>>>> listeners =
            new ConcurrentHashMap<>();

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        if (instance == null) {
            synchronized (EventCenter.class) {
                if (instance == null) instance = new EventCenter();
            }
        }
        return instance;
    }

    public <T extends DiffItem> void register(String cacheKey, SyncListener<T> listener) {
        if (cacheKey == null || listener == null) return;

        // A key's list is created on first registration and kept afterwards, even once empty.
        CopyOnWriteArrayList<WeakReference<SyncListener<? extends DiffItem>>> list = listeners.get(cacheKey);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(cacheKey, list);
        }

        cleanup(cacheKey);
        // Registering the same listener twice adds two references, so it is notified twice until
        // unregister removes both.
        list.add(new WeakReference<SyncListener<? extends DiffItem>>(listener));
    }

    public void unregister(String cacheKey, SyncListener<? extends DiffItem> listener) {
        if (cacheKey == null || listener == null) return;

        CopyOnWriteArrayList<WeakReference<SyncListener<? extends DiffItem>>> list = listeners.get(cacheKey);
        if (null == list) return;

        for (WeakReference<SyncListener<? extends DiffItem>> ref : list) {
            SyncListener<? extends DiffItem> l = ref.get();
            // Matches by identity, and also drops references whose listener has been collected.
            if (null == l || l == listener) {
                // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop
                // doesn't throw ConcurrentModificationException.
                list.remove(ref);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends DiffItem> void notifyChanged(final String cacheKey, final DiffResult<T> diffResult) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is looked up when the runnable runs, so listeners registered or removed
                // between the call and delivery follow the state at delivery time.
                CopyOnWriteArrayList<WeakReference<SyncListener<? extends DiffItem>>> list = listeners.get(cacheKey);

                if (null == list) {
                    return;
                }

                for (WeakReference<SyncListener<? extends DiffItem>> ref : list) {
                    SyncListener<? extends DiffItem> l = ref.get();
                    if (null == l) {
                        list.remove(ref);
                        continue;
                    }

                    ((SyncListener<DiffItem>) l).onDataChanged(cacheKey, (DiffResult<DiffItem>) diffResult);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void notifyError(final String cacheKey, final Throwable t) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CopyOnWriteArrayList<WeakReference<SyncListener<? extends DiffItem>>> list = listeners.get(cacheKey);

                if (null == list) {
                    return;
                }

                for (WeakReference<SyncListener<? extends DiffItem>> ref : list) {
                    SyncListener<? extends DiffItem> l = ref.get();
                    if (l == null) {
                        list.remove(ref);
                        continue;
                    }

                    ((SyncListener<DiffItem>) l).onSyncError(cacheKey, t);
                }
            }
        });
    }

    private void cleanup(String cacheKey) {
        // Pruning happens in place; a key with no list is ignored.
        CopyOnWriteArrayList<WeakReference<SyncListener<? extends DiffItem>>> list = listeners.get(cacheKey);
        if (null == list) {
            return;
        }

        for (WeakReference<SyncListener<? extends DiffItem>> ref : list) {
            if (ref.get() == null) {
                list.remove(ref);
            }
        }
    }
}
