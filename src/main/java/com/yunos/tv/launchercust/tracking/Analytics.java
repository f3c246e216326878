/*
 * Sends tracking events to the UT analytics SDK and keeps the boot advertisement bookkeeping.
 * Every commit method builds its parameters, mostly through EventParams, and funnels into
 * commitEvent, which adds device and launcher fields before sending. The boot AD flow shares a
 * config file, a playlist file and the video-ad preferences: updateBootAdConfig records an ad,
 * startBootAdCommit reports played ads after boot, and clearBootAdConfig wipes the records once
 * reporting has finished. All methods are static and rely on init having stored the context.
 */
package com.yunos.tv.launchercust.tracking;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;

import anetwork.channel.monitor.speed.LauncherLog;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.yunos.tv.launchercust.action.RecommendEntry;
import com.yunos.tv.launchercust.constants.CommonConstants;
import com.yunos.tv.launchercust.constants.ErrorCode;
import com.yunos.tv.launchercust.db.RecommendStore;
import com.yunos.tv.launchercust.network.MtopClient;
import com.yunos.tv.launchercust.recommend.RecommendItem;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public final class Analytics {
    /**
     * Set by init and read by commitEvent, hasVideoAd, updateBootAdConfig, commitCallingPackage,
     * clearBootAdConfig and BootAdCommitTask, so init must run before any of them.
     */
    static Context appContext = null;

    public static void clearUserAccount() {
        UTAnalytics.getInstance().updateUserAccount("", "");
    }

    public static void init(Context context, Application application) {
        appContext = context;
        // In debug mode the current time in milliseconds becomes both nick and id, so each init
        // gives a distinct account.
        if (CommonConstants.debugEnabled) {
            UTAnalytics.getInstance().turnOnDebug();
            String nickName = String.valueOf(System.currentTimeMillis());
            LauncherLog.info("UT nick name is :" + nickName);
            UTAnalytics.getInstance().updateUserAccount(nickName, nickName);
        }
        UTAnalytics.getInstance().turnOffCrashHandler();
        UTAnalytics.getInstance().setContext(appContext);
        UTAnalytics.getInstance().setAppApplicationInstance(application);
        UTAnalytics.getInstance().setChannel("91");
        UTAnalytics.getInstance().setRequestAuthentication(new UTBaseRequestAuthentication("YOUR_APP_KEY", "YOUR_APP_SECRET"));
    }

    /**
     * error_type holds the numeric code and a blank extraMsg is left out; entries from data are
     * added last, so they overwrite error_type or error_message on a shared key.
     */
    public static void commitErrorEvent(ErrorCode errorCode, String extraMsg, HashMap data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("error_type", String.valueOf(errorCode.getCode()));
        if (!StringUtils2.isBlank(extraMsg)) {
            params.put("error_message", extraMsg);
        }
        if (data != null) {
            params.putAll(data);
        }
        commitEvent("sys_error_event", params);
    }

    public static void commitItemStored(RecommendItem recommendItem) {
        if (recommendItem != null) {
            EventParams eventParams = new EventParams();
            String position = recommendItem.getPosition();
            String metaId = recommendItem.getMetaId();
            String type = recommendItem.getAction();
            // A missing title entry leaves title null, which EventParams then drops from the
            // event.
            String title = (String) recommendItem.getExtras().get("title");
            eventParams.put("meta_id", metaId);
            eventParams.put("title", title);
            eventParams.put("position", position);
            eventParams.put("type", type);
            commitEvent("item_store_event", eventParams.getMap());
            LauncherLog.info("position:[" + position + "] title:[" + title + "] metaID:[" + metaId + "] type:[" + type + "] has stored on client!");
        }
    }

    public static void commitItemClicked(RecommendEntry recommendItem, String position, String extraTitle) {
        String metaId = "";
        String type = "";
        String title = "";
        // Without a recommend entry the click is typed VENDOR with extraTitle as title; metaId
        // stays empty, so meta_id is left out. Example: (null, "p1", "Film") sends position p1,
        // title Film, type VENDOR.
        if (recommendItem != null) {
            metaId = recommendItem.getMetaId();
            type = recommendItem.getAction();
            title = (String) recommendItem.getEntry().get("title");
        } else {
            type = "VENDOR";
            if (!StringUtils2.isBlank(extraTitle)) {
                title = extraTitle;
            }
        }
        EventParams eventParams = new EventParams();
        eventParams.put("position", position);
        eventParams.put("title", title);
        eventParams.put("meta_id", metaId);
        eventParams.put("type", type);
        commitEvent("item_click_event", eventParams.getMap());
        LauncherLog.info("position:[" + position + "] title:[" + title + "] metaID:[" + metaId + "] type:[" + type + "] has been clicked!");
    }

    public static void commitShortcut(String shortcut) {
        LauncherLog.info("Shortcut linked to: " + shortcut);
        EventParams eventParams = new EventParams();
        eventParams.put("shortcut", shortcut);
        commitEvent("shortcut_event", eventParams.getMap());
    }

    /**
     * Unlike commitItemClicked, the title always comes from value, even when an item is given.
     */
    public static void commitItemExposed(String position, String value, RecommendItem recommendItem) {
        String metaId = "";
        String type = "";
        if (recommendItem != null) {
            metaId = recommendItem.getMetaId();
            type = recommendItem.getAction();
        } else {
            type = "VENDOR";
        }
        EventParams eventParams = new EventParams();
        eventParams.put("position", position);
        eventParams.put("title", value);
        eventParams.put("meta_id", metaId);
        eventParams.put("type", type);
        commitEvent("item_expose_event", eventParams.getMap());
        LauncherLog.info("position:[" + position + "] title:[" + value + "] metaID:[" + metaId + "] type:[" + type + "] has exposed on client!");
    }

    public static void commitLauncherInfo(String pkgName, String pkgVer, String pkgVerNum) {
        // The pending flag makes this report at most once until launcherInfoPending is set again;
        // it is cleared only after commitEvent returns.
        if (CommonConstants.launcherInfoPending) {
            LauncherLog.info("Commit launcher info packgeName[" + pkgName + "] verisonCode[" + pkgVer + "] verisonName[" + pkgVerNum + "]");
            EventParams eventParams = new EventParams();
            eventParams.put("pkg_name", pkgName);
            eventParams.put("pkg_version", pkgVer);
            eventParams.put("pkg_version_name", pkgVerNum);
            commitEvent("launcher_info_event", eventParams.getMap());
            CommonConstants.launcherInfoPending = false;
        }
    }

    public static void updateBootAdConfig(String pid, String path, String url, String md5, String onlinetime) {
        // Appends one tab-separated record ending in a carriage return to the boot AD config,
        // empties the playlist file, and stores path under pid in the video-ad preferences, where
        // hasVideoAd and BootAdCommitTask look it up. The onlinetime value is written after the
        // type: label.
        StringBuffer sb = new StringBuffer();
        sb.append("pid:").append(pid).append("\t");
        sb.append("type:").append(onlinetime).append("\t");
        sb.append("url:").append(url).append("\t");
        sb.append("md5:").append(md5);
        sb.append("\r");
        LauncherLog.info("Update boot AD config!");
        MtopClient.writeFile("/data/data/com.yunos.tv.launchercust/files/bootad_config", sb.toString(), true);
        MtopClient.setFilePermissions("/data/data/com.yunos.tv.launchercust/files/bootad_config", "644");
        MtopClient.writeFile("/data/data/com.yunos.tv.launchercust/files/playlist", "", false);
        MtopClient.setFilePermissions("/data/data/com.yunos.tv.launchercust/files/playlist", "666");
        SharedPreferences preference = appContext.getSharedPreferences("video-ad", Context.MODE_PRIVATE);
        preference.edit().putString(pid, path).commit();
    }

    /**
     * The shared fields (launcher code, device model, firmware version, uuid, memory and a local
     * timestamp) go into trackMap itself, so the caller's map is changed and these keys override
     * caller entries of the same name. Any Exception, including a failed store lookup, is logged
     * and does not reach the caller.
     */
    public static void commitEvent(String eventID, HashMap trackMap) {
        if (trackMap == null) {
            trackMap = new HashMap();
        }
        try {
            UTHitBuilders.UTCustomHitBuilder customHitBuilder = new UTHitBuilders.UTCustomHitBuilder(eventID);
            trackMap.put("launcher_code", RecommendStore.getInstance(appContext).getLauncherCode());
            trackMap.put("device_model", DeviceInfo.getModel());
            trackMap.put("device_firmware_version", DeviceInfo.getOsVersion());
            trackMap.put("uuid", DeviceInfo.getCloudUuid());
            trackMap.put("device_memory", DeviceInfo.getMemorySize());
            // A new SimpleDateFormat per call means no instance is shared between threads, since
            // this also runs on BootAdCommitTask's thread.
            trackMap.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis())));
            customHitBuilder.setProperties(trackMap);
            UTAnalytics.getInstance().getDefaultTracker().send(customHitBuilder.build());
        } catch (Exception e) {
            LauncherLog.error("CommitEventRecord exist error!");
            e.printStackTrace();
        }
    }

    public static void commitCallingPackage() {
        // getCallingUid names the Binder caller only while a transaction is being handled;
        // elsewhere it gives this process's own uid.
        String pkgName = appContext.getPackageManager().getNameForUid(Binder.getCallingUid());
        commitLauncherInfo(pkgName, DeviceInfo.getVersionCode(pkgName), DeviceInfo.getVersionName(pkgName));
    }

    public static boolean hasVideoAd(String pid) {
        SharedPreferences preference = appContext.getSharedPreferences("video-ad", Context.MODE_PRIVATE);
        // True when the value saved for pid by updateBootAdConfig is not blank; an absent pid
        // reads as the empty default.
        if (!StringUtils2.isBlank(preference.getString(pid, ""))) {
            return true;
        }
        return false;
    }

    public static void startBootAdCommit() {
        // Each call starts a new thread, because the task can wait minutes for the boot animation.
        new Thread(new BootAdCommitTask()).start();
    }

    public static void clearBootAdConfig() {
        try {
            // Acts only once BootAdCommitTask has finished and set bootAdReported, then resets the
            // flag, so a second call does nothing until the next report; exceptions are logged
            // without a stack trace.
            if (CommonConstants.bootAdReported) {
                MtopClient.writeFile("/data/data/com.yunos.tv.launchercust/files/bootad_config", "", false);
                MtopClient.writeFile("/data/data/com.yunos.tv.launchercust/files/playlist", "", false);
                LauncherLog.info("Clear boot AD config!");
                appContext.getSharedPreferences("video-ad", Context.MODE_PRIVATE).edit().clear().commit();
                CommonConstants.bootAdReported = false;
            }
        } catch (Exception e) {
            LauncherLog.error("Clear Ad Config exist error!");
        }
    }
}
