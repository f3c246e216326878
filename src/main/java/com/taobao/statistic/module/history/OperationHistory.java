/*
 * Keeps an operation history limited to 50 entries and a max memory of 1024, rendered as up to 50
 * comma-joined entries for crash reports.
 */
package com.taobao.statistic.module.history;

import com.taobao.statistic.core.StatisticEngine;

/**
 * 记录最近50次操作
 */
public final class OperationHistory extends StatisticEngine {
    /**
     * 功能：构造器
     */
    public OperationHistory() {
        this.setMaxMemory(1024);
        this.setMaxEntries(50);
    }

    /**
     * 功能：转换成历史string
     * 
     * @return string
     */
    public final String toHistoryString() {
        return joinEntries(50, ",");
    }

}
