package com.yunos.tv.launchercust.action;

import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.action.app.PackageChecker;
import com.yunos.tv.launchercust.action.app.AppStoreLauncher;
import com.yunos.tv.launchercust.util.StringUtils2;

import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

/**
 * 通过包名启动app的推荐
 * 格式为：
 * {
 *     "package": "com.example.package",
 *     "version": "1.0.0.17usnv5",
 *     "appurl": "http://xxx.apk"
 * }
 */
public class AppLaunchAd extends LaunchAction {
    private final String packageName;
    private final String appUrl2;

    public AppLaunchAd(JSONObject json) {
        packageName = StringUtils2.trim(json.optString("package"));
        String version = StringUtils2.trim(json.optString("version"));
        appUrl2 = StringUtils2.trim(json.optString("appurl"));
    }

    @Override
    public final void launch(Context context, RecommendEntry recommendEntry, String from) {
        LauncherLog.debug("=onclick=" + packageName, AppLaunchAd.class);
        new PackageChecker();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setAction("android.intent.action.MAIN");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = null;
        }
        if (intent != null) {
            context.startActivity(intent);
        } else {
            new AppStoreLauncher();
            intent = AppStoreLauncher.openAppStore(context, appUrl2, false, null);
        }
        this.intent = intent;
    }

}
