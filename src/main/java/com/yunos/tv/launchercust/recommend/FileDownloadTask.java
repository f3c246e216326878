/*
 * Downloads a boot-ad file on the background thread started by BootAdLoader and announces it once
 * it is ready. The owner's URL, save path and MD5 go to FileDownloader. A non-null result of image
 * or video type gets permissions 644, has its config recorded, and is then announced by a
 * BOOTAD_READY broadcast that carries the save path.
 */
package com.yunos.tv.launchercust.recommend;

import android.content.Intent;

import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.net.FileDownloader;
import com.yunos.tv.launchercust.network.MtopClient;
import com.yunos.tv.launchercust.util.DeviceInfo;

import java.io.File;

final class FileDownloadTask implements Runnable {
    private BootAdLoader owner;

    FileDownloadTask(BootAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FileDownloader fileDownloader = new FileDownloader();
        File saveFile = fileDownloader.downloadFile(this.owner.fileUrl, this.owner.savePath, this.owner.md5);
        // Type matching ignores case; any other type, or a null download result, ends the task
        // silently.
        if (saveFile != null && (BootAdLoader.TYPE_VIDEO.equalsIgnoreCase(this.owner.type) || BootAdLoader.TYPE_IMG.equalsIgnoreCase(this.owner.type))) {
            MtopClient.setFilePermissions(saveFile.getAbsolutePath(), "644");
            AnalyticsReporter.updateBootAdConfig(this.owner.pid, this.owner.fileUrl, this.owner.savePath, this.owner.md5, this.owner.type);
            Intent intent = new Intent("com.yunos.tv.launchercust.BOOTAD_READY");
            intent.putExtra("bootad_save_path", this.owner.savePath);
            DeviceInfo.getAppContext().sendBroadcast(intent);
        }
    }
}
