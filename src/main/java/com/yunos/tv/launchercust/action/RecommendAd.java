package com.yunos.tv.launchercust.action;

import com.yunos.tv.launchercust.analytics.AnalyticsReporter;

import org.json.JSONObject;

/**
 * Launcher AD recommendation (action TVAD_REC): the item's extra is stored as the launcher AD
 * config file for the launcher to read.
 */
public final class RecommendAd {

    public RecommendAd(JSONObject json) {
        AnalyticsReporter.updateLauncherAdConfig(json);
    }
}
