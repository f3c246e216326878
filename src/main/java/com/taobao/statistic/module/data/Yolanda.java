/*
 * Runs as an Android service that starts at most one background upload per resource identifier
 * within a three-minute window. Each start request goes through handleIntent, which reads the url,
 * resourceIdentifier and optional logging extras. It then checks the static uploadLocks table
 * under its monitor. If no recent lock exists, it records one with the current time and starts a
 * daemon UploadThread; otherwise it stops the service. The thread later removes its own lock
 * through releaseLock and stops the service itself, and collectKeys is shared with it to list the
 * record keys of a resource's lock store.
 */
package com.taobao.statistic.module.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.view.a_2;
import android.util.Log;

import anetwork.channel.connection.ConnectionHelper;

import com.taobao.statistic.core.TBSLogger;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Background service that uploads the stored records of a resource.
 */
public class Yolanda extends Service {
    private UploadThread uploadThread = null;
    /**
     * Set from the logSwitch extra and also read by UploadThread for its upload logging.
     */
    boolean logEnabled = false;
    /**
     * Becomes "TBSEngine(<identifier>):" once a resource identifier arrives with an intent.
     */
    String logTag = "TBSEngine:";

    /**
     * Static, so the locks outlive any single service instance in the process; keys are "Lock_"
     * plus the identifier, and each value carries its creation time.
     */
    private static Hashtable uploadLocks = new Hashtable();

    /**
     * 功能：收集资源存储中所有非空的键
     * 
     * @param resourceStore
     * @return
     */
    public static ArrayList collectKeys(android.support.v4.b.ResourceStore resourceStore) {
        ArrayList keysArray = new ArrayList();
        Set set = null;
        if (resourceStore != null) {
            ConnectionHelper ph = resourceStore.getServiceLockStore();
            if (ph != null) {
                HashMap hashmap = null;
                // The store is reloaded before reading so that current keys are listed; values are
                // ignored and keys for which a_2.a holds are skipped.
                ph.reload();
                hashmap = (HashMap) ph.getAll();
                if (hashmap != null) {
                    set = hashmap.entrySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        String key = (String) entry.getKey();
                        if (a_2.a(key)) {
                            continue;
                        }
                        keysArray.add(key);
                    }
                }
            }
        }
        return keysArray;

    }

    /**
     * Starts an upload thread for the resource named in the intent, unless one was started for it within the
     * last three minutes.
     * 
     * @param intent
     *            Nullable.
     */
    private void handleIntent(Intent intent) {

        // Without both required extras nothing is started and the service stops.
        if (intent == null || !intent.hasExtra("url") || !intent.hasExtra("resourceIdentifier")) {
            stopService();
            return;
        }

        if (intent.hasExtra("logSwitch")) {
            this.logEnabled = intent.getBooleanExtra("logSwitch", false);
        }

        if (intent.hasExtra("isDev") && intent.getBooleanExtra("isDev", false)) {
            // 调试日志
            TBSLogger.setDebugEnabled(true);
        }
        // Only the presence of the delay extra counts; its value is never read.
        boolean delay = intent.hasExtra("delay");
        String urlStringFromIntent = intent.getStringExtra("url");
        String resourceIdentifierStringFromIntent = intent.getStringExtra("resourceIdentifier");

        if (!a_2.a(resourceIdentifierStringFromIntent)) {
            this.logTag = String.format("TBSEngine(%s):", resourceIdentifierStringFromIntent);
        }

        if (this.logEnabled) {
            Log.i("BackgroundUpload", this.logTag + "ResourceIdentifier-->" + resourceIdentifierStringFromIntent);
        }

        if (!a_2.a(urlStringFromIntent)) {
            String resourceKey = "Lock_" + resourceIdentifierStringFromIntent;
            boolean runAble = true;
            StringUtils2 lockObject = null;
            long time = 0;
            // Checking and inserting under the same monitor keeps two requests for one resource
            // from both starting a thread.
            synchronized (uploadLocks) {
                if (uploadLocks.containsKey(resourceKey)) {
                    lockObject = (StringUtils2) uploadLocks.get(resourceKey);
                    if (lockObject != null) {
                        time = System.currentTimeMillis();
                        // Example: a lock made 120000 ms ago blocks the start, while one made
                        // 200000 ms ago is removed and replaced by a new lock and thread.
                        if (time - lockObject.getTimestamp() < 180000) {
                            runAble = false;
                        } else {
                            uploadLocks.remove(resourceKey);
                        }
                    }
                }

                if (runAble) {

                    if (this.logEnabled) {
                        Log.i("BackgroundUpload", this.logTag + "StartUploadThread");
                    }
                    // The thread itself releases resourceKey when its run is over.
                    lockObject = new StringUtils2("", System.currentTimeMillis());
                    uploadLocks.put(resourceKey, lockObject);
                    uploadThread = new UploadThread(this, urlStringFromIntent, resourceIdentifierStringFromIntent, delay);
                    // The lambda captures this request's key, which is handed to releaseLock when
                    // the thread finishes.
                    uploadThread.setListener(() -> releaseLock(resourceKey));
                    // As a daemon, the thread does not keep the JVM alive on its own.
                    uploadThread.setDaemon(true);
                    uploadThread.start();
                } else {
                    if (this.logEnabled) {
                        Log.i("BackgroundUpload", this.logTag + "Within three minutes,you can not start the background service multiple times for the same resource identification upload.");
                    }
                    // A refused request stops the service; stopSelf does not interrupt a thread
                    // already running for the resource.
                    stopService();
                }
            }
        } else {
            stopService();
        }
    }

    /**
     * 功能：停止服务
     */
    final void stopService() {
        if (this.logEnabled) {
            Log.i("BackgroundUpload", this.logTag + "StopSelf");
        }
        this.stopSelf();
    }

    /**
     * Each upload thread releases the key it was started for, so a later start for another
     * resource does not change which lock it removes.
     */
    final void releaseLock(String lockKey) {
        // Unknown or already removed keys are ignored, so a second release changes nothing.
        if (!a_2.a(lockKey)) {
            if (uploadLocks.containsKey(lockKey)) {
                uploadLocks.remove(lockKey);
                if (logEnabled) {
                    Log.i("BackgroundUpload", this.logTag + "Remove Background Upload Lock:" + lockKey);
                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both start callbacks route to handleIntent. START_STICKY asks the system to recreate the
        // service after it is killed, possibly with a null intent, which handleIntent answers by
        // stopping.
        handleIntent(intent);

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
