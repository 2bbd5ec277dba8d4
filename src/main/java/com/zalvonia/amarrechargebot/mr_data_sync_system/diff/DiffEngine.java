/*
 * Compares two lists of DiffItems by id and content hash and sorts items into inserted, changed
 * and deleted groups. Both lists are indexed by id, skipping null items and null ids; newList is
 * walked for ids absent from the old index or present with a different hash, and oldList for ids
 * absent from the new index.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.diff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DiffEngine {

    private DiffEngine() {
    }

    public static <T extends DiffItem> DiffResult<T> compare(List<T> oldList, List<T> newList) {
        if (oldList == null) oldList = new ArrayList<>();
        if (newList == null) newList = new ArrayList<>();

        Map<String, T> oldMap = new HashMap<>();
        Map<String, T> newMap = new HashMap<>();

        for (T item : oldList) {
            if (null != item && null != item.getDiffId()) {
                // With duplicate ids the later item wins in the map.
                oldMap.put(item.getDiffId(), item);
            }
        }

        for (T item : newList) {
            if (null != item && null != item.getDiffId()) {
                newMap.put(item.getDiffId(), item);
            }
        }

        List<T> inserted = new ArrayList<>();
        List<T> changed = new ArrayList<>();
        List<T> deleted = new ArrayList<>();

        // Walking the list rather than the map means new [a, a] against an empty old list puts
        // both in inserted.
        for (T item : newList) {
            if (item == null || item.getDiffId() == null) continue;

            T old = oldMap.get(item.getDiffId());
            if (old == null) {
                inserted.add(item);
                continue;
            }

            String oldHash = old.getDiffHash();
            String newHash = item.getDiffHash();
            if (!safeEquals(oldHash, newHash)) {
                changed.add(item);
            }
        }

        for (T item : oldList) {
            if (item == null || item.getDiffId() == null) continue;
            if (!newMap.containsKey(item.getDiffId())) {
                deleted.add(item);
            }
        }

        return new DiffResult<>(inserted, changed, deleted, newList);
    }

    private static boolean safeEquals(String a, String b) {
        // Two null hashes count as equal, so such items are never reported as changed.
        if (a == null) return b == null;
        return a.equals(b);
    }
}
