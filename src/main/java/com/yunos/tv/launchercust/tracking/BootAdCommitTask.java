package com.yunos.tv.launchercust.tracking;

import android.content.SharedPreferences;

import com.yunos.tv.launchercust.constants.CommonConstants;
import com.yunos.tv.launchercust.recommend.BootAdLoader;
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
        String amnimateInfo;
        try {
            CommonConstants.debugMode = true;
            int count = 0;
            while (true) {
                if (count >= 120) {
                    break;
                }
                amnimateInfo = DeviceInfo.getSystemProperty("init.svc.bootanim");
                if ("stopped".equalsIgnoreCase(amnimateInfo)) {
                    break;
                }
                BootAdLoader.logInfo("Wating 2s for boot animation exit!", null, null);
                Thread.sleep(2000);
                count++;
            }
            if (count >= 120) {
                return;
            }
            BootAdLoader.logInfo("Boot Animation exit!", null, null);
            HashMap<String, String> playListMap = com.taobao.statistic.a.a.a.b("/data/data/com.yunos.tv.launchercust/files/playlist");
            if (playListMap == null || playListMap.isEmpty()) {
                BootAdLoader.logInfo("No boot AD is played!", null, null);
            } else {
                for (Map.Entry entry : playListMap.entrySet()) {
                    String pid = (String) entry.getKey();
                    String playTime = (String) entry.getValue();
                    SharedPreferences preference = Analytics.appContext.getSharedPreferences("video-ad", 0);
                    String url = preference.getString(pid, "");
                    BootAdLoader.logError("AD download path will be submit:" + url, (Class) null, (Object) null);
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
                        BootAdLoader.logInfo("Boot AD played finish, commit record with pid [" + pid + "] time [" + playTime + "]", null, null);
                    }
                }
            }
        } catch (Exception e) {
            BootAdLoader.logError("Commit BootAd Record exist error!", null, null);
            e.printStackTrace();
        } finally {
            CommonConstants.debugMode = false;
            CommonConstants.forceUpdate = true;
        }
    }
}
