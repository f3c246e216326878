/*
 * Sends launcher events to the UT analytics tracker and keeps the on-device ad config files and
 * the "video-ad" preferences in step. init must run first, because it stores the context that most
 * of the other methods read and sets up the UT instance with request authentication built from
 * DeviceInfo's app key. Each log method builds a map of item, shortcut or error fields and hands
 * it to commitEventRecord, which adds the device and time fields and sends one custom hit. Two
 * SecurityConfig flags gate one-time work: launcherInfoPending lets commitLauncherInfo report only
 * once, and bootAdReported lets clearAdConfig wipe the ad files.
 */
package com.yunos.tv.launchercust.analytics;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders.UTCustomHitBuilder;
import com.ut.mini.UTTracker;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.yunos.tv.launchercust.action.AdAction;
import com.yunos.tv.launchercust.action.RecommendEntry;
import com.yunos.tv.launchercust.config.ErrorCode;
import com.yunos.tv.launchercust.config.SecurityConfig;
import com.yunos.tv.launchercust.db.RecommendStore;
import com.yunos.tv.launchercust.network.MtopClient;
import com.yunos.tv.launchercust.net.HttpClient;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;
import anetwork.channel.monitor.speed.LauncherLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * report message to analytics function
 */
public final class AnalyticsReporter {
    
    
    /**
     * Shared by all the static methods and null until init runs. updateBootAdConfig, hasAdValue,
     * commitCallerInfo and clearAdConfig dereference it directly, and commitEventRecord passes it
     * to RecommendStore.getInstance, whose singleton keeps the first context it is given.
     */
    static Context context = null;
    
    /**
     * reset the account
     */
    public static void resetUserAccount() {
        // Empty name and id replace any account set earlier, such as the timestamp nick name that
        // init sets in debug mode.
        UTAnalytics.getInstance().updateUserAccount("", "");
    }

    /**
     * initialize the reporter
     */
    public static void init(Context context, Application application) {
        
        AnalyticsReporter.context = context;
        
        // In debug mode the current time in milliseconds becomes both the nick name and the user
        // id, so each start reports as a separate account.
        if (SecurityConfig.debugEnabled) {
            UTAnalytics.getInstance().turnOnDebug();   
            String nickName = String.valueOf(System.currentTimeMillis());
            LauncherLog.info("UT nick name is :" + nickName);
            UTAnalytics.getInstance().updateUserAccount(nickName, nickName);
        }
        // Disables the tracker's crash handler before the context, application and channel are
        // set.
        UTAnalytics.getInstance().turnOffCrashHandler();
        UTAnalytics.getInstance().setContext(AnalyticsReporter.context);
        UTAnalytics.getInstance().setAppApplicationInstance(application);
        UTAnalytics.getInstance().setChannel("91");
        
        {//Security
            LauncherLog.info("UT init as security way!");
            // Every hit that commitEventRecord sends afterwards goes out with authentication built
            // from this app key.
            String appKey = DeviceInfo.getAppKey();//Your app key.
            UTAnalytics.getInstance().setRequestAuthentication(new UTSecuritySDKRequestAuthentication(appKey));
        }
        
    }
    
    /**
     *  report the information of stored recommends 
     */
    public static void logItemStored (RecommendEntry entry) {
        // A null entry reports and logs nothing. The title is cast from the entry map, so a
        // non-String value throws ClassCastException.
        if (entry != null) {
            ParamMap params = new ParamMap();
            String position = entry.getPosition();
            String metaId = entry.getMetaId();
            String type = entry.getAction();
            String title = (String)entry.getEntry().get("title");
            
            params.put("meta_id", metaId);
            params.put("title", title);
            params.put("position", position);
            params.put("type", type);
            
            AnalyticsReporter.commitEventRecord("item_store_event", params.getEntries()); 
            LauncherLog.info("position:[" + position + "] title:[" +  title + "] metaID:[" + metaId + "] type:[" + type +"] has stored on client!");
        }
    }
    
    /**
     *  report the information of clicked item 
     */
    public static void logItemClick (RecommendEntry entry, String position, String title) {
        // Passes a null intent, so when entry is also null the activity info comes from
        // resolveActivity(null).
        logItemClickWithIntent(entry, position, title, null);
    }
    
    /**
     *  report a clicked item together with the intent it starts
     */
    public static void logItemClickWithIntent (RecommendEntry entry, String position, String title, Intent intent) {
        // Defaults for a click with no entry: an empty meta id and the type "VENDOR".
        String metaId = "";
        String type = "VENDOR";
        String activityinfo = null;
        // With an entry, the caller's title is replaced by the entry's stored title. The activity
        // info comes from the entry executor's intent, and the intent argument is ignored.
        if (entry != null) {
            metaId = entry.getMetaId();
            type = entry.getAction();
            title = (String)entry.getEntry().get("title");
            activityinfo = DeviceInfo.resolveActivity(entry.getExecutor().getIntent());
        } else {
            // Without an entry, a title that StringUtils2 counts as empty is reported as "".
            title = StringUtils2.isEmpty(title) ? "" : title;
            activityinfo = DeviceInfo.resolveActivity(intent);
        }
        
        ParamMap params = new ParamMap();
        params.put("position", position);
        params.put("title", title);
        params.put("meta_id", metaId);
        params.put("type", type);
        params.put("activityinfo", activityinfo);

        AnalyticsReporter.commitEventRecord("item_click_event", params.getEntries());
        LauncherLog.info("position:[" + position + "] title:[" + title + "] metaID:[" + metaId + "] type:[" + type +"] actvityinfo:["+activityinfo+"] has been clicked!");
    }
    
    /**
     *  report the information about error code 
     */
    public static void logSysError(ErrorCode error, String errorInfo, HashMap params) {

        // A new map is built, so the caller's params are left unchanged. putAll runs last, so a
        // caller key "error_type" or "error_message" overwrites the values set here.
        HashMap myParams = new HashMap();
        myParams.put("error_type", String.valueOf(error.getCode()));

        if (!StringUtils2.isEmpty(errorInfo)) {
            myParams.put("error_message", errorInfo);
        }
        if (params != null) {
            myParams.putAll(params);
        }

        commitEventRecord("sys_error_event", myParams);
    }
        
    /**
     *  report information about the shortcut
     */
    public static void logShortcut(String shortcutname) {
        LauncherLog.info("Shortcut linked to: " + shortcutname);
        
        ParamMap params = new ParamMap();
        params.put("shortcut", shortcutname);
        commitEventRecord("shortcut_event", params.getEntries()); 
    }
    


    /**
     * report a expose of item
     */
    public static void logItemExpose (String position, String title, RecommendEntry entry) {
        // Same defaults as a click without an entry. The title is reported as given, not read from
        // the entry.
        String metaId = "";
        String type = "VENDOR";
        if (entry != null) {
            metaId = entry.getMetaId();
            type = entry.getAction();
        }
        
        ParamMap params = new ParamMap();
        params.put("position", position);
        params.put("title", title);
        params.put("meta_id", metaId);
        params.put("type", type);

        commitEventRecord("item_expose_event", params.getEntries());
        LauncherLog.info("position:[" + position + "] title:[" + title + "] metaID:[" + metaId + "] type:[" + type +"] has exposed on client!");

        // For ad entries the executor is cast to AdAction, and each impression URL is requested
        // with GET in list order. An exception ends the loop at that URL and is not logged, so the
        // later URLs are not requested and the success line is not written.
        if (type.equalsIgnoreCase("TVAD_META")){
            AdAction adAction = (AdAction)entry.getExecutor();
            ArrayList<String> impressionURLs = adAction.getImpressionUrls();

            HttpClient request = new HttpClient();
            try {
                for (int i = 0; i < impressionURLs.size(); i++){
                    request.request(impressionURLs.get(i), null, "GET");
                }
                LauncherLog.info("TVAD_META exposed to user!");
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * report the information about the launcher;
     */
    public static void commitLauncherInfo(String packageName, String versionCode, String versionName){
        // The flag is cleared after the first send, so later calls only log "Already Commit" until
        // something sets launcherInfoPending again.
        if (SecurityConfig.launcherInfoPending) {
            LauncherLog.info("Commit launcher info packgeName[" + packageName + "] verisonCode[" + versionCode + "] verisonName[" + versionName + "]");
            ParamMap params = new ParamMap();
            params.put("pkg_name", packageName);
            params.put("pkg_version", versionCode);
            params.put("pkg_version_name", versionName);
            commitEventRecord("launcher_info_event", params.getEntries());
            SecurityConfig.launcherInfoPending = false; 
        } else {
            LauncherLog.debug("Already Commit launcher info");
        }
    }

    /**
     * update the boot ad config files and remember the ad id for the pid
     */
    public static void updateBootAdConfig(String pid, String aid, String url, String md5, String type) {
        // Builds one tab-separated record ended by "\r". For example, pid "p1", type "video", url
        // "u" and md5 "m" give "pid:p1\ttype:video\turl:u\tmd5:m\r". The aid is not part of the
        // file.
        StringBuffer config = new StringBuffer();
        config.append("pid:").append(pid).append("\t")
              .append("type:").append(type).append("\t")
              .append("url:").append(url).append("\t")
              .append("md5:").append(md5)
              .append("\r");
        LauncherLog.info("Update boot AD config!"); 
        MtopClient.writeFile("/data/data/com.yunos.tv.launchercust/files/bootad_config",config.toString(), true);
        MtopClient.setFilePermissions("/data/data/com.yunos.tv.launchercust/files/bootad_config","644");
        // Each boot ad update also writes the playlist as empty. The playlist gets mode 666, while
        // the config file gets 644.
        MtopClient.writeFile("/data/data/com.yunos.tv.launchercust/files/playlist","", false);
        MtopClient.setFilePermissions("/data/data/com.yunos.tv.launchercust/files/playlist","666");
        // Stores aid under pid in "video-ad". hasAdValue reads the same key, and clearAdConfig
        // removes all keys. commit() writes the change synchronously.
        context.getSharedPreferences("video-ad", Context.MODE_PRIVATE).edit().putString(pid, aid).commit();
    }
    
    /**
     * commit the event and eventname to the UTServer
     */
    public static void commitEventRecord (String eventName, HashMap params) {
        // When params is given, that same map is filled, so the caller's map gains the common
        // fields. The common fields are put after the caller's entries, so a caller key with the
        // same name is overwritten.
        HashMap parameters = new HashMap();
        if (params != null) {
            parameters = params;
        }
        
        try {
            // Everything is inside the try, so a failure in any getter or in send is logged and
            // the event is dropped without a retry.
            UTCustomHitBuilder hit = new UTCustomHitBuilder(eventName);
            // The launcher code comes from the RecommendStore singleton and is null until
            // setLauncherCode has run.
            parameters.put("launcher_code", RecommendStore.getInstance(context).getLauncherCode());
            parameters.put("device_model", DeviceInfo.getModel());
            parameters.put("device_firmware_version", DeviceInfo.getOsVersion());
            parameters.put("uuid", DeviceInfo.getCloudUuid());
            parameters.put("device_memory", DeviceInfo.getMemorySize());
            // A new formatter is built on each call, and the time uses the device's default time
            // zone in the pattern yyyy-MM-dd HH:mm:ss.
            parameters.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
            hit.setProperties(parameters);
            UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
            tracker.send(hit.build());
            
        } catch (Exception ex) {
            LauncherLog.error("CommitEventRecord exist error!");
            ex.printStackTrace();
        }
    }
    
    /** update the Launcher ad ocnfig file
     */
    public static void updateLauncherAdConfig(JSONObject config) {
        // A null config leaves the existing file as it is. Otherwise the whole JSON text is
        // written and the file is given mode 644.
        if (config != null) {
            LauncherLog.info("Update launcher AD config!");
            MtopClient.writeFile("/data/data/com.yunos.tv.launchercust/files/launcherad_config", config.toString(), false);
            MtopClient.setFilePermissions("/data/data/com.yunos.tv.launchercust/files/launcherad_config", "644");
        }
    }
    
    
    /**
     * commit the information of the caller information
     */
    public static void commitCallerInfo(){
        // Binder.getCallingUid is the uid of the process whose binder call is being handled, or
        // this process's own uid when no call is in progress. The report goes through
        // commitLauncherInfo, so it is sent only while launcherInfoPending is set.
        int uid = Binder.getCallingUid();
        PackageManager pm = context.getPackageManager();
        String packageName = pm.getNameForUid(uid);
        String versionCode = DeviceInfo.getVersionCode(packageName);
        String versionName = DeviceInfo.getVersionName(packageName);
        commitLauncherInfo(packageName, versionCode, versionName);
    }
    
    /**
     * judge is the ad value has already
     */
    public static boolean hasAdValue(String pid) {
        // A missing key reads as "", so this is true only when updateBootAdConfig stored a
        // non-empty aid for this pid and it has not been cleared since.
        String oldAid = context.getSharedPreferences("video-ad", Context.MODE_PRIVATE).getString(pid, "");
        return !StringUtils2.isEmpty(oldAid);
    }
    
    /** run the background reporter on a new thread
     * 
     */
    public static void runAsync() {
        // Starts a new thread for BootAdReporter on every call and returns without waiting for it.
        Thread thread = new Thread(new BootAdReporter());
        thread.start();
    }
    
    /**
     * clear the ad config file
     */
    public static void clearAdConfig() {
        try {
            // Runs only after a boot ad was reported. It empties the boot config and the playlist,
            // clears every "video-ad" entry, resets the flag, and then empties the launcher ad
            // config. The flag is reset before that last write, so if the write throws, a later
            // call does not retry it. Exceptions are logged without a stack trace.
            if (SecurityConfig.bootAdReported) {
                MtopClient.writeFile("/data/data/com.yunos.tv.launchercust/files/bootad_config", "", false);
                MtopClient.writeFile("/data/data/com.yunos.tv.launchercust/files/playlist", "", false);
                LauncherLog.info("Clear boot AD config!"); 
                context.getSharedPreferences("video-ad", Context.MODE_PRIVATE).edit().clear().commit();
                SecurityConfig.bootAdReported = false;
                MtopClient.writeFile("/data/data/com.yunos.tv.launchercust/files/launcherad_config", "", false);
                LauncherLog.info("Clear Launcher AD config!"); 
            }
        } catch (Exception exception) {
            LauncherLog.error("Clear Ad Config exist error!");
        }
    }

}
