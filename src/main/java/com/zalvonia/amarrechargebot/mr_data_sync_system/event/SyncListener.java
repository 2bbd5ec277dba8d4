/*
 * Defines the callbacks EventCenter calls on the main thread: onDataChanged with a key's diff
 * result, onSyncError with the failure for that key.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.event;

import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffItem;
import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffResult;

public interface SyncListener<T extends DiffItem> {
    void onDataChanged(String cacheKey, DiffResult<T> diffResult);

    void onSyncError(String cacheKey, Throwable throwable);
}
