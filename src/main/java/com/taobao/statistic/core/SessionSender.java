/*
 * Writes session data to two stores. flushSession returns early when sessions are disabled in
 * TrackerHub's config or a_2.a(session) is true. Otherwise it logs the data verbosely and writes
 * its UTF-8 bytes to the primary store, then the backup store. Every method locks the instance, so
 * a flush and a setLimit call never interleave.
 */
package com.taobao.statistic.core;

import java.io.UnsupportedEncodingException;

import com.taobao.statistic.config.StatisticModule;

/**
 * 存储Session数据
 * 
 */
public final class SessionSender
    extends StatisticModule {
    
    /** Session主存储对象 */
    private SessionStore primaryStore;
    /** Session副存储对象 */
    private SessionStore backupStore;

    
    /**
     * 更新到主备存储对象中
     * 
     * @param data
     */
    private synchronized void writeBytes(byte[] data) {
        this.primaryStore.write(data);
        this.backupStore.write(data);
    }
    
    /**
     * 执行Session信息的刷新
     */
    final synchronized void flushSession() {
        if (!TrackerHub.getConfig().isSessionEnabled()) {
            return;
        }

        String session = TrackerHub.getSession().getSessionData();

        if (android.support.v4.view.a_2.a(session)) {
            return;
        }

        TBSLogger.logInfo(TBSLogger.LOG_LEVEL_VERBOSE, "SessionData", session);

        try {
            // Every Java platform must support UTF-8, so this catch is not expected to run.
            this.writeBytes(session.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 设置主备存储对象限制
     * 
     * @param limit
     */
    public final synchronized void setLimit(int limit) {
        this.primaryStore.setLimit(limit);
        this.backupStore.setLimit(limit);
    }

}
