/*
 * States SyncManager reports: STOPPED before init and after stop, IDLE after init, RUNNING after
 * start.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.core;

public enum SyncState {
    IDLE,
    RUNNING,
    STOPPED
}
