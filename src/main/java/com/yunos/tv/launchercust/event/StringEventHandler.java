/*
 * Logs a shortcut named by the event's name. ConfigBinder routes both type 2 and type 3 events
 * here.
 */
package com.yunos.tv.launchercust.event;

import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.api.LctsEvent;
import com.yunos.tv.launchercust.db.RecommendStore;

/**
 * 埋点日志
 */
public final class StringEventHandler extends EventHandler
{

    /* (non-Javadoc)
     * @see com.yunos.tv.launchercust.event.EventHandler#handle(com.yunos.tv.launchercust.api.LctsEvent, com.yunos.tv.launchercust.db.RecommendStore)
     */
    @Override
    public final void handle(LctsEvent event, RecommendStore store)
    {
        String shortcutType = event.getName();
        // Events without a name are dropped without logging.
        if (shortcutType!=null)
        {
            AnalyticsReporter.logShortcut(shortcutType);
        }
    }
}
