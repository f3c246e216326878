/*
 * The state is static: root is set by open, and the per-block settings are set by setBlockConfig.
 * Until open succeeds, every other call returns false or null. Each key becomes a file name
 * through URL-safe Base64 of its UTF-8 bytes, and keys reverses that encoding. get and put read
 * the block's settings at call time, so a block's compress setting must not change while the block
 * holds entries, or those entries are read the wrong way. Writes, removals and trimming run under
 * the class lock, but get does not.
 */
package com.taobao.nbcache;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The cache store: named blocks of key-to-bytes entries, one file per entry under the app's
 * files directory. A block's ConfigObject says whether its entries are gzip-compressed and, with
 * removable set, how many MB it may hold before its oldest entries go. Encryption (encrypt) is not done: the
 * store has no key to encrypt with.
 */
public final class CacheStore {
    /**
     * Volatile so that get, which skips the class lock, still sees the directory that open set.
     */
    private static volatile File root;
    /**
     * A concurrent map because get reads it without the class lock.
     */
    private static final Map<String, ConfigObject> configs = new ConcurrentHashMap<String, ConfigObject>();

    private CacheStore() {
    }

    /** Whether the store is open. */
    public static boolean isOpen() {
        return root != null;
    }

    /** Opens the store in the directory dir (relative ones under the app's files directory). */
    public static synchronized boolean open(String dir, Context context) {
        // A null dir is handled like an empty one.
        File d = new File(dir == null ? "" : dir);
        if (!d.isAbsolute()) {
            if (context == null) {
                return false;
            }
            d = new File(new File(context.getFilesDir(), "nbcache"), dir == null ? "" : dir);
        }
        // Fails when the path exists as a plain file or cannot be created, and root then keeps its
        // old value.
        if (!d.isDirectory() && !d.mkdirs()) {
            return false;
        }
        root = d;
        return true;
    }

    public static boolean setBlockConfig(String block, ConfigObject config) {
        if (block == null || config == null) {
            return false;
        }
        // Replaces any earlier settings for the block, and applies them to later reads and writes,
        // including entries already on disk.
        configs.put(block, config);
        return true;
    }

    private static File blockDir(String block) {
        File r = root;
        return r == null || block == null ? null : new File(r, block);
    }

    private static File entry(String block, String key) {
        File dir = blockDir(block);
        // The file name is the key's UTF-8 bytes in URL-safe Base64 without padding or line
        // breaks, so any key maps to one flat name; for example, "a/b" becomes "YS9i".
        return dir == null || key == null ? null
                : new File(dir, Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }

    /** The entry's bytes, or null. */
    public static byte[] get(String block, String key) {
        File file = entry(block, key);
        byte[] data = file == null ? null : FileUtils.readFile(file);
        ConfigObject config = configs.get(block);
        // When the block has no settings, the stored bytes are returned as they are.
        if (data == null || config == null || !config.compress) {
            return data;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return FileUtils.readStream(in);
        } catch (IOException ex) {
            // A corrupt or non-gzip entry in a compress block reads as null, the same as a missing
            // entry.
            return null;
        }
    }

    /** Stores the entry; compress and maxSize are the caller's wishes, the block's settings rule. */
    public static synchronized boolean put(String block, String key, byte[] value, boolean compress, int maxSize) {
        File file = entry(block, key);
        // The block directory is created on the block's first write.
        if (file == null || value == null || (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs())) {
            return false;
        }
        ConfigObject config = configs.get(block);
        byte[] data = value;
        // Only the block's compress setting decides this; the compress and maxSize arguments are
        // never read.
        if (config != null && config.compress) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(value);
            } catch (IOException ex) {
                return false;
            }
            data = out.toByteArray();
        }
        if (!FileUtils.writeFile(data, file)) {
            return false;
        }
        if (config != null && config.removable && config.maxSizeMb > 0) {
            // Converts MB to bytes as a long so the product does not overflow an int; for example,
            // 100 MB gives 104857600.
            trim(file.getParentFile(), config.maxSizeMb * 1024L * 1024L);
        }
        return true;
    }

    /** Removes the oldest entries until the block holds at most limit bytes. */
    private static void trim(File dir, long limit) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Sorts by oldest modification time first, so the loop below removes from the front.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Stops before the last and newest file, so that file stays even if it alone is over the
        // limit. Example: with a 1 MB limit and files of 0.6, 0.5 and 0.3 MB (oldest first, 1.4
        // total), deleting the 0.6 MB file leaves 0.8 MB and the loop ends.
        for (int i = 0; i < files.length - 1 && total > limit; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /** Removes one entry. */
    public static synchronized boolean remove(String block, String key) {
        File file = entry(block, key);
        // False when the store is not open, the entry is missing or the delete fails.
        return file != null && file.delete();
    }

    /** Removes a whole block. */
    public static synchronized boolean removeBlock(String block) {
        File dir = blockDir(block);
        if (dir == null) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // Also true when the block directory never existed.
        return !dir.exists() || dir.delete();
    }

    /** The keys of a block. */
    public static String[] keys(String block) {
        File dir = blockDir(block);
        String[] names = dir == null ? null : dir.list();
        if (names == null) {
            return null;
        }
        List<String> keys = new ArrayList<String>();
        for (String name : names) {
            // Reverses the file-name encoding; a name that is not valid Base64 makes Base64.decode
            // throw IllegalArgumentException.
            keys.add(new String(Base64.decode(name, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
        }
        return keys.toArray(new String[0]);
    }
}
