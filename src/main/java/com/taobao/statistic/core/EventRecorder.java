/*
 * Exposes a synchronized event-commit entry point that reads the SDK configuration through the
 * inherited statistic handle and returns a boolean result.
 */
package com.taobao.statistic.core;

import com.taobao.statistic.config.BaseStatistic;

import java.util.Date;

public final class EventRecorder extends BaseStatistic {
    public final synchronized boolean commitEvent(Date date, long duration, String page, int eventId, String arg1, String arg2, String arg3, String... args) {
        statistic.getSdkConfig();
        return false;
    }
}
