/*
 * Maps a store name to a file in one directory and opens a new FileStore on every call, so two
 * calls with the same name give two separate in-memory copies.
 */
package com.taobao.statistic.core.store;

import java.io.File;

/**
 * Opens the file-backed key-value stores of one directory, one file per store name.
 */
public class FileStoreFactory {
    private final File dir;

    public FileStoreFactory(String dir) {
        this.dir = new File(dir);
    }

    /** The mode is kept for the callers' form; every store is private to the app. */
    public FileStore getFileStore(String name, int mode) {
        return new FileStore(new File(dir, name));
    }
}
