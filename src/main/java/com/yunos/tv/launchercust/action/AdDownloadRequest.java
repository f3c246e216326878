package com.yunos.tv.launchercust.action;

import com.yunos.tv.launchercust.recommend.BootAdLoader;

import org.json.JSONObject;

/**
 * Downloads one file on its own thread (BootAdLoader). 格式为：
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
public final class AdDownloadRequest extends BootAdLoader {

    public AdDownloadRequest(JSONObject json) {
        super(json);
    }
}
