/*
 * Turns the server's JSON reply into label properties, a verify code and raw item objects, then
 * builds a RecommendEntry for each item on request. The sync thread calls parse once, reads the
 * properties, items and verify code, and then calls buildEntry on each item. JSON errors are
 * logged and reported to analytics rather than thrown, so a bad reply leaves the lists partly
 * filled or empty.
 */
package com.yunos.tv.launchercust.sync;

import com.yunos.tv.launchercust.action.AdAction;
import com.yunos.tv.launchercust.action.AdDownloadRequest;
import com.yunos.tv.launchercust.action.AppLaunchAd;
import com.yunos.tv.launchercust.action.AppUpdateConfig;
import com.yunos.tv.launchercust.action.CatalogAction;
import com.yunos.tv.launchercust.action.DetailActivityAction;
import com.yunos.tv.launchercust.action.IntentAction;
import com.yunos.tv.launchercust.action.PackageListAd;
import com.yunos.tv.launchercust.action.PlaybackBillAction;
import com.yunos.tv.launchercust.action.RecommendAd;
import com.yunos.tv.launchercust.action.RecommendEntry;
import com.yunos.tv.launchercust.action.TopicAd;
import com.yunos.tv.launchercust.action.UriAction;
import com.yunos.tv.launchercust.action.VideoListAction;
import com.yunos.tv.launchercust.action.WebUrlAction;
import com.yunos.tv.launchercust.action.YingshiListAction;
import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.db.Label;
import com.yunos.tv.launchercust.config.ErrorCode;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

public class RecommendParser {
    /**
     * Stamped onto every entry that buildEntry produces.
     */
    private final String launcherCode;

    /**
     * Label objects filled by parseProperties, one per key of property.data. This list is never
     * cleared, so a second parse would append to it.
     */
    private final List properties = new ArrayList();

    /**
     * Raw item JSON objects from itemList, kept in server order and only appended to.
     */
    private final List items = new ArrayList();

    /**
     * Stays empty when the property block is missing or malformed, because the exception is thrown
     * before the assignment below runs.
     */
    private String verifyCode = "";

    public RecommendParser(String launcherCode) {
        this.launcherCode = launcherCode;
    }

    /**
     * Each key of property.data becomes a Label whose type is the key's value read as a string;
     * for example, {"mac":"string"} gives key mac and type string. The key order follows the
     * JSONObject's iteration order.
     */
    private void parseProperties(JSONObject data) {
        try {
            JSONObject pr = data.getJSONObject("property");
            JSONObject obj = pr.getJSONObject("data");
            Label label;
            Iterator keyiter = obj.keys();
            while (keyiter.hasNext()) {
                label = new Label();
                String key = (String) keyiter.next();
                label.setKey(key);
                String value = obj.optString(key);
                label.setType(value);
                this.properties.add(label);
                LauncherLog.debug("parse property:" + key, RecommendParser.class);
            }
            // Read from the property object itself, not from its data child, and normalized before
            // it is compared with the stored label code.
            this.verifyCode = StringUtils2.normalize(pr.optString("verifyCode"));
            LauncherLog.info("Parse property finished, size=" + String.valueOf(this.properties.size())
                    + ", verifyCode=" + this.verifyCode, RecommendParser.class);
        } catch (JSONException e) {
            LauncherLog.debug("Cannot parse field of properties", SyncThread.class, e);
            AnalyticsReporter.logSysError(ErrorCode.WRONG_JSON_FORMAT, "Parse json properties error", null);
        }

    }

    /**
     * A missing or non-array itemList is logged and leaves items empty. An element that is not a
     * JSON object is skipped.
     */
    private void parseItems(JSONObject data) {
        try {
            JSONArray array = data.getJSONArray("itemList");
            JSONObject jsonObj = null;
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for a non-object element, so that element is dropped
                // rather than failing the whole array.
                jsonObj = array.optJSONObject(i);
                LauncherLog.debug("jsonObj=" + jsonObj);
                if (jsonObj != null) {
                    this.items.add(jsonObj);
                }
            }
            LauncherLog.info("Parse item finished, size=" + String.valueOf(this.items.size()), RecommendParser.class);
        } catch (JSONException e) {
            LauncherLog.debug("cannot parse field of items", SyncThread.class, e);
            AnalyticsReporter.logSysError(ErrorCode.WRONG_JSON_FORMAT, "parse json items error",
                    null);
        }
    }

    /**
     * Builds an entry from the common fields, then picks a handler from the action name, compared
     * without regard to case. The method returns null only when the item has no extra key. When
     * extra is present but not an object, or the action matches no branch, the entry is returned
     * without an executor.
     */
    protected final RecommendEntry buildEntry(JSONObject json) {
        RecommendEntry entry = new RecommendEntry();
        entry.setLauncherCode(this.launcherCode);
        entry.setMetaId(json.optString("id"));
        entry.setPosition(json.optString("position"));
        // This raw item code is kept in a local because the INSTALL and UNINSTALL branches receive
        // it even after the entry's code is set.
        String verifyCode = json.optString("verifyCode");
        entry.setVerifyCode(verifyCode);
        entry.setAction(json.optString("action"));
        String pic1 = json.optString("picUrl1");
        String pic2 = json.optString("picUrl2");
        String pic3 = json.optString("picUrl3");
        entry.setPictureUrls(pic1, pic2, pic3);
        // These values are written into the map that the entry returns, so they become part of the
        // entry itself.
        HashMap map = entry.getEntry();
        map.put("title", json.optString("name"));
        map.put("summary", json.optString("summary"));
        map.put("type", json.optString("action"));
        JSONArray picMulti = json.optJSONArray("picMulti");
        // A missing or non-array picMulti is stored as an empty string instead of null.
        map.put("picMulti", picMulti == null ? "" : picMulti.toString());
        // has is checked first, so an item with no extra key makes the whole entry null, while an
        // extra that is present but null or not an object only skips the handler choice.
        if (json.has("extra")) {
            JSONObject extra = json.optJSONObject("extra");
            if (extra != null) {

                if ("APP".equalsIgnoreCase(entry.getAction())) {
                    entry.setExecutor(new AppLaunchAd(extra));
                } else if ("URI".equalsIgnoreCase(entry.getAction())) {
                    entry.setExecutor(new UriAction(extra));
                } else if ("CATALOG".equalsIgnoreCase(entry.getAction())) {
                    entry.setExecutor(new CatalogAction(extra));
                } else if ("PROGRAM".equalsIgnoreCase(entry.getAction())) {
                    entry.setExecutor(new DetailActivityAction(extra));
                } else if ("NODE".equalsIgnoreCase(entry.getAction())) {
                    entry.setExecutor(new YingshiListAction(extra));
                } else if ("TOPIC".equalsIgnoreCase(entry.getAction())) {
                    entry.setExecutor(new TopicAd(extra));
                } else if ("PLAYBACK".equalsIgnoreCase(entry.getAction())) {
                    entry.setExecutor(new PlaybackBillAction(extra));
                } else if ("INTENT".equalsIgnoreCase(entry.getAction())) {
                    entry.setExecutor(new IntentAction(extra));
                } else if ("VIDEO".equalsIgnoreCase(entry.getAction())) {
                    VideoListAction ac = new VideoListAction(extra);
                    entry.setExecutor(ac);
                    map.put("stream", ac.videoListJson);
                    // The verify code is replaced with the current time to the minute, so a VIDEO
                    // entry compares unequal to its stored copy on any sync made in a later minute
                    // and is treated as updated.
                    entry.setVerifyCode(new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(System
                            .currentTimeMillis()));
                } else if ("LIST".equalsIgnoreCase(entry.getAction())) {
                    entry.setExecutor(new PackageListAd(extra));
                } else if ("INSTALL".equalsIgnoreCase(entry.getAction())) {
                    // For INSTALL, UNINSTALL, TVAD_REC, TVAD and FILE, the handler object is
                    // constructed from extra but is not set as the entry's executor.
                    new AppUpdateConfig(extra, verifyCode);
                } else if ("UNINSTALL".equalsIgnoreCase(entry.getAction())) {
                    new com.taobao.cityfilter.ServerCityList(extra, verifyCode);
                } else if ("TVAD_META".equalsIgnoreCase(entry.getAction())) {
                    entry.setExecutor(new AdAction(extra, entry));
                } else if ("TVAD_REC".equalsIgnoreCase(entry.getAction())) {
                    new RecommendAd(extra);
                } else if ("OTHERRUN".equalsIgnoreCase(entry.getAction())) {
                    // This sets the same launcher code that was stamped at the top of the method.
                    entry.setLauncherCode(launcherCode);
                    entry.setExecutor(new WebUrlAction(extra, entry));
                } else if ("TVAD".equalsIgnoreCase(entry.getAction())) {
                    new com.taobao.statistic.BootAdDownloader(extra, entry);
                } else if ("FILE".equalsIgnoreCase(entry.getAction())) {
                    new AdDownloadRequest(extra);
                }
            }
        } else {
            // Logged at error level, and the caller skips null entries.
            LauncherLog.error("Not a valid Recommend type, return null!!", RecommendParser.class);
            entry = null;
        }
        return entry;
    }

    public final List getProperties() {
        return this.properties;
    }

    /**
     * Properties are parsed before items. A reply that is not a JSON object ends parsing here with
     * both lists empty. A missing property or itemList block only affects its own part, because
     * each helper catches its own exception.
     */
    public final void parse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            try {
                // optString cannot throw here, so this inner catch only guards the logging call.
                LauncherLog.info("Get data from [id=" + json.optString("id") + ",name=" + json.optString("name")
                        + ",launcherCode=" + json.optString("launcherCode"), SyncThread.class);
            } catch (Exception e) {
                LauncherLog.debug("Cannot parse field of version", SyncThread.class, e);
                AnalyticsReporter.logSysError(ErrorCode.WRONG_JSON_FORMAT, "Parse json properties error", null);
            }
            parseProperties(json);
            parseItems(json);
        } catch (JSONException e) {
            LauncherLog.debug("Cannot parse field of data", SyncThread.class, e);
            AnalyticsReporter.logSysError(ErrorCode.WRONG_JSON_FORMAT, "Parse json data error", null);
        }
    }

    public final List getItems() {
        return this.items;
    }

    /**
     * Returns the normalized property-level code, or an empty string if properties failed to
     * parse.
     */
    protected final String getVerifyCode() {
        return this.verifyCode;
    }
}
