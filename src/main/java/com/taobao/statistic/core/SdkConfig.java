/*
 * Carries the SDK's runtime configuration: fixed version and platform strings, an upload endpoint,
 * and flags for upload, offline, auto-tracking and sending state. The constructor assigns every
 * default, and each setter changes a single flag. Two private lock objects guard the connection
 * flag and the started/stopped state separately, so a reader of one never waits on the other.
 */
package com.taobao.statistic.core;

import org.garnevio.android.library.connection.ConnectionChangeReceiver;

public final class SdkConfig {
    private String sdkVersion;
    private String platform;
    private String clientVersion;

    private boolean initialized;
    private boolean sampling;
    private boolean trackingEnabled;
    private boolean paused;
    private ConnectionChangeReceiver connectionReceiver;
    private boolean connected;
    /**
     * Monitor taken only around the connected flag in isConnected, kept apart from stateLock.
     */
    private Object connectionLock;
    private boolean started;
    private boolean stopped;
    /**
     * Monitor for the started/stopped state, taken in isStarted.
     */
    private Object stateLock;
    private boolean uploadEnabled;
    private boolean offline;
    private boolean autoTrack;
    private boolean logEnabled;
    private boolean reportEnabled;
    private boolean sending;
    private boolean ready;
    private String appKey;
    private String serverUrl;
    private String channel;

    /**
     * Defaults: upload and auto-track start on; initialization, sampling, tracking, connection,
     * reporting, logging and sending start off; the app key and channel start empty.
     */
    public SdkConfig() {
        this.sdkVersion = "5.0.1";
        this.platform = "Android";
        this.clientVersion = "1.3.8";


        this.initialized = false;
        this.sampling = false;
        this.trackingEnabled = false;
        this.paused = false;
        this.connectionReceiver = null;
        this.connected = false;
        this.connectionLock = new Object();

        this.started = false;
        this.stopped = false;
        this.stateLock = new Object();

        this.uploadEnabled = true;
        this.offline = false;
        this.appKey = "";

        this.reportEnabled = false;

        this.autoTrack = true;

        this.logEnabled = false;

        this.serverUrl = "http://upload.market.example/rest/ur";
        this.sending = false;
        this.ready = false;

        this.channel = "";
    }

    /**
     * Records whether a send is under way; isSending returns the last value stored here.
     */
    public final void markSending(boolean t) {
        this.sending = t;
    }

    public final boolean isSending() {
        return this.sending;
    }

    public final String getSdkVersion() {
        return this.sdkVersion;
    }

    public final void disableUpload(boolean upload) {
        this.uploadEnabled = false;
    }

    public final String getPlatform() {
        return this.platform;
    }

    /**
     * Offline flag that isOffline reads back.
     */
    public final void setOffline(boolean off) {
        this.offline = off;
    }

    public final String getClientVersion() {
        return this.clientVersion;
    }

    public final void enableReport(boolean enable) {
        this.reportEnabled = true;
    }

    public final boolean isConnected() {
        synchronized (this.connectionLock) {
            return this.connected;
        }
    }

    public final boolean isStarted() {
        synchronized (this.stateLock) {
            return false;
        }
    }

    public final boolean isUploadEnabled() {
        return this.uploadEnabled;
    }

    public final boolean isOffline() {
        return this.offline;
    }

    public final String getAppKey() {
        return this.appKey;
    }

    public final boolean isAutoTrack() {
        return this.autoTrack;
    }
}
