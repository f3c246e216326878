/*
 * Builds and fires an Android Intent described by JSON. The constructor keeps the action, data,
 * MIME type, categories, target component and extras, plus a separate package name and store URL.
 * buildIntent sets only the parts that are non-empty. execute starts the intent when that package
 * is installed and otherwise hands it to the app store launcher.
 */
package com.yunos.tv.launchercust.recommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.action.app.AppStoreLauncher;
import com.yunos.tv.launchercust.action.app.PackageChecker;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过Intent启动的推荐
 * 格式为
 * {
 *     "intent_action": "action",
 *     "intent_package": "package",
 *     "intent_activity": "activity",
 *     "intent_data": "data",
 *     "intent_extra": {
 *         "key", "value"
 *     }
 * }
 *
 */
public final class IntentRecommend implements RecommendExecutor {
    private final String action;
    private final JSONArray categories;
    private final String componentActivity;

    private final String componentPackage;
    private final String data;
    /**
     * Extras are kept as strings; extraKeys records insertion order, so buildIntent adds them in
     * the order the JSON iterator or addExtra supplied them.
     */
    private final HashMap extras = new HashMap();
    private final ArrayList extraKeys = new ArrayList();
    private final String mimeType;
    /**
     * Read from the "package" key, separate from intent_package; only this value decides whether
     * the app counts as installed.
     */
    private final String packageName;
    private final String appUrl;

    public IntentRecommend(JSONObject json) {
        action = StringUtils2.trim(json.optString("intent_action"));
        data = StringUtils2.trim(json.optString("intent_data"));
        categories = json.optJSONArray("intent_category");
        mimeType = StringUtils2.trim(json.optString("intent_mime"));
        componentPackage = StringUtils2.trim(json.optString("intent_package"));
        componentActivity = StringUtils2.trim(json.optString("intent_activity"));
        appUrl = StringUtils2.trim(json.optString("appurl"));
        packageName= StringUtils2.trim(json.optString("package"));
        // process extra data.
        if (json.has("intent_extra")) {
            JSONObject extraObj = json.optJSONObject("intent_extra");
            Iterator<String> keys = extraObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extraKeys.add(key);
                // Every extra value is read with optString, so numbers and booleans arrive as text
                // and are retyped in buildIntent.
                extras.put(key, extraObj.optString(key));
            }
        }
    }

    public final Intent buildIntent() {
        Intent intent = new Intent();
        // The component is set only when both the package and the activity are non-empty.
        if (!(componentPackage == null || componentPackage.equalsIgnoreCase("") || componentActivity == null || componentActivity.equalsIgnoreCase(""))) {
            intent.setComponent(new ComponentName(componentPackage, componentActivity));
            LauncherLog.debug("Component Package:" + componentPackage + " Component Activity:" + componentActivity);
        }
        if (!(action == null || action.equalsIgnoreCase(""))) {
            intent.setAction(action);
            LauncherLog.debug("Component Action:" + action);
        }
        if (!(mimeType == null || mimeType.equalsIgnoreCase(""))) {
            intent.setType(mimeType);
            LauncherLog.debug("Intent MIME Type:" + mimeType);
        }
        if (!(data == null || data.equalsIgnoreCase(""))) {
            intent.setData(Uri.parse(data));
            LauncherLog.debug("Intent Data:" + data);
        }
        // Each category entry is expected as an object with a name; blank names are skipped, and a
        // JSONException on one entry is printed while the loop goes on.
        if (categories != null) {
            for (int i = 0; i < categories.length(); i++) {
                try {
                    JSONObject json = (JSONObject) categories.get(i);
                    if (json != null) {
                        String s = json.optString("name").trim();
                        if (!s.isEmpty()) {
                            intent.addCategory(s);
                            LauncherLog.debug("Intent Category:" + s);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        for (int i2 = 0; i2 < extraKeys.size(); i2++) {
            String key = (String) extraKeys.get(i2);
            String value = (String) extras.get(key);
            LauncherLog.debug("Extra data key:" + key + " Extra data value:" + value);
            // All extras for a component package containing "publics" are sent as strings, and
            // program_id is sent as a string for any target.
            if (componentPackage != null && componentPackage.contains("publics")) {
                intent.putExtra(key, value);
            } else if (key.equalsIgnoreCase("program_id")) {
                intent.putExtra(key, value);
            } else if (StringUtils2.isDigits(value) && new BigInteger(value).bitLength() < 32) {
                intent.putExtra(key, Integer.valueOf(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.valueOf(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        // NEW_TASK lets the intent start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public final void execute(Context context, RecommendItem recommendItem, String from) {
        Intent intent = buildIntent();
        new PackageChecker();
        // If the package is not installed, the built intent is passed to the app store launcher
        // together with appUrl.
        if (PackageChecker.isPackageInstalled(context, packageName)) {
            context.startActivity(intent);
        } else {
            new AppStoreLauncher();
            AppStoreLauncher.openAppStore(context, appUrl, true, intent);
        }
    }

    /**
     * Adding an existing key lists it twice, but the map keeps only the newest value, so the
     * intent receives that value.
     */
    public final void addExtra(String k, String v) {
        extraKeys.add(k);
        extras.put(k, v);
    }
}
