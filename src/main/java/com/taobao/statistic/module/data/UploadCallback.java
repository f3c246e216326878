/*
 * Lets the upload thread signal the end of its run through releaseLock.
 */
package com.taobao.statistic.module.data;

/**
 * Told by the upload thread when its run is over.
 */
interface UploadCallback {
    void releaseLock();
}
