/*
 * For each position key in the event's Bundle, reads the value as a trace id and logs an exposure
 * with that position's recommend entry.
 */
package com.yunos.tv.launchercust.event;

import android.os.Bundle;

import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.api.LctsEvent;
import com.yunos.tv.launchercust.db.RecommendStore;

/**
 * 按位置上报Bundle中的每一项及其推荐配置
 */
public final class BundleEventHandler extends EventHandler
{

    /* (non-Javadoc)
     * @see com.yunos.tv.launchercust.event.EventHandler#handle(com.yunos.tv.launchercust.api.LctsEvent, com.yunos.tv.launchercust.db.RecommendStore)
     */
    @Override
    public final void handle(LctsEvent event, RecommendStore store)
    {
        Bundle bundle = event.getExtras();
        for (String position : bundle.keySet())
        {
            // A non-string value throws; dispatchEvent catches it and the remaining positions are
            // skipped.
            String traceId = (String) bundle.get(position);
            // An unconfigured position passes a null entry.
            AnalyticsReporter.logItemExpose(position, traceId, store.getRecommend(position));
        }
    }
}
