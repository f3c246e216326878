package com.yunos.tv.launchercust.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;

import com.yunos.tv.launchercust.net.FileDownloader;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

/**
 * Installs or updates the listed apps on its own thread, once per verify code. 格式为：
 * {
 *     "list": [
 *         { "name": "com.example.package", "version": "1.0.0", "appurl": "http://xxx.apk", "md5": "apk md5" }
 *     ]
 * }
 * An app whose installed version name equals "version" is skipped. The verify code is kept as done
 * only when every app is up to date or was handed to the installer.
 */
public final class AppUpdateConfig implements Runnable {
    private final JSONArray apps;
    private final String verifyCode;

    public AppUpdateConfig(JSONObject extra, String verifyCode) {
        this.apps = extra.optJSONArray("list");
        this.verifyCode = verifyCode;
        if (apps != null) {
            new Thread(this).start();
        }
    }

    @Override
    public final void run() {
        Context context = DeviceInfo.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("app-install", Context.MODE_PRIVATE);
        if (prefs.getBoolean(verifyCode, false)) {
            LauncherLog.info("Install [" + verifyCode + "] already done, skip!", AppUpdateConfig.class);
            return;
        }
        boolean done = true;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app == null) {
                continue;
            }
            String packageName = StringUtils2.trim(app.optString("name"));
            if (StringUtils2.trim(app.optString("version")).equals(DeviceInfo.getVersionName(packageName))) {
                LauncherLog.info("App [" + packageName + "] up to date, skip install!", AppUpdateConfig.class);
                continue;
            }
            File apk = new FileDownloader().downloadFile(StringUtils2.trim(app.optString("appurl")),
                    new File(context.getCacheDir(), packageName + ".apk").getPath(), StringUtils2.trim(app.optString("md5")));
            if (apk == null || !install(context, apk)) {
                done = false;
            }
        }
        if (done) {
            prefs.edit().putBoolean(verifyCode, true).commit();
        }
    }

    private static boolean install(Context context, File apk) {
        LauncherLog.info("Install [" + apk + "]", AppUpdateConfig.class);
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        try {
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream is = new FileInputStream(apk);
                     OutputStream os = session.openWrite("base.apk", 0, apk.length())) {
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != (-1)) {
                        os.write(buffer, 0, len);
                    }
                    session.fsync(os);
                }
                session.commit(PendingIntent.getBroadcast(context, 0,
                        new Intent("com.yunos.tv.launchercust.INSTALL_RESULT"), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            }
            return true;
        } catch (IOException e) {
            LauncherLog.error("Install [" + apk + "] error: " + e, AppUpdateConfig.class);
            return false;
        }
    }
}
