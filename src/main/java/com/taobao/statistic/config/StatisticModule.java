package com.taobao.statistic.config;

import com.taobao.statistic.core.StatisticEngine;

/**
 * 统计模块基类
 */
public class StatisticModule extends BaseStatistic {
    /** 引擎实例对象 */
    public StatisticEngine statistic;
}
