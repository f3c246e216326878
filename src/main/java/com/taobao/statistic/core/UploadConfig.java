/*
 * Holds one flag for the uploader: after setDelayed(true), skipDelayRecords returns true, and it
 * starts as false.
 */
package com.taobao.statistic.core;

/**
 * How an upload picks its records: a delayed upload leaves out the records whose key ends in
 * "delay".
 */
public class UploadConfig {
    private boolean delayed = false;

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public boolean skipDelayRecords() {
        return this.delayed;
    }
}
