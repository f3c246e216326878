/*
 * Reports each extras entry as a VENDOR click with the key as position and the value, cast to
 * String, as title; the store is not used.
 */
package com.yunos.tv.launchercust.event;

import android.os.Bundle;

import com.yunos.tv.launchercust.api.LctsEvent;
import com.yunos.tv.launchercust.db.RecommendStore;
import com.yunos.tv.launchercust.tracking.Analytics;

public final class ItemEventHandler extends EventHandler {
    @Override
    public final void handle(LctsEvent event, RecommendStore store) {
        Bundle bundle = event.getExtras();
        for (String key : bundle.keySet()) {
            Analytics.commitItemClicked(null, key, (String) bundle.get(key));
        }
    }
}
