/*
 * Uploads the stored records of one resource on a background thread, then shuts down the owning
 * service. The constructor opens a ResourceStore for the resource identifier and wraps it in an
 * UploadRecordCache. run builds a package from the keys that Yolanda.collectKeys finds and posts
 * its payload; on success it drops those records and their keys and builds the next package.
 * Failures and empty payloads back off with doubling sleeps, and the loop is bounded to about one
 * minute. On exit it clears the lock store, resets ISYRunning, releases the listener's lock and
 * stops the service, in that order.
 */
package com.taobao.statistic.module.data;

import android.util.Log;

import anetwork.channel.connection.ConnectionHelper;
import anetwork.channel.dns.UploadRecordCache;

import com.taobao.statistic.core.UploadResponse;
import com.taobao.statistic.core.TBSLogger;
import com.taobao.statistic.core.UploadConfig;
import com.taobao.statistic.module.record.RecordPackage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Background thread that uploads the stored record packages of a resource.
 */
final class UploadThread extends Thread {
    private String uploadUrl = "";
    private android.support.v4.b.ResourceStore resourceStore = null;
    private UploadRecordCache recordCache = null;
    private Yolanda service = null;
    /**
     * Starts at 1000 ms and doubles after each failed or empty attempt; it is never reset after a
     * success, so one backoff budget covers the whole run.
     */
    private int retryInterval = 1000;
    private UploadCallback listener = null;

    /**
     * Upload thread constructor.
     * 
     * @param service
     *            Owning service, Not Null.
     */
    public UploadThread(Yolanda service, String url, String resourceIdentifier, boolean delayed) {
        super();

        this.service = service;
        UploadConfig uploadConfigStrategy = null;
        String isyConfigResource = null;
        String isyPerference = null;
        retryInterval = 1000;
        uploadUrl = "";
        recordCache = null;
        resourceStore = null;
        listener = null;

        uploadUrl = url;

        // Create extended resource store
        isyConfigResource = ".UTSystemConfig";
        // The store path is ".UTSystemConfig" joined to the service's package name with the
        // platform file separator.
        isyPerference = isyConfigResource + File.separator + this.service.getPackageName();
        resourceStore = new android.support.v4.b.ResourceStore(service, resourceIdentifier, isyPerference);
        // Only a delayed upload gets an UploadConfig with delayed set; otherwise the cache
        // receives a null strategy.
        if (delayed) {
            uploadConfigStrategy = new UploadConfig();
            uploadConfigStrategy.setDelayed(true);
        }
        recordCache = new UploadRecordCache(resourceStore, uploadConfigStrategy);
    }

    /**
     * Set this before start; run calls releaseLock on it once, after the loop ends.
     */
    public final void setListener(UploadCallback ulistener) {
        this.listener = ulistener;
    }

    @Override
    public final void run() {
        RecordPackage recordPackage = null;

        long tnStartTime = 0l;
        tnStartTime = System.currentTimeMillis();

        ConnectionHelper ph = resourceStore.getServiceLockStore();

        // The 60000 ms limit is checked only at the top of each pass, so an attempt begun just
        // before the limit still completes.
        while (System.currentTimeMillis() - tnStartTime <= 60000 && recordCache != null) {

            // A package that failed to send is kept and retried; a new one is built only after a
            // success.
            if (recordPackage == null) {
                ArrayList keysArray = null;
                keysArray = Yolanda.collectKeys(resourceStore);
                recordPackage = recordCache.buildUploadPackage(true, keysArray);
            }

            // No package means nothing is left to upload, which ends the run.
            if (recordPackage == null) {
                break;
            }

            // A null or empty payload falls through to the sleep and backoff below rather than
            // ending the loop.
            byte[] packagePayload = recordPackage.buildPayload();
            if (packagePayload == null || packagePayload.length <= 0) {
                // 继续判断
            } else {
                if (service.logEnabled) {
                    Log.i("BackgroundUpload", this.service.logTag + "UploadSize-->" + packagePayload.length);
                    if (recordPackage.getRecords() != null) {
                        for (Object record : recordPackage.getRecords()) {
                            TBSLogger.logInfo(TBSLogger.LOG_LEVEL_DEBUG, "BackgroundUpload", "Upload:" + record);
                        }

                    }
                }

                byte[] returnResult = null;

                Map headerParams = new HashMap();
                headerParams.put("resources", packagePayload);

                returnResult = UploadClient.post(2, uploadUrl, headerParams);

                if (returnResult != null && returnResult.length > 0) {
                    String responseString = null;
                    try {
                        responseString = new String(returnResult, 0, returnResult.length, "UTF-8");
                        if (service.logEnabled) {
                            Log.i("BackgroundUpload", this.service.logTag + responseString);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Only a response that UploadResponse accepts counts as sent; a null or empty
                    // body, or a rejected one, takes the retry path.
                    boolean isSended = UploadResponse.isUploadSuccess(responseString);
                    if (isSended) {
                        List list = null;
                        list = recordPackage.getRecords();
                        recordCache.clearUploaded(recordPackage);
                        if (service.logEnabled) {
                            Log.i("BackgroundUpload", this.service.logTag + "ReleaseRecordPackage");
                        }
                        // Each record of the sent package is used as a key of the service lock
                        // store; removing them keeps collectKeys from offering them again.
                        if (ph != null) {
                            if ((list != null) && (list.size() > 0)) {
                                ph.reload();
                                Iterator iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    ph.remove(key);
                                }
                                ph.commit();
                            }
                        }
                        // continue skips the sleep, so successful uploads follow one another
                        // without delay.
                        recordPackage = null;
                        continue;
                    }
                }
            }

            try {
                sleep(retryInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Trace: sleep 1000, which doubles to 2000; sleep 2000, which doubles to 4000; sleep
            // 4000, and 4000 > 2000 ends the loop, so there are at most three waits totalling 7000
            // ms.
            if (retryInterval > 2000) {
                break;
            }

            retryInterval = (retryInterval << 1);
        }

        // This cleanup runs whether the loop ended by timeout, by backoff or because no package
        // was left.
        if (ph != null) {
            ph.clear();
            ph.commit();
        }

        ConnectionHelper isyPh = resourceStore.getCommonStore();
        if (isyPh != null) {
            isyPh.putLong("ISYRunning", 0l);
            isyPh.commit();
            TBSLogger.logInfo(TBSLogger.LOG_LEVEL_DEBUG, "BackgroundUpload", "set ISYRunning=0l");
        }

        resourceStore.reset();

        resourceStore = null;

        // Releasing the lock lets Yolanda start a new upload for this resource without waiting out
        // the three-minute window.
        if (listener != null) {
            listener.releaseLock();
        }

        service.stopService();
    }
}
