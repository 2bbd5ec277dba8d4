/*
 * Keeps process-wide values keyed by string, and mirrors list entries into per-key LiveData so
 * observers see updates. Values go in through put or putList; putList, clear and clearAll also
 * post to any LiveData already created for that key, while getLiveData creates one on first
 * request, seeded from the current cached list. Entries and LiveData sit in two separately locked
 * maps.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.cache;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MemoryCache {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MemoryCache instance;

    private final Map<String, CacheEntry<?>> cache =
            Collections.synchronizedMap(new HashMap<>());

    private final Map<String, MutableLiveData<List<?>>> liveDataMap =
            Collections.synchronizedMap(new HashMap<>());

    private MemoryCache() {
    }

    public static MemoryCache getInstance() {
        if (instance == null) {
            synchronized (MemoryCache.class) {
                if (instance == null) {
                    instance = new MemoryCache();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier entry with a new timestamp, but never notifies LiveData, so observers
     * of this key miss values stored through put.
     */
    public <T> void put(String key, T data) {
        synchronized (cache) {
            cache.put(key, new CacheEntry<>(data));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        synchronized (cache) {
            CacheEntry<?> entry = cache.get(key);
            if (entry == null) return null;
            // The cast is unchecked, so a wrong T only fails as a ClassCastException where the
            // caller uses the result.
            return (T) entry.getData();
        }
    }

    public <T> void putList(String key, List<T> list) {
        // Copying means later edits to the caller's list don't reach the cache; a null list is
        // stored as an empty one.
        List<T> safe = (list == null)
                ? new ArrayList<>()
                : new ArrayList<>(list);

        synchronized (cache) {
            cache.put(key, new CacheEntry<>(safe));
        }

        synchronized (liveDataMap) {
            MutableLiveData<List<?>> liveData = liveDataMap.get(key);
            if (null != liveData) {
                // postValue delivers later on the main thread, and quick successive posts may
                // collapse so observers only see the last list.
                liveData.postValue(safe); // ✅ thread-safe
            }
        }
    }

    @SuppressWarnings("unchecked")

    public <T> List<T> getList(String key) {
        synchronized (cache) {
            CacheEntry<?> entry = cache.get(key);
            // A missing key or null data yields a fresh empty list, never null.
            if (entry == null || entry.getData() == null) {
                return new ArrayList<>();
            }
            // defensive copy to avoid concurrent modification
            return new ArrayList<>((List<T>) entry.getData());
        }
    }

    @SuppressWarnings("unchecked")
    public <T> LiveData<List<T>> getLiveData(String key) {
        synchronized (liveDataMap) {
            MutableLiveData<List<?>> liveData = liveDataMap.get(key);
            if (null == liveData) {
                liveData = new MutableLiveData<>();
                // setValue must run on the main thread, so the first getLiveData call for a key
                // has to come from there.
                liveData.setValue(getList(key));
                liveDataMap.put(key, liveData);
            }
            // Casting through LiveData<?> lets the one stored object be returned with whatever
            // element type the caller asks for.
            return (LiveData<List<T>>) (LiveData<?>) liveData;
        }
    }

    public void clear(String key) {
        synchronized (cache) {
            cache.remove(key);
        }

        synchronized (liveDataMap) {
            MutableLiveData<List<?>> liveData = liveDataMap.get(key);
            if (null != liveData) {
                // The LiveData is kept and sent an empty list, so existing observers stay attached
                // and see the cleared state.
                liveData.postValue(new ArrayList<>());
            }
        }
    }

    public void clearAll() {
        synchronized (cache) {
            cache.clear();
        }

        synchronized (liveDataMap) {
            for (MutableLiveData<List<?>> liveData : liveDataMap.values()) {
                // Every LiveData ever created gets an empty list, even for keys that held no
                // entry.
                liveData.postValue(new ArrayList<>());
            }
        }
    }
}
