/*
 * An Android Service that hands the launcher a ConfigBinder. onCreate sets up the shared state:
 * the device context, the RecommendStore singleton, analytics and the Mtop client. It then
 * registers the receiver for the config-check and timer broadcasts; onDestroy tears all of this
 * down. onBind requires a launcher_code extra and records it along with the launcher's package
 * info. It then starts async analytics, schedules an alarm 30 seconds out, and returns a new
 * ConfigBinder. Without the code it returns null, so the client gets no binder.
 */
package com.yunos.tv.launchercust.core;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.analytics.MtopConfig;
import com.yunos.tv.launchercust.db.RecommendStore;
import com.yunos.tv.launchercust.sync.AlarmScheduler;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

/**
 * 类说明:系统服务接口类
 */
public class DesktopConfigService extends Service
{

    /**
     * Null until onCreate runs. Android calls onCreate before onBind, and ConfigBinder reads this
     * field directly.
     */
    RecommendStore configDatabase = null;

    /**
     * lcts自身的广播接收器
     */
    private final LctsBroadcastReceiver lctsReceiver = new LctsBroadcastReceiver();

    public IBinder onBind(Intent intent)
    {
        ConfigBinder binder = null;

        String name = intent.getStringExtra("launcher_code");
        if (StringUtils2.isBlank(name))
        {
            LauncherLog.error("LAUNCHER_CODE cannot be found!", DesktopConfigService.class);
            // Returning null means the bind yields no interface.
            return binder;
        }

        // The code is stored before the package info is parsed, so bad extras cannot lose it.
        configDatabase.setLauncherCode(name);

        LauncherLog.info("LauncherCust service has been binded to [" + name + "], Current version:"
                + DeviceInfo.getVersionName(getPackageName()));

        try
        {
            // Extras are present here because launcher_code was found. Package info is committed
            // only when all three values are non-blank.
            String pkgName = intent.getExtras().getString("pkg_name");
            String pkgVersion = intent.getExtras().getString("pkg_version");
            String pkgVersionName = intent.getExtras().getString("pkg_version_name");

            if (!StringUtils2.isBlank(pkgName) && !StringUtils2.isBlank(pkgVersion) && !StringUtils2.isBlank(pkgVersionName))
            {

                AnalyticsReporter.commitLauncherInfo(pkgName, pkgVersion, pkgVersionName);
            }
            else
            {
                LauncherLog.info("commitLauncherInfoRecord exist error!");
            }

            // A missing size defaults to 0 and is still saved for this launcher code.
            int size = intent.getExtras().getInt("config_entry_size", 0);
            LauncherLog.info("Launcher uses new size:" + size);
            DeviceInfo.setConfigEntrySize(name, size);

        }
        catch (Exception e)
        {
            LauncherLog.error("Launcher send wrong format string of package info!");
        }

        AnalyticsReporter.runAsync();
        // 30000 ms, so the alarm fires 30 seconds after each bind.
        AlarmScheduler.getInstance(getApplicationContext()).scheduleAlarm(30000L, true);

        // Each bind creates a new binder that shares this service's store.
        binder = new ConfigBinder(this);

        return binder;
    }

    public void onCreate()
    {
        super.onCreate();
        DeviceInfo.setAppContext(getApplicationContext());
        Application app = getApplication();
        configDatabase = RecommendStore.getInstance(getApplicationContext());
        // 初始化log上报类
        AnalyticsReporter.init(getApplicationContext(), app);

        // 初始化Mtop网络框架
        MtopConfig.init(getApplicationContext());

        LauncherLog.info("Register receiver after lcts created!");
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yunos.tv.launchercust.CHECK_CONFIG_ALARM");
        filter.addAction("com.yunos.tv.launchercust.TIMER_ALARM_ACTION");
        registerReceiver(lctsReceiver, filter);
    }

    public void onDestroy()
    {
        super.onDestroy();
        AnalyticsReporter.resetUserAccount();
        // Relies on the context saved by MtopConfig.init in onCreate.
        MtopConfig.destroy();
        AlarmScheduler.getInstance(getApplicationContext()).cancelAlarm();

        LauncherLog.info("Unregister receiver after lcts destroyed!");
        unregisterReceiver(lctsReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LauncherLog.debug("onStartCommand() called", DesktopConfigService.class);
        flags = START_REDELIVER_INTENT | START_STICKY | START_FLAG_RETRY
                | START_NOT_STICKY;
        return super.onStartCommand(intent, flags, startId);
    }

}
