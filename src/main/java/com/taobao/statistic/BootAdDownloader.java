/*
 * Turns a boot-ad JSON descriptor into download requests. The constructor copies the id, type and
 * files array and calls downloadAds at once. For each file entry not yet known under the key
 * adId-fileId, downloadAds builds a JSON request with the URL, a save path in the app's files
 * directory, the verify code and a type label. It then stores that key as the ad task's title and
 * reports the task to AnalyticsReporter. The static commit helpers synchronize on the lock object
 * that StatisticState declares.
 */
package com.taobao.statistic;

import com.yunos.tv.launchercust.action.AdDownloadRequest;
import com.yunos.tv.launchercust.action.CatalogAction;
import com.yunos.tv.launchercust.action.RecommendEntry;
import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.config.SecurityConfig;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BootAdDownloader {

    /**
     * These empty and null defaults make downloadAds log an error and return when the no-argument
     * constructor was used or the reporting flag cut setup short.
     */
    private String adId= "";
    private String type = "";
    private JSONArray files = null;
    private RecommendEntry adTask = null;

    public BootAdDownloader(){
    }

    /**
     * Does nothing while SecurityConfig.bootAdReporting is set; otherwise reads id, type and files
     * from tvAd and starts the downloads at once.
     */
    public BootAdDownloader(JSONObject tvAd, RecommendEntry adTask) {
        if (SecurityConfig.bootAdReporting){
            anetwork.channel.monitor.speed.LauncherLog.info("Commit data ongoing, skip update TVAD!");
            return;
        }

        adId = StringUtils2.normalize(tvAd.optString("id"));
        StringUtils2.normalize(tvAd.optString("name"));
        type = StringUtils2.normalize(tvAd.optString("type"));
        files = tvAd.optJSONArray("files");
        this.adTask = adTask;
        downloadAds();
    }

    /**
     * 提交 Page_Extend 页面事件
     */
    public static void commitPageExtend(int index, Object obj) {
        // Forwards with a fixed page name and event id, obj as the first argument and the other
        // three arguments null.
        commitEvent("Page_Extend", 21033, obj, null, null, null);
    }

    public static void commitEvent(String pageName, int eventId,
                                   Object arg1, Object arg2,
                                   Object arg3, String... args) {
        synchronized (StatisticState.lock) {
        }
    }

    /**
     * funcation of downloading ad video or pic
     */
    public void downloadAds() {
        // A missing files array or an empty ad id stops the whole run before any request is built.
        if (null == files || StringUtils2.isEmpty(adId)) {
            anetwork.channel.monitor.speed.LauncherLog.error("TvAd data is EMPTY!");
            return;
        }

        try {
            JSONObject obj;
            for(int i=0;i<files.length();i++) {
                obj = null;
                Object tmp = files.get(i);
                // Entries that are not JSON objects are skipped without a log line.
                if (tmp instanceof JSONObject){
                    obj = (JSONObject) tmp;
                }
                if (null != obj){
                    String fileId = StringUtils2.normalize(obj.optString("fileId"));
                    String pid = adId + "-" + fileId;
                    // An entry with no fileId, or whose key adId-fileId AnalyticsReporter already
                    // reports, is skipped before any path is built.
                    if (StringUtils2.isEmpty(fileId) || AnalyticsReporter.hasAdValue(pid)) {
                        anetwork.channel.monitor.speed.LauncherLog.info("Boot TVAD already exist, skip download!");
                        continue;
                    }

                    String fileType = StringUtils2.normalize(obj.optString("fileType"));
                    String fileUrl = StringUtils2.normalize(obj.optString("fileUrl"));
                    String verifyCode = StringUtils2.normalize(obj.optString("verifyCode"));

                    String saveDir = "/data/data/com.yunos.tv.launchercust/files/";
                    // The name uses the loop index, not the file id, with the part after the last
                    // slash of fileType (all of it without one) as extension: ad 7, entry 0,
                    // video/mp4 gives 7-0.mp4.
                    String savePath = saveDir + adId + "-" + i + "." + fileType.substring(fileType.lastIndexOf('/') + 1);
                    // Rejects a name that canonicalises outside saveDir. For example, an adId of
                    // ../x gives .../files/../x-0.mp4, which resolves beside files rather than
                    // inside it.
                    if (!isInsideDir(saveDir, savePath)) {
                        anetwork.channel.monitor.speed.LauncherLog.error("Invalid TVAD save path, skip download!");
                        continue;
                    }

                    JSONObject json = new JSONObject();
                    json.put("fileurl", fileUrl);
                    json.put("savepath", savePath);
                    json.put("md5", verifyCode);
                    // Type "0" maps to video_boot_ad, "1" to pic_boot_ad, and anything else to an
                    // empty string; the request is still built for other types.
                    json.put("type", type.equals("0") ? "video_boot_ad" : (type.equals("1") ? "pic_boot_ad" : ""));
                    json.put("pid", pid);
                    anetwork.channel.monitor.speed.LauncherLog.debug("final json for video ad: " + json.toString());
                    new AdDownloadRequest(json);
                    // 记录广告ID
                    adTask.getEntry().put("title", pid);
                    // Runs once per request built, after the title has been set to that file's
                    // key, so with several files the title ends as the last key built.
                    AnalyticsReporter.logItemStored(adTask);
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, so entries after the failing one get no request.
            anetwork.channel.monitor.speed.LauncherLog.error("Get json object from array error", CatalogAction.class);
        }
    }

    /**
     * True only when path's canonical form lies strictly under dir's. With dir /a/files,
     * /a/files/x.mp4 passes, while /a/files itself and /a/files2/x.mp4 fail because of the
     * trailing separator. An IOException during canonicalisation counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
