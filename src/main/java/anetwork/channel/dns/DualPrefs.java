/*
 * Keeps one key-value store mirrored in two places: Android SharedPreferences and a
 * FilePreferences store in a directory on external storage. The constructor reconciles the two
 * copies by comparing stored timestamps and overwriting the side that loses. After that, put,
 * remove and clearAll go to both editors and only reach storage on commit. Reads prefer
 * SharedPreferences and fall back to the file store. secondaryMode switches reconciliation to the
 * "t2" stamp and stops commit from writing "t". preResolve is a separate helper that queues host
 * resolution on a shared executor.
 */
package anetwork.channel.dns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.support.v4.view.a_2;

import anetwork.channel.network.ExecutorFactory;

import com.taobao.statistic.storage.file.FilePreferences;
import com.taobao.statistic.storage.file.FilePreferencesEditor;
import com.taobao.statistic.storage.file.FileStorage;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DualPrefs {

    private String prefsName = "";
    private String cacheName = "";
    /**
     * Set to true for both mounted and read-only external storage. Only storageMounted controls
     * whether prepareEditors creates the file editor.
     */
    private boolean storageWritable = false;// can read
    private boolean storageMounted = false;// can read and write
    private SharedPreferences prefs = null;
    private FilePreferences cacheStore = null;
    private Editor prefsEditor = null;
    private FilePreferencesEditor cacheEditor = null;
    private Context context = null;
    private FileStorage cacheRoot = null;
    /**
     * When true, reconciliation compares "t2" instead of "t", and commit leaves "t" alone.
     */
    private boolean secondaryMode = false;

    /**
     * Copies only String, Integer, Long, Float and Boolean values; values of any other type are
     * left out of the target.
     */
    private static void copyPrefsToStore(SharedPreferences from,
                                         FilePreferences to) {
        if (from != null && to != null) {
            FilePreferencesEditor _editor = to.edit();
            if (_editor != null) {
                // The target is cleared first so it becomes an exact copy, and keys that exist
                // only in the target disappear.
                _editor.clear();

                Map<String, ?> copyValues = from.getAll();
                Iterator<? extends Entry<String, ?>> it = copyValues.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Entry<String, ?> entry = it.next();
                    String key = entry.getKey();
                    Object v = entry.getValue();
                    if (v instanceof String) {
                        _editor.putString(key, (String) v);
                    } else if (v instanceof Integer) {
                        _editor.putInt(key, (Integer) v);
                    } else if (v instanceof Long) {
                        _editor.putLong(key, (Long) v);
                    } else if (v instanceof Float) {
                        _editor.putFloat(key, (Float) v);
                    } else if (v instanceof Boolean) {
                        _editor.putBoolean(key, (Boolean) v);
                    }
                }
                _editor.commit();
            }

        }

    }

    /**
     * Works like copyPrefsToStore in the opposite direction, with the same five value types
     * carried over.
     */
    private static void copyStoreToPrefs(FilePreferences from,
                                         SharedPreferences to) {
        if (from != null && to != null) {
            Editor editor = to.edit();
            if (editor != null) {
                editor.clear();

                Map<String, ?> copyValues = from.getAll();
                Iterator<?> it = copyValues.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ?> entry = (Entry<String, ?>) it.next();
                    String key = entry.getKey();
                    Object v = entry.getValue();
                    if (v instanceof String) {
                        editor.putString(key, (String) v);
                    } else if (v instanceof Integer) {
                        editor.putInt(key, (Integer) v);
                    } else if (v instanceof Long) {
                        editor.putLong(key, (Long) v);
                    } else if (v instanceof Float) {
                        editor.putFloat(key, (Float) v);
                    } else if (v instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) v);
                    }
                }

                editor.commit();
            }
        }
    }

    /**
     * Resolution runs on ExecutorFactory's executor, not on the caller's thread. The array is
     * handed to the task as is.
     */
    public static void preResolve(String[] host) {
            //not in main thread;
            ExecutorFactory.getExecutor().submit(new DomainResolveTask(host));
    }

    public DualPrefs() {

    }


    public DualPrefs(Context _context, String _cachePath, String _prefsName,
                     boolean background, boolean _secondaryMode) {

        secondaryMode = _secondaryMode;
        prefsName = _prefsName;
        cacheName = _cachePath;
        context = _context;
        long t = 0;
        long t_c = 0;
        if (_context != null) {
            prefs = context.getSharedPreferences(_prefsName, 0);
            // Timestamp of the last commit in normal mode; 0 if prefs was never committed.
            t = prefs.getLong("t", 0);
        }

        String sdcardState = Environment.getExternalStorageState();
        // A mounted card allows reading and writing. A read-only mount still lets the file copy be
        // read. Any other state, or a value for which a_2.a is true, disables the file store.
        if (a_2.a(sdcardState)) {
            storageMounted = false;
            storageWritable = false;
        } else if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            storageMounted = true;
            storageWritable = true;
        } else if (sdcardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            storageWritable = true;
            storageMounted = false;
        } else {
            storageMounted = false;
            storageWritable = false;
        }

        // 2.读取dir下面 _prefsName 数据
        // 3.同步，向t值大的写，s3 = max(s1,s2)
        if ((storageWritable || storageMounted) && _context != null
                && !a_2.a(_cachePath)) {
            // The file store is opened only when there is a context and a cache path for which
            // a_2.a is false. openCache creates missing directories.
            cacheRoot = openCache(_cachePath);
            if (cacheRoot != null) {
                try{
                    cacheStore = cacheRoot.getPreferences(_prefsName, 0);
                    t_c = cacheStore.getLong("t", 0);
                    // In normal mode the side with the larger "t" wins, and a tie copies prefs to
                    // the file. Example: t = 1000 and t_c = 900, so prefs overwrite the file
                    // store, which is then reloaded so the field shows the copied data.
                    if (!secondaryMode) {
                        if (t > t_c) {
                            copyPrefsToStore(prefs, cacheStore);
                            cacheStore = cacheRoot.getPreferences(_prefsName, 0);
                        } else if (t < t_c) {
                            copyStoreToPrefs(cacheStore, prefs);
                            prefs = context.getSharedPreferences(_prefsName, 0);
                        } else if (t == t_c) {
                            copyPrefsToStore(prefs, cacheStore);
                            cacheStore = cacheRoot.getPreferences(_prefsName, 0);
                        }
                    } else {
                        // Secondary mode compares "t2" and lets the smaller nonzero stamp win, the
                        // reverse of normal mode. A zero stamp always loses. Example: tt = 500 and
                        // tt_c = 800 copies prefs to the file, while tt = 0 and tt_c = 800 copies
                        // the file to prefs.
                        long tt = prefs.getLong("t2", 0);
                        long tt_c = cacheStore.getLong("t2", 0);
                        // From here on, t and t_c hold the "t2" stamps, which the block after the
                        // catch compares.
                        t = tt;
                        t_c = tt_c;
                        if (tt < tt_c && tt > 0) {
                            copyPrefsToStore(prefs, cacheStore);
                            cacheStore = cacheRoot.getPreferences(_prefsName, 0);
                        } else if (tt > tt_c && tt_c > 0) {
                            copyStoreToPrefs(cacheStore, prefs);
                            prefs = context
                                    .getSharedPreferences(_prefsName, 0);
                        } else if (tt == 0 && tt_c > 0) {
                            copyStoreToPrefs(cacheStore, prefs);
                            prefs = context
                                    .getSharedPreferences(_prefsName, 0);
                        } else if (tt_c == 0 && tt > 0) {
                            copyPrefsToStore(prefs, cacheStore);
                            cacheStore = cacheRoot.getPreferences(_prefsName, 0);
                        } else if (tt == tt_c) {
                            copyPrefsToStore(prefs, cacheStore);
                            cacheStore = cacheRoot.getPreferences(_prefsName, 0);
                        }
                    }
                }
                catch (Exception e){
                    // 外部存储不可用时忽略
                }
            }
        }

        // Writes the current time as "t2" when the compared stamps differ or are both zero. In
        // normal mode this happens on every mismatch. In secondary mode it happens only when both
        // are zero, so a secondary instance never replaces an existing "t2".
        if (t != t_c || (t == 0 && t_c == 0)) {
            long current = System.currentTimeMillis();
            if (!secondaryMode
                    || (secondaryMode && t == 0 && t_c == 0)) {
                if (prefs != null) {
                    Editor editor = prefs.edit();
                    editor.putLong("t2", current);
                    editor.commit();
                }
                // A failure writing the file copy is ignored, so construction still completes with
                // prefs alone.
                try{
                    if (cacheStore != null) {
                        FilePreferencesEditor _editor = cacheStore.edit();
                        _editor.putLong("t2", current);
                        _editor.commit();
                    }
                }
                catch(Exception e){

                }
            }
        }
    }

    /**
     * Builds <external dir>/<cachePath> and creates missing directories; for example "/mnt/ext"
     * plus "ut" gives "/mnt/ext/ut". It also stores the FileStorage in the cacheRoot field. It
     * returns null only when the external directory is null.
     */
    private FileStorage openCache(String _cachePath) {
        // back storage dir for ut
        File sdcardDir = Environment.getExternalStorageDirectory();
        File file = null;

        if (sdcardDir != null) {
            String filePath = String.format("%s%s%s",
                    sdcardDir.getAbsolutePath(), File.separator, _cachePath);
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        if (file != null) {
            cacheRoot = new FileStorage(file.getAbsolutePath());
            return cacheRoot;
        }
        return null;

    }

    /**
     * Reloads prefs if it was ever opened. It reloads the file store when storage is mounted, or
     * mounted read-only with the store already open. Pending editors are kept.
     */
    public void reopen() {
        if (prefs != null && context != null)
            prefs = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);

        String sdcardState = Environment.getExternalStorageState();
        if (!a_2.a(sdcardState)
                && (sdcardState
                .equals(Environment.MEDIA_MOUNTED) || (sdcardState
                .equals(Environment.MEDIA_MOUNTED_READ_ONLY) && cacheStore != null))) {
            try{
                if (cacheRoot != null)
                    cacheStore = cacheRoot.getPreferences(prefsName, 0);
            }
            catch (Exception e){
                // 外部存储不可用时忽略
            }
        }
    }

    /**
     * A false result from checkFile runs commit(), which writes pending edits from both editors.
     * Because getString, getAll and every put go through here, a read can commit earlier writes as
     * a side effect.
     */
    private boolean flushStore() {
        boolean flushed = false;
        if (cacheStore != null) {
            flushed = cacheStore.checkFile();
            if (!flushed)
                commit();
        }

        return flushed;
    }

    /**
     * Editors are created once and then reused after every commit. The file editor is created only
     * when storage is fully mounted and the store is open.
     */
    private void prepareEditors() {
        if (prefsEditor == null && prefs != null) {
            prefsEditor = prefs.edit();
        }

        if (storageMounted && cacheEditor == null && cacheStore != null) {
            cacheEditor = cacheStore.edit();
        }
        flushStore();
    }

    public void remove(String key) {
        // Keys for which a_2.a is true are ignored, and so is "t", which holds the timestamp that
        // reconciliation compares.
        if (a_2.a(key) || key.equals("t"))
            return;

        prepareEditors();

        // The change stays in the editors until commit is called.
        if (prefsEditor != null)
            prefsEditor.remove(key);

        if (cacheEditor != null)
            cacheEditor.remove(key);
    }

    public void putLong(String key, long value) {
        if (a_2.a(key) || key.equals("t"))
            return;

        prepareEditors();
        if (prefsEditor != null)
            prefsEditor.putLong(key, value);

        if (cacheEditor != null)
            cacheEditor.putLong(key, value);
    }

    public void putString(String key, String value) {
        if (a_2.a(key) || key.equals("t"))
            return;

        prepareEditors();
        if (prefsEditor != null)
            prefsEditor.putString(key, value);

        if (cacheEditor != null)
            cacheEditor.putString(key, value);
    }

    /**
     * Returns the prefs value unless a_2.a is true for it, then the file store's value, and ""
     * when neither store exists.
     */
    public String getString(String key) {
        String value = "";
        flushStore();

        if (prefs != null) {
            value = prefs.getString(key, "");
            if (!a_2.a(value))
                return value;
        }

        if (cacheStore != null) {
            value = cacheStore.getString(key, "");
        }
        return value;

    }

    /**
     * Writes "t" straight through the editors, which skips the key guard in the put methods.
     * Nothing is saved until commit.
     */
    public void clearAll() {
        prepareEditors();

        long current = System.currentTimeMillis();
        if (prefsEditor != null) {
            prefsEditor.clear();
            prefsEditor.putLong("t", current);
        }

        if (cacheEditor != null) {
            cacheEditor.clear();
            cacheEditor.putLong("t", current);
        }
    }

    /**
     * Stamps "t" (normal mode only), commits prefs and reloads the prefs handle. If storage is
     * mounted and the file store was never opened, it is opened now: in normal mode it is seeded
     * from prefs, in secondary mode it is copied into prefs, and a new file editor is created.
     * Otherwise the existing file editor commits. Returns false if either commit reports failure.
     */
    public boolean commit() {
        long current = System.currentTimeMillis();
        boolean result = true;

        if (prefsEditor != null) {
            if (!secondaryMode && prefs != null) {
                // This "t" stamp is what the next constructor compares to pick the newer copy.
                prefsEditor.putLong("t", current);
            }
            if (!prefsEditor.commit()) {
                result = false;
            }
        }

        if (prefs != null && context != null)
            prefs = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);

        String sdcardState = Environment.getExternalStorageState();
        if (!a_2.a(sdcardState)) {
            if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                if (cacheStore == null) {// 如果第一次创建失败，尝试再次创建
                    // This local variable shadows the field, but openCache also assigns the field,
                    // so the reload below can use it.
                    FileStorage cacheRoot = openCache(cacheName);
                    if (cacheRoot != null) {
                        cacheStore = cacheRoot.getPreferences(prefsName, 0);
                        if (!secondaryMode) {
                            copyPrefsToStore(prefs, cacheStore);
                        } else {
                            copyStoreToPrefs(cacheStore, prefs);
                        }
                        cacheEditor = cacheStore.edit();
                    }
                } else {
                    if (cacheEditor != null && !cacheEditor.commit()) {
                        result = false;
                    }
                }
            }

            // Reloads the file store so reads see what was just committed.
            if (sdcardState
                    .equals(Environment.MEDIA_MOUNTED)
                    || (sdcardState
                    .equals(Environment.MEDIA_MOUNTED_READ_ONLY) && cacheStore != null)) {
                try {
                    if (cacheRoot != null)
                        cacheStore = cacheRoot.getPreferences(prefsName, 0);
                }
                catch (Exception e){
                    // 外部存储不可用时忽略
                }
            }

        }

        return result;
    }

    /**
     * Returns the prefs contents whenever a context was given, even if the file copy holds more
     * keys. It returns the file store's contents only when prefs is null, and null when neither
     * store exists.
     */
    public Map<?, ?> getAll() {
        flushStore();
        if (prefs != null) {
            return prefs.getAll();
        } else if (cacheStore != null) {
            return cacheStore.getAll();
        }

        return null;
    }
}
