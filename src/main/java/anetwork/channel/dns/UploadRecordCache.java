/*
 * Batches persisted statistic records from a package store into upload packages whose payload
 * stays below 3072 bytes, and saves, trims and deletes those records. buildUploadPackage sorts the
 * stored keys with RecordKeyComparator, appends their String values to one shared buffer and
 * returns a RecordPackage naming the keys it used, and clearUploaded deletes those keys from the
 * store. trimRecords runs in the constructor, deriving sizeLimit from the stored lengths and
 * dropping a few low-tier records when the store is large.
 */
package anetwork.channel.dns;

import android.support.v4.view.a_2;

import anetwork.channel.connection.ConnectionHelper;
import anetwork.channel.network.ExecutorFactory;

import com.taobao.statistic.core.TBSLogger;
import com.taobao.statistic.core.UploadConfig;
import com.taobao.statistic.module.upload.RecordKeyComparator;
import com.taobao.statistic.module.record.RecordPackage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadRecordCache {
    /**
     * Reset before and after each build; only buildUploadPackage writes to it, under the instance
     * lock.
     */
    private ByteArrayOutputStream buffer;
    /**
     * Supplies the package store that holds the records, plus the app-lock and service-lock stores
     * that removeRecords also clears.
     */
    private android.support.v4.b.ResourceStore storage;
    private UploadConfig config;
    private RecordKeyComparator comparator;
    /**
     * Three quarters of the total stored value length, as set by trimRecords; stays 0 until some
     * string data is measured.
     */
    private int sizeLimit;

    /**
     * Leaves storage null, so buildUploadPackage returns null and the other store methods do
     * nothing.
     */
    public UploadRecordCache() {
    }

    public UploadRecordCache(android.support.v4.b.ResourceStore storeConfig, UploadConfig config) {
        this.buffer = new ByteArrayOutputStream(3072);
        this.comparator = new RecordKeyComparator();
        this.storage = storeConfig;
        this.config = config;
        // Trims at once, so a large store is reduced before the first package is built.
        trimRecords();
    }

    public static void prefetchDomains(String[] domains) {
        ExecutorFactory.getExecutor().submit(new DnsPrefetchTask(domains));
    }

    /**
     * With a list, background mode takes only listed keys and foreground mode skips them; returns
     * null when there is no store, no usable key, or no payload to send.
     */
    public synchronized RecordPackage buildUploadPackage(boolean background, List list) {
        if (this.storage != null) {
            ConnectionHelper store = this.storage.getPackageStore();
            if (store != null) {
                store.reload();
                Map all = store.getAll();
                if (all != null && all.size() > 0) {
                    String[] keys = new String[all.size()];
                    all.keySet().toArray(keys);
                    if (keys != null && keys.length > 0) {
                        Arrays.sort(keys, this.comparator);
                    } else {
                        keys = null;
                    }
                    if (keys != null && keys.length > 0) {
                        this.buffer.reset();
                        ArrayList arrayList = new ArrayList();
                        boolean grouped = false;
                        int taken = 0;
                        String group = "";
                        for (String key : keys) {
                            // Skips the key t, keys for which a_2.a is true, and keys ending in
                            // delay when the config asks to skip delay records.
                            if (a_2.a(key) || key.equals("t") || (this.config != null && this.config.skipDelayRecords() && key.endsWith("delay"))) {
                                continue;
                            }
                            // Once a "_9_" or "_8_" key was taken, stop at a key outside that group or past the count limit.
                            if (grouped && ((group.contains("_9_") || group.contains("_8_")) && !key.contains(group)
                                    || key.contains("_9_") && taken >= 3 || key.contains("_8_") && taken >= 6)) {
                                // For example, after a first _9_ key is taken, a key without _9_
                                // ends the batch, and so does a _9_ key met once three keys have
                                // been taken.
                                break;
                            }
                            if (list != null) {
                                if (background) {
                                    if (!list.contains(key)) {
                                        TBSLogger.logInfo(2, "BackgroundUpload", "Skip:" + key);
                                        continue;
                                    }
                                } else if (list.contains(key)) {
                                    TBSLogger.logInfo(2, "UploadLock", "Skip:" + key);
                                    continue;
                                }
                            }
                            // The first taken key with _9_ or _8_ fixes the group for the rest of
                            // the loop; _9_ wins when a key has both.
                            if (a_2.a(group) && (key.contains("_9_") || key.contains("_8_"))) {
                                if (key.contains("_9_")) {
                                    group = "_9_";
                                } else if (key.contains("_8_")) {
                                    group = "_8_";
                                }
                                grouped = true;
                            }
                            // taken counts every key that passed the filters, even one whose value
                            // is not a String or does not fit.
                            taken++;
                            Object value = all.get(key);
                            if (value instanceof String) {
                                byte[] bytes = a_2.getBytes((String) value, "UTF-8");
                                // A value is added only if the buffer stays below 3072 bytes: with
                                // 3000 bytes buffered a 72-byte value is left out, while a later
                                // smaller one may still fit.
                                if (bytes != null && this.buffer.size() + bytes.length < 3072) {
                                    this.buffer.write(bytes, 0, bytes.length);
                                    arrayList.add(key);
                                }
                            }
                        }
                        // Listed keys absent from the store are still named in the package's
                        // records, so clearUploaded will try to remove them too.
                        if (background && list != null) {
                            for (String listed : (List<String>) list) {
                                if (!all.containsKey(listed)) {
                                    arrayList.add(listed);
                                }
                            }
                        }
                        if (arrayList.size() > 0 && this.buffer.size() > 0) {
                            RecordPackage recordPackage = new RecordPackage(this);
                            // toByteArray returns a copy, so resetting the shared buffer next
                            // leaves this payload intact.
                            recordPackage.setPayload(this.buffer.toByteArray());
                            recordPackage.setRecords(arrayList);
                            this.buffer.reset();
                            return recordPackage;
                        }
                        this.buffer.reset();
                        arrayList.clear();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only non-empty keys with String values are counted, and only the package store is read,
     * without a reload.
     */
    public void trimRecords() {
        int recordCount = 0;
        List<String> linkedList = new LinkedList();
        if (this.storage != null) {
            ConnectionHelper store = this.storage.getPackageStore();
            if (store != null) {
                Map all = store.getAll();
                int totalLength;
                if (all != null) {
                    totalLength = 0;
                    int count = 0;
                    for (Map.Entry entry : (Set<Map.Entry>) all.entrySet()) {
                        String key = (String) entry.getKey();
                        Object value = entry.getValue();
                        if (!a_2.a(key) && (value instanceof String)) {
                            linkedList.add(key);
                            totalLength += ((String) value).length();
                            count++;
                        }
                    }
                    recordCount = count;
                } else {
                    totalLength = 0;
                }
                if (totalLength > 0) {
                    this.sizeLimit = (totalLength * 3) / 4;
                }
            }
        }
        int removedCount = 0;
        if (recordCount > 50 && this.sizeLimit > 262144) {
            List linkedList2 = new LinkedList();
            // For example, 120 records totalling 400000 characters give sizeLimit 300000 and
            // maxRemoved 2; since the loop stops only once removedCount exceeds 2, up to three
            // keys containing _1_ to _5_ are removed, in map iteration order.
            int maxRemoved = recordCount / 50;
            for (String key : linkedList) {
                if (removedCount > maxRemoved) {
                    break;
                } else if (key.contains("_5_") || key.contains("_4_") || key.contains("_3_") || key.contains("_2_") || key.contains("_1_")) {
                    TBSLogger.logInfo(2, "RemoveRecordPackage", key);
                    linkedList2.add(key);
                    removedCount++;
                }
            }
            // Removal goes through removeRecords, so nothing is dropped unless all three stores
            // exist.
            removeRecords(linkedList2);
        }
    }

    /**
     * Deletes the package's keys from the package store only, not the lock stores, then clears the
     * package's payload and key list even when it named no keys.
     */
    public void clearUploaded(RecordPackage recordPackage) {
        if (this.storage != null) {
            ConnectionHelper store = this.storage.getPackageStore();
            if (recordPackage != null && store != null) {
                store.reload();
                List records = recordPackage.getRecords();
                if (records.size() > 0) {
                    Iterator it = records.iterator();
                    while (it.hasNext()) {
                        store.remove((String) it.next());
                    }
                    store.commit();
                }
                recordPackage.setPayload(null);
                recordPackage.setRecords(null);
            }
        }
    }

    public void saveRecord(String key, String value) {
        // Does nothing when key or value makes a_2.a true or there is no storage; otherwise
        // reloads, writes and commits one entry.
        if (!(a_2.a(value) || a_2.a(key) || this.storage == null)) {
            ConnectionHelper store = this.storage.getPackageStore();
            if (store != null) {
                store.reload();
                store.putString(key, value);
                store.commit();
            }
        }
    }

    /**
     * Removes each key from all three stores and commits each store once at the end; if any store
     * is missing, nothing is removed from any of them.
     */
    public void removeRecords(List list) {
        if (!(this.storage == null || list == null || list.size() <= 0)) {
            ConnectionHelper primaryStore = this.storage.getPackageStore();
            ConnectionHelper secondaryStore = this.storage.getAppLockStore();
            ConnectionHelper tertiaryStore = this.storage.getServiceLockStore();
            if (!(primaryStore == null || secondaryStore == null || tertiaryStore == null)) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    primaryStore.remove(key);
                    secondaryStore.remove(key);
                    tertiaryStore.remove(key);
                }
                primaryStore.commit();
                secondaryStore.commit();
                tertiaryStore.commit();
            }
        }
    }
}
