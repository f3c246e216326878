/*
 * Reports an event's name as a shortcut through Analytics, doing nothing when the name is null;
 * the store is not used.
 */
package com.yunos.tv.launchercust.event;

import com.yunos.tv.launchercust.api.LctsEvent;
import com.yunos.tv.launchercust.db.RecommendStore;
import com.yunos.tv.launchercust.tracking.Analytics;

public final class ShortcutEventHandler extends EventHandler {
    @Override
    public final void handle(LctsEvent event, RecommendStore store) {
        String name = event.getName();
        if (name != null) {
            Analytics.commitShortcut(name);
        }
    }
}
