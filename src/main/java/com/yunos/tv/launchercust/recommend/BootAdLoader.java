/*
 * Holds one boot-ad description parsed from JSON and downloads it in the background as soon as it
 * is built. The JSON constructor fills the package-private fields and starts a thread running
 * FileDownloadTask, which reads those same fields back. The static helpers write log lines under
 * the tag LauncherCust, prefixed with the caller's simple class name.
 */
package com.yunos.tv.launchercust.recommend;

import android.util.Log;

import com.yunos.tv.launchercust.constants.CommonConstants;
import com.yunos.tv.launchercust.util.StringUtils2;

import org.json.JSONObject;

public class BootAdLoader {
    public static final String TYPE_IMG = "pic_boot_ad";
    public static final String TYPE_VIDEO = "video_boot_ad";
    /**
     * Package-private so FileDownloadTask can read these fields; the no-argument constructor
     * leaves them all null and starts no download.
     */
    String fileUrl;
    String md5;
    String pid;
    String savePath;
    String type;

    public BootAdLoader() {
    }

    public BootAdLoader(JSONObject json) {
        fileUrl = StringUtils2.trim(json.optString("fileurl"));
        savePath = StringUtils2.trim(json.optString("savepath"));
        md5 = StringUtils2.trim(json.optString("md5"));
        type = StringUtils2.trim(json.optString("type"));
        pid = StringUtils2.trim(json.optString("pid"));
        // Starts the download as soon as the fields are filled; every field the task reads is
        // assigned above, so this line must stay last.
        new Thread(new FileDownloadTask(this)).start();
    }


    /**
     * Writes only when CommonConstants.debugEnabled is set; for a class named Foo and msg "hi" the
     * line is "[Foo]:hi", and a null class gives just "hi".
     */
    public static void logVerbose(String msg, Class<?> clazz, Object ext) {
        if (CommonConstants.debugEnabled) {
            StringBuilder sb = new StringBuilder();
            if (clazz != null) {
                sb.append("[");
                sb.append(clazz.getSimpleName());
                sb.append("]:");
            }
            sb.append(msg);
            Log.v("LauncherCust", sb.toString());
        }
    }

    public static void logError(String msg, Class<?> clazz, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        if (clazz != null) {
            sb.append("[");
            sb.append(clazz.getSimpleName());
            sb.append("]:");
        }
        sb.append(msg);
        Log.e("LauncherCust", sb.toString(), throwable);
    }

    public static void logInfo(String msg, Class<?> clazz, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        if (clazz != null) {
            sb.append("[");
            sb.append(clazz.getSimpleName());
            sb.append("]:");
        }
        sb.append(msg);
        Log.i("LauncherCust", sb.toString(), null);
    }


}
