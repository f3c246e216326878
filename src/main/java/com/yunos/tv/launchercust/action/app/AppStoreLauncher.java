package com.yunos.tv.launchercust.action.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import anetwork.channel.monitor.speed.LauncherLog;

public final class AppStoreLauncher {

    /**
     * Opens the app store on appUrl so the missing app can be downloaded and installed. The
     * intent to start afterwards (may be null) and the launch flag go along as extras. Returns the
     * intent that was started.
     */
    public static Intent openAppStore(Context context, String appUrl, boolean launchAfterInstall, Intent target) {
        LauncherLog.info("App not installed, open app store for:" + appUrl, AppStoreLauncher.class);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        intent.putExtra("launch_after_install", launchAfterInstall);
        if (target != null) {
            intent.putExtra("target_intent", target);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return intent;
    }
}
