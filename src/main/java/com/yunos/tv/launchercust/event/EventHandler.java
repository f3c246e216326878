package com.yunos.tv.launchercust.event;

import com.yunos.tv.launchercust.api.LctsEvent;
import com.yunos.tv.launchercust.db.RecommendStore;

/**
 * 事件处理基类
 */
public class EventHandler
{

    /**
     * 默认不做处理，由子类实现不同的业务
     * @param event
     * @param store
     */
    public void handle(LctsEvent event, RecommendStore store)
    {

    }
}
