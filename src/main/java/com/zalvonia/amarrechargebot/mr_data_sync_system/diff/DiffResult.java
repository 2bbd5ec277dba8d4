package com.zalvonia.amarrechargebot.mr_data_sync_system.diff;

import java.util.List;

/**
 * Outcome of DiffEngine.compare: the inserted, changed and deleted items, and the whole current
 * list they were taken from.
 */
public final class DiffResult<T> {

    private final List<T> inserted;
    private final List<T> changed;
    private final List<T> deleted;
    private final List<T> current;

    public DiffResult(List<T> inserted, List<T> changed, List<T> deleted, List<T> current) {
        this.inserted = inserted;
        this.changed = changed;
        this.deleted = deleted;
        this.current = current;
    }

    public List<T> getInserted() {
        return inserted;
    }

    public List<T> getChanged() {
        return changed;
    }

    public List<T> getDeleted() {
        return deleted;
    }

    public List<T> getCurrent() {
        return current;
    }

    /**
     * True when anything was inserted, changed or deleted.
     */
    public boolean hasChanges() {
        return !inserted.isEmpty() || !changed.isEmpty() || !deleted.isEmpty();
    }
}
