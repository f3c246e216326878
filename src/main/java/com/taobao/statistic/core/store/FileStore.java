/*
 * Keeps the whole map in memory and in one file written with Java serialization, and reads are
 * served from memory. A write goes to a .tmp file first and is then renamed over the real file, so
 * a failed write leaves the existing file as it was. Changes go through FileStoreEditor, which
 * builds the next map from snapshot and hands it to write. Only a successful write replaces the
 * in-memory map, and a missing or unreadable file starts an empty store.
 */
package com.taobao.statistic.core.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A key-value store kept in one file, like SharedPreferences on the SD card: values are String,
 * Integer, Long, Float or Boolean; an editor's changes reach the file on commit.
 */
public class FileStore {
    private final File file;
    private Map<String, Object> values;

    FileStore(File file) {
        this.file = file;
        Map<String, Object> loaded = load();
        this.values = loaded != null ? loaded : new HashMap<String, Object>();
    }

    private Map<String, Object> load() {
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Any failure, including a file of another format or class, yields null, and the
            // constructor then starts empty.
            return (Map<String, Object>) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    synchronized boolean write(Map<String, Object> next) {
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(new HashMap<String, Object>(next));
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        // On any failure the in-memory map keeps its old contents, which still match the file.
        if (!tmp.renameTo(file)) {
            tmp.delete();
            return false;
        }
        this.values = next;
        return true;
    }

    synchronized Map<String, Object> snapshot() {
        // Returns a copy, so the editor can change it without touching the live map.
        return new HashMap<String, Object>(values);
    }

    public FileStoreEditor edit() {
        return new FileStoreEditor(this);
    }

    public synchronized Map<String, ?> getAll() {
        return new HashMap<String, Object>(values);
    }

    public synchronized long getLong(String key, long defValue) {
        Object value = values.get(key);
        // Only a stored Long counts: an Integer saved by putInt gives defValue, so putInt("n", 5)
        // followed by getLong("n", 0) returns 0.
        return value instanceof Long ? (Long) value : defValue;
    }

    /** Whether the file is there and readable as a store. */
    public boolean verify() {
        // Reads the file again rather than memory, so the check is of what is on disk.
        return load() != null;
    }
}
