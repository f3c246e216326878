/*
 * Starts a background sync when a network is connected and the throttle allows it, and otherwise
 * defers the sync to the config-check alarm. Each started sync also books the next plain check one
 * hour later.
 */
package com.yunos.tv.launchercust.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.net.SyncThrottle;

import anetwork.channel.monitor.speed.LauncherLog;

public class SyncScheduler {
    private Context context;

    public SyncScheduler() {
    }

    public SyncScheduler(Context context) {
        this.context = context;
    }

    public final void startSync(boolean forceUpdate) {
        // Ad config is cleared on every call, before the network check and whether or not a sync
        // starts.
        AnalyticsReporter.clearAdConfig();
        ConnectivityManager connManager = (ConnectivityManager) this.context
                .getSystemService("connectivity");

        NetworkInfo netInfo;
        boolean networkAvailable = false;

        // netInfo is assigned inside the condition and read only when the manager exists; a
        // missing active network counts as offline.
        if ((connManager != null)
                && (netInfo = connManager.getActiveNetworkInfo()) != null
                && (netInfo.isConnected())) {
            networkAvailable = true;
        }

        if (!networkAvailable) {
            LauncherLog.error("network is not available, auto try it later");
            // Retries in 30 seconds and passes on the caller's force flag, so a forced sync stays
            // forced.
            AlarmScheduler.getInstance(this.context).scheduleAlarm(
                    30000L, forceUpdate);

        } else if (SyncThrottle.shouldSync(forceUpdate)) {
            Thread syncDataThread = new SyncThread(this.context, forceUpdate);
            syncDataThread.setName("Data_Sync_Thread");
            syncDataThread.start();
            LauncherLog.info("Start sync data with force flag:" + forceUpdate);
            // Replaces any pending alarm with an hourly non-forced check. The thread may replace
            // this alarm again when it books its own retry.
            AlarmScheduler.getInstance(this.context).scheduleAlarm(DateUtils.HOUR_IN_MILLIS,
                    false);
        }
    }
}
