/*
 * Wraps one cached value together with the wall-clock time it was created; neither can change
 * after construction.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.cache;

public final class CacheEntry<T> {

    private final T data;
    private final long updatedAtMillis;

    public CacheEntry(T data) {
        this.data = data;
        this.updatedAtMillis = System.currentTimeMillis();
    }

    public T getData() {
        return data;
    }

    public long getUpdatedAtMillis() {
        return updatedAtMillis;
    }
}
