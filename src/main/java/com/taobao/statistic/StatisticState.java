/*
 * Holds static statistics state behind two locks. lock is package-visible for event commits, while
 * clear, under stateLock, drops both KeyRegistry references and removes tag from KeyRegistry's
 * list.
 */
package com.taobao.statistic;

/**
 * 静态全局数据
 * 
 */
public final class StatisticState {
	
    /** 全局KEY对象 */
    private static KeyRegistry keys = null;
    /** 上一个KEY对象 */
    private static KeyRegistry lastKeys = null;
    /** KEY对应的TAG */
    private static String tag = "";
    
    /** 统计锁对象 */
    static Object lock = new Object();
    /** 状态锁对象 */
    private static Object stateLock = new Object();
    
	
    /**
     * 清除全局数据；
     */
    public static void clear() {
        synchronized (stateLock) {
            lastKeys = null;
            keys = null;
            KeyRegistry.removeKey(tag);
        }
    }
}
