/*
 * Waits for the boot animation service to report "stopped" and then commits one exposure record
 * for each boot ad that was played. It polls a system property every 2 seconds, reads the saved
 * playlist of ad pid to play time, and looks up each pid's download URL in the "video-ad" shared
 * preferences. Those preferences are reached through AnalyticsReporter.context, which must be set
 * before run is called. The two SecurityConfig flags let other code see whether a report is in
 * progress or has already finished.
 */
package com.yunos.tv.launchercust.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.config.SecurityConfig;
import com.yunos.tv.launchercust.network.MtopClient;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 等待开机动画结束后提交开机广告的播放记录
 */
final class BootAdReporter implements Runnable {
    @Override
    public void run() {
        try {
            // The flag is set for the whole run and always cleared in finally. finally also sets
            // bootAdReported, whichever way the run ends.
            SecurityConfig.bootAdReporting = true;
            // At most 120 checks, 2 seconds apart. If the animation never stops, the loop gives up
            // after about 240 seconds without committing anything.
            for (int i = 0; i < 120; i++) {
                String finishFlag = DeviceInfo.getSystemProperty("init.svc.bootanim");
                if ("stopped".equalsIgnoreCase(finishFlag)) {
                    LauncherLog.info("Boot Animation exit!");
                    String file = "/data/data/com.yunos.tv.launchercust/files/playlist";
                    // Keys are sent as bootad_pid and values as bootad_playtime. A null or empty
                    // map means there is nothing to report.
                    HashMap dataMap = MtopClient.readPlaylist(file);
                    if (dataMap == null || dataMap.isEmpty()) {
                        LauncherLog.info("No boot AD is played!");
                        // Returning counts as a finished report; no later retry is attempted.
                        return;
                    }
                    Iterator dataIterator = dataMap.entrySet().iterator();
                    while (dataIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) dataIterator.next();
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        // The preferences are fetched again for each entry. If
                        // AnalyticsReporter.context is null, the exception is caught below and the
                        // whole run ends.
                        SharedPreferences mPreferences = AnalyticsReporter.context
                                .getSharedPreferences("video-ad",
                                        Context.MODE_PRIVATE);
                        String url = mPreferences.getString(key, "");
                        LauncherLog.debug("AD download path will be submit:" + url);

                        // Entries with a blank pid are skipped, even though their URL lookup has
                        // already been logged.
                        if (StringUtils2.isBlank(key))
                        {
                            continue;
                        }
                        if (StringUtils2.isBlank(url))
                        {
                            // The literal "NULL" is needed because ParamMap.put drops blank
                            // values. Without it, the event would lack the bootad_url field
                            // instead of marking it empty.
                            url = "NULL";
                        }
                        ParamMap paramMap = new ParamMap();
                        paramMap.put("type", "BOOTAD");
                        paramMap.put("bootad_pid", key);
                        // A blank play time is silently dropped by ParamMap, so the record is
                        // still sent without that field.
                        paramMap.put("bootad_playtime", value);
                        paramMap.put("bootad_url", url);
                        AnalyticsReporter.commitEventRecord("item_expose_event", paramMap.getEntries());
                        LauncherLog.info("Boot AD played finish, commit record with pid [" + key
                                + "] time [" + value + "]");
                    }
                    // After one pass over the playlist, polling stops.
                    return;
                } else {
                    LauncherLog.info("Wating 2s for boot animation exit!");
                    Thread.sleep(2000L);
                }
            }
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, ends the run without a retry.
            LauncherLog.error("Commit BootAd Record exist error!");
            e.printStackTrace();
        } finally {
            SecurityConfig.bootAdReporting = false;
            SecurityConfig.bootAdReported = true;
        }
    }

}
