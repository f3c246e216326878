/*
 * Schedules and cancels a one-shot wall-clock alarm that broadcasts the config-check action with a
 * force_update flag. One shared instance is kept per process. Both methods build the same
 * broadcast PendingIntent, so cancelling or rescheduling always targets the single pending alarm.
 */
package com.yunos.tv.launchercust.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anetwork.channel.monitor.speed.LauncherLog;

public class AlarmScheduler {
    private final Context context;
    /**
     * Created lazily under the class lock. The context passed on the first call is kept for good,
     * and contexts passed on later calls are ignored.
     */
    private static AlarmScheduler instance = null;

    private AlarmScheduler(Context context) {
        this.context = context;
    }

    public static AlarmScheduler getInstance(Context context) {
        synchronized (AlarmScheduler.class) {
            if (instance == null) {
                instance = new AlarmScheduler(context);
            }
            return instance;
        }
    }

    public final void cancelAlarm() {
        Intent timeIntent = new Intent("com.yunos.tv.launchercust.CHECK_CONFIG_ALARM");
        // Request code 0 and the same action match the PendingIntent that scheduleAlarm makes,
        // because PendingIntent matching ignores extras, so this cancels whatever alarm is
        // pending.
        PendingIntent timePendIntent = PendingIntent.getBroadcast(this.context, 0, timeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager timeAlarmManager = (AlarmManager) this.context.getSystemService("alarm");
        timeAlarmManager.cancel(timePendIntent);
        LauncherLog.debug("Alarm has been canceled", AlarmScheduler.class);
    }

    public final void scheduleAlarm(long delay, boolean forceUpdate) {
        Intent timeIntent = new Intent("com.yunos.tv.launchercust.CHECK_CONFIG_ALARM");
        timeIntent.putExtra("force_update", forceUpdate);
        PendingIntent timePendIntent = PendingIntent.getBroadcast(this.context, 0, timeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager timeAlarmManager = (AlarmManager) this.context.getSystemService("alarm");
        // Cancelling first leaves at most one alarm. FLAG_UPDATE_CURRENT has already swapped the
        // new force_update extra into the shared PendingIntent.
        timeAlarmManager.cancel(timePendIntent);
        // RTC fires on wall-clock time without waking the device; for example, a delay of 30000
        // fires about 30 seconds after now.
        timeAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, timePendIntent);
        LauncherLog.debug("Alarm is reseted, delay = " + delay, AlarmScheduler.class);
    }
}
