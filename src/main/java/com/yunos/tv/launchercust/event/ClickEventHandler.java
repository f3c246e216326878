package com.yunos.tv.launchercust.event;

import android.os.Bundle;

import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.api.LctsEvent;
import com.yunos.tv.launchercust.db.RecommendStore;

/**
 * 点击日志
 */
public final class ClickEventHandler extends EventHandler
{

    /* (non-Javadoc)
     * @see com.yunos.tv.launchercust.event.EventHandler#handle(com.yunos.tv.launchercust.api.LctsEvent, com.yunos.tv.launchercust.db.RecommendStore)
     */
    @Override
    public final void handle(LctsEvent event, RecommendStore store)
    {
        Bundle bundle = event.getExtras();
        // Every key in the bundle is reported as a click, so an empty bundle reports nothing.
        for (String position : bundle.keySet())
        {
            String traceId = (String) bundle.get(position);
            // There is no RecommendEntry for a click reported this way, so the entry argument is
            // always null here.
            AnalyticsReporter.logItemClick(null, position, traceId);
        }
    }
}
