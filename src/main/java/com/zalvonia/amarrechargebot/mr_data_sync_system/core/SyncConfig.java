/*
 * Holds immutable sync settings made through a Builder that defaults to a 10-second interval with
 * an immediate sync when syncing starts.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.core;

public final class SyncConfig {

    private final long intervalMillis;
    private final boolean syncOnStart;

    private SyncConfig(Builder builder) {
        this.intervalMillis = builder.intervalMillis;
        this.syncOnStart = builder.syncOnStart;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public boolean isSyncOnStart() {
        return syncOnStart;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Used when the matching setter is never called.
         */
        private long intervalMillis = 10_000L;
        private boolean syncOnStart = true;

        public Builder intervalMillis(long intervalMillis) {
            // Rejected here rather than in build: 500 throws at once, while 1000 is accepted.
            if (intervalMillis < 1000L) {
                throw new IllegalArgumentException("intervalMillis must be at least 1000");
            }
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Builder syncOnStart(boolean syncOnStart) {
            this.syncOnStart = syncOnStart;
            return this;
        }

        public SyncConfig build() {
            return new SyncConfig(this);
        }
    }
}
