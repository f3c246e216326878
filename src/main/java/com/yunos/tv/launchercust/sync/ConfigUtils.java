package com.yunos.tv.launchercust.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.config.ErrorCode;
import com.yunos.tv.launchercust.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

public class ConfigUtils {

    /**
     * Judge whether a json String is a valid json string.
     * @param jsonString json string to judge
     * @return True if json string is valid, false if not
     */
    public static boolean isValidJson(String jsonString) {
        try {
            // Only a top-level JSON object passes. A valid JSON array string is reported as
            // invalid and logged as a format error.
            new JSONObject(jsonString);
            return true;
        } catch (JSONException e) {
            LauncherLog.debug("Data packet is not json format!", ConfigUtils.class, e);
            AnalyticsReporter.logSysError(ErrorCode.WRONG_JSON_FORMAT, "JsonResult is not json format", null);
            return false;
        }
    }

    // True when the value stored under tagKey differs from newValue.
    public static boolean isPrefsChanged(String prefsKey, String tagKey, String newValue, String tag) {
        boolean hasUpdate = false;
        SharedPreferences prefs = DeviceInfo.getAppContext().getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        // An absent key reads as "", so the first sync with a non-empty value counts as changed.
        // Nothing is written here; storing newValue is left to the caller.
        String oldValue = prefs.getString(tagKey, "");
        LauncherLog.info("Get last " + tagKey + " from " + prefsKey + ": " + oldValue);
        if (!oldValue.equals(newValue)) {
            hasUpdate = true;
        } else {
            LauncherLog.info(tag + " process skipped, due to no update!", RecommendParser.class);
        }

        return hasUpdate;
    }
}
