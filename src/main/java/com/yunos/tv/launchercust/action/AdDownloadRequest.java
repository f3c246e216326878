package com.yunos.tv.launchercust.action;

import android.content.Intent;

import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.net.FileDownloader;
import com.yunos.tv.launchercust.network.MtopClient;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.io.File;

import org.json.JSONObject;

/**
 * Downloads one file on its own thread. 格式为：
 * {
 *     "fileurl": "http://xxx.mp4",
 *     "savepath": "/data/data/com.yunos.tv.launchercust/files/xxx.mp4",
 *     "md5": "file md5",
 *     "type": "video_boot_ad",
 *     "pid": "ad id"
 * }
 * A boot AD (video_boot_ad, pic_boot_ad) is made readable, written to the boot AD config and
 * announced by the broadcast com.yunos.tv.launchercust.BOOTAD_READY.
 */
public final class AdDownloadRequest implements Runnable {
    public static final String TYPE_IMG = "pic_boot_ad";
    public static final String TYPE_VIDEO = "video_boot_ad";
    private final String fileUrl;
    private final String md5;
    private final String pid;
    private final String savePath;
    private final String type;

    public AdDownloadRequest(JSONObject json) {
        fileUrl = StringUtils2.trim(json.optString("fileurl"));
        savePath = StringUtils2.trim(json.optString("savepath"));
        md5 = StringUtils2.trim(json.optString("md5"));
        type = StringUtils2.trim(json.optString("type"));
        pid = StringUtils2.trim(json.optString("pid"));
        new Thread(this).start();
    }

    @Override
    public final void run() {
        FileDownloader fileDownloader = new FileDownloader();
        File saveFile = fileDownloader.downloadFile(fileUrl, savePath, md5);
        if (saveFile != null && (TYPE_VIDEO.equalsIgnoreCase(type) || TYPE_IMG.equalsIgnoreCase(type))) {
            MtopClient.setFilePermissions(saveFile.getAbsolutePath(), "644");
            AnalyticsReporter.updateBootAdConfig(pid, fileUrl, savePath, md5, type);
            Intent intent = new Intent("com.yunos.tv.launchercust.BOOTAD_READY");
            intent.putExtra("bootad_save_path", savePath);
            DeviceInfo.getAppContext().sendBroadcast(intent);
        }
    }
}
