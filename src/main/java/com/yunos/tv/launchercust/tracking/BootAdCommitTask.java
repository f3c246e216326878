/*
 * Background job that waits for the boot animation to end and then sends one exposure event per
 * boot advertisement in the playlist file. It takes each ad's stored path from the video-ad
 * preferences filled by updateBootAdConfig, and signals progress through CommonConstants flags
 * that Analytics.clearBootAdConfig checks.
 */
package com.yunos.tv.launchercust.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.constants.CommonConstants;
import com.yunos.tv.launchercust.network.MtopClient;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;
import java.util.Map;

final class BootAdCommitTask implements Runnable {
    BootAdCommitTask() {
    }

    // Waits up to 120 * 2s for the boot animation to stop, then reports the played boot ADs.
    @Override
    public final void run() {
        String bootAnimState;
        try {
            // bootAdReporting stays true for the whole run; finally clears it and sets
            // bootAdReported, which clearBootAdConfig waits for.
            CommonConstants.bootAdReporting = true;
            int count = 0;
            while (true) {
                if (count >= 120) {
                    break;
                }
                bootAnimState = DeviceInfo.getSystemProperty("init.svc.bootanim");
                if ("stopped".equalsIgnoreCase(bootAnimState)) {
                    break;
                }
                LauncherLog.info("Wating 2s for boot animation exit!");
                Thread.sleep(2000);
                count++;
            }
            // On timeout nothing is reported, yet the finally block still marks the report as
            // done.
            if (count >= 120) {
                return;
            }
            LauncherLog.info("Boot Animation exit!");
            HashMap<String, String> playListMap = MtopClient.readPlaylist("/data/data/com.yunos.tv.launchercust/files/playlist");
            if (playListMap == null || playListMap.isEmpty()) {
                LauncherLog.info("No boot AD is played!");
            } else {
                for (Map.Entry entry : playListMap.entrySet()) {
                    String pid = (String) entry.getKey();
                    String playTime = (String) entry.getValue();
                    // The value looked up is the path saved by updateBootAdConfig, sent as
                    // bootad_url.
                    SharedPreferences preference = Analytics.appContext.getSharedPreferences("video-ad", Context.MODE_PRIVATE);
                    String url = preference.getString(pid, "");
                    LauncherLog.error("AD download path will be submit:" + url);
                    // Entries with a blank pid are skipped; a missing path is sent as the text
                    // NULL so EventParams keeps bootad_url. Example: playlist {p1=12} with no
                    // saved path gives type BOOTAD, bootad_pid p1, bootad_playtime 12, bootad_url
                    // NULL.
                    if (!StringUtils2.isBlank(pid)) {
                        if (StringUtils2.isBlank(url)) {
                            url = "NULL";
                        }
                        EventParams eventParams = new EventParams();
                        eventParams.put("type", "BOOTAD");
                        eventParams.put("bootad_pid", pid);
                        eventParams.put("bootad_playtime", playTime);
                        eventParams.put("bootad_url", url);
                        Analytics.commitEvent("item_expose_event", eventParams.getMap());
                        LauncherLog.info("Boot AD played finish, commit record with pid [" + pid + "] time [" + playTime + "]");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an interrupted sleep or an unreadable playlist, stops the
            // remaining entries.
            LauncherLog.error("Commit BootAd Record exist error!");
            e.printStackTrace();
        } finally {
            CommonConstants.bootAdReporting = false;
            CommonConstants.bootAdReported = true;
        }
    }
}
