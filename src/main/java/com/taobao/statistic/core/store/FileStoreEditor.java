/*
 * Collects puts and removes in a private map under its own lock, and touches the store only at
 * commit.
 */
package com.taobao.statistic.core.store;

import java.util.HashMap;
import java.util.Map;

/**
 * Gathers changes to a FileStore; commit applies them (a clear first) and writes the file.
 */
public class FileStoreEditor {
    private final FileStore store;
    /**
     * Maps each key to its new value, or to null to remove it, and the last change to a key wins.
     */
    private final Map<String, Object> changes = new HashMap<String, Object>();
    private boolean clear;

    FileStoreEditor(FileStore store) {
        this.store = store;
    }

    public synchronized FileStoreEditor putString(String key, String value) {
        changes.put(key, value);
        return this;
    }

    public synchronized FileStoreEditor putInt(String key, int value) {
        changes.put(key, value);
        return this;
    }

    public synchronized FileStoreEditor putLong(String key, long value) {
        changes.put(key, value);
        return this;
    }

    public synchronized FileStoreEditor putFloat(String key, float value) {
        changes.put(key, value);
        return this;
    }

    public synchronized FileStoreEditor putBoolean(String key, boolean value) {
        changes.put(key, value);
        return this;
    }

    /** A removal is kept as a null change. */
    public synchronized FileStoreEditor remove(String key) {
        changes.put(key, null);
        return this;
    }

    public synchronized FileStoreEditor clear() {
        // Also drops the earlier pending changes, but puts made after the clear are kept and
        // applied to the empty map.
        clear = true;
        changes.clear();
        return this;
    }

    public synchronized boolean commit() {
        // With clear set, the result starts empty; otherwise it starts from a copy of the store's
        // current map.
        Map<String, Object> next = clear ? new HashMap<String, Object>() : store.snapshot();
        // Example: for a store of {a=1, b=2}, remove("a") then putInt("c", 3) writes {b=2, c=3}.
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            if (change.getValue() == null) {
                next.remove(change.getKey());
            } else {
                next.put(change.getKey(), change.getValue());
            }
        }
        // The pending state resets even when the write below fails, so a failed commit's changes
        // are gone from the editor.
        clear = false;
        changes.clear();
        return store.write(next);
    }
}
