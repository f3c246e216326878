/*
 * Wraps one private SharedPreferences file in static int and long accessors, and init must run
 * before anything is kept.
 */
package anetwork.channel.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's small persistent values (the SSL seqnum, the last persistent-link attempt). Before
 * init reads give the defaults (-1, 0) and writes are dropped.
 */
public final class LocalStorage {
    private static SharedPreferences prefs;

    private LocalStorage() {
    }

    public static synchronized void init(Context context) {
        // Only the first call that has a context opens the file, and later calls keep those
        // preferences.
        if (prefs == null && context != null) {
            prefs = context.getSharedPreferences("anetwork_local_storage", Context.MODE_PRIVATE);
        }
    }

    public static int get(String key) {
        // A missing key also gives -1, so a caller cannot tell an unset key from a stored -1.
        return prefs == null ? -1 : prefs.getInt(key, -1);
    }

    public static void put(String key, int value) {
        if (prefs != null) {
            // commit writes to disk before it returns, so a put blocks the calling thread until
            // the write ends.
            prefs.edit().putInt(key, value).commit();
        }
    }

    public static long getLong(String key) {
        return prefs == null ? 0L : prefs.getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        if (prefs != null) {
            prefs.edit().putLong(key, value).commit();
        }
    }
}
