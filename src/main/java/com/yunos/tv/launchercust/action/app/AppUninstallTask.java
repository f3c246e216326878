package com.yunos.tv.launchercust.action.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;

import com.yunos.tv.launchercust.net.LocalAddress;
import com.yunos.tv.launchercust.net.LocalAddressProvider;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.List;
import java.util.Map;

import anetwork.channel.monitor.speed.LauncherLog;

/**
 * Uninstalls the listed packages (package name to version) whose installed version name equals
 * the listed one, once per tag. With city ids given, the device city (from its network address)
 * decides: flag "1" leaves the listed cities out, any other flag uninstalls only in them.
 */
public final class AppUninstallTask extends Thread {
    private final Map<String, String> packages;
    private final String flag;
    private final String tag;
    private final List<String> cityIds;

    public AppUninstallTask(Map<String, String> packages, String flag, String tag, List<String> cityIds) {
        this.packages = packages;
        this.flag = flag;
        this.tag = tag;
        this.cityIds = cityIds;
    }

    @Override
    public void run() {
        Context context = DeviceInfo.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("app-uninstall", Context.MODE_PRIVATE);
        if (prefs.getBoolean(tag, false)) {
            LauncherLog.info("Uninstall [" + tag + "] already done, skip!", AppUninstallTask.class);
            return;
        }
        if (!cityIds.isEmpty()) {
            LocalAddress address = LocalAddressProvider.getInstance().getLocalAddress();
            if (address == null) {
                LauncherLog.error("Local address unknown, skip uninstall!", AppUninstallTask.class);
                return;
            }
            if (cityIds.contains(address.getCityId()) == "1".equals(flag)) {
                LauncherLog.info("City [" + address.getCityId() + "] not targeted, skip uninstall!", AppUninstallTask.class);
                prefs.edit().putBoolean(tag, true).commit();
                return;
            }
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        IntentSender receiver = PendingIntent.getBroadcast(context, 0,
                new Intent("com.yunos.tv.launchercust.UNINSTALL_RESULT"), PendingIntent.FLAG_IMMUTABLE).getIntentSender();
        for (Map.Entry<String, String> item : packages.entrySet()) {
            String installed = DeviceInfo.getVersionName(item.getKey());
            if (!StringUtils2.isEmpty(installed) && installed.equals(item.getValue())) {
                LauncherLog.info("Uninstall [" + item.getKey() + "] version [" + installed + "]", AppUninstallTask.class);
                installer.uninstall(item.getKey(), receiver);
            }
        }
        prefs.edit().putBoolean(tag, true).commit();
    }
}
