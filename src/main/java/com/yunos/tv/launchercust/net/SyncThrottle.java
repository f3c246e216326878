/*
 * Limits sync attempts to one every two minutes across the process using a static timestamp, and
 * always allows calls in debug mode or forced calls.
 */
package com.yunos.tv.launchercust.net;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.config.SecurityConfig;

public final class SyncThrottle {
    private static long   lastSyncTime = 0;         // 最后同步时间

    public synchronized static boolean shouldSync(boolean force){
        boolean flag = true;
        long nowMillis = System.currentTimeMillis();
        if (!SecurityConfig.debugEnabled && !force) {
            // Rejected calls leave lastSyncTime unchanged. So a call 90 s after an accepted one is
            // refused, and a call at 120 s (120,000 ms, not less than the limit) passes.
            if (nowMillis - lastSyncTime < 2*60*1000) {
                LauncherLog.info("Sync data too frequently, ignore this one!");
                flag = false;
            } else {
                lastSyncTime = nowMillis;
            }
        } else {    // debug mode or forced sync
            lastSyncTime = nowMillis;
        }
        return flag;
    }
}
