/*
 * Defines the id and content hash that DiffEngine matches and compares items by.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.diff;

public interface DiffItem {
    String getDiffId();
    String getDiffHash();
}
