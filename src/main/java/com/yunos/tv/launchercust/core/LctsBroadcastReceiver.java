/*
 * Starts a config sync when the CHECK_CONFIG_ALARM broadcast arrives, forced only if force_update
 * is true. Any other action, including the timer alarm the service also registers for, is only
 * logged.
 */
package com.yunos.tv.launchercust.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.sync.SyncScheduler;

/**
 * 处理LCTS的配置检查广播
 */
public class LctsBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();
        LauncherLog.info("Receive action：" + action);

        /**
         * 检查配置刷新
         */
        if ("com.yunos.tv.launchercust.CHECK_CONFIG_ALARM".equals(action))
        {
            boolean forceUpdate = intent.getBooleanExtra("force_update", false);
            LauncherLog.info("ForceUpdate flag=" + forceUpdate, LctsBroadcastReceiver.class);
            // A new scheduler is built for each broadcast, using the receiver's context.
            SyncScheduler scheduler = new SyncScheduler(context);
            scheduler.startSync(forceUpdate);
        }
    }
}
