/*
 * Stores config strings on the device through Android SharedPreferences, in one private file per
 * store name, under keys built as prefix plus key. Every public method goes through the store
 * helper. That helper returns null when the context or the store name is missing, so reads then
 * give null and writes give false instead of throwing. The singleton holds no state of its own, so
 * the context must be passed on every call.
 */
package mtopsdk.mtop.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;

/**
 * Keeps config items on the device: one shared-preferences store per store name, an item under
 * prefix + key. Without a context nothing is read or written.
 */
public class ConfigStoreManager {
    private static final String TAG = "mtopsdk.ConfigStoreManager";

    private static final ConfigStoreManager INSTANCE = new ConfigStoreManager();

    private ConfigStoreManager() {
    }

    public static ConfigStoreManager getInstance() {
        return INSTANCE;
    }

    public String getConfigItem(Context context, String storeName, String keyPrefix, String key) {
        SharedPreferences store = store(context, storeName);
        // A missing key also gives null, so callers cannot tell an absent store from an absent
        // item.
        return store == null ? null : store.getString(keyPrefix + key, null);
    }

    public boolean saveConfigItem(Context context, String storeName, String keyPrefix, String key, String value) {
        // Joins prefix and key the same way getConfigItem does, so an item saved here is read back
        // with the same pair; a null prefix becomes the text "null" in the key.
        return saveConfigItem(context, storeName, keyPrefix + key, value);
    }

    public boolean saveConfigItem(Context context, String storeName, String key, String value) {
        SharedPreferences store = store(context, storeName);
        // commit writes synchronously and reports whether it succeeded; that result is what the
        // caller gets.
        return store != null && store.edit().putString(key, value).commit();
    }

    /** Every item of the store that is a string, by its full key; null without a context. */
    public Map<String, String> getAllConfigItems(Context context, String storeName) {
        SharedPreferences store = store(context, storeName);
        if (store == null) {
            return null;
        }
        Map<String, String> items = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : store.getAll().entrySet()) {
            // Values of other types in the same file, such as booleans or numbers, are skipped.
            if (e.getValue() instanceof String) {
                items.put(e.getKey(), (String) e.getValue());
            }
        }
        return items;
    }

    private static SharedPreferences store(Context context, String storeName) {
        if (context == null || storeName == null) {
            TBSdkLog.e(TAG, "no context or store name, store=" + storeName);
            return null;
        }
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }
}
