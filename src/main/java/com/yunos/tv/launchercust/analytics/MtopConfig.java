/*
 * Holds the single process-wide Mtop client. init must run first: it creates the instance and
 * saves the context that destroy later uses, and mtop stays null until then. init always starts in
 * ONLINE mode and turns on Mtop logging only when debug is enabled. switchEnvByProperty can later
 * move the client to PREPARE or TEST.
 */
package com.yunos.tv.launchercust.analytics;

import android.content.Context;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.config.SecurityConfig;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.intf.Mtop;

public final class MtopConfig
{

    private static Context appContext;

    private static Mtop mtop;

    public static void destroy()
    {
        // The instance is looked up again from the saved context rather than read from the mtop
        // field.
        Mtop.instance(appContext).unInit();
    }

    public static void init(Context context)
    {
        Mtop.setAppKeyIndex(0, 1);
        MtopConfig.appContext = context;
        mtop = Mtop.instance(context, "6000000@lcts_2.2.0");
        mtop.switchEnvMode(EnvModeEnum.ONLINE);

        if (SecurityConfig.debugEnabled)
        {
            LauncherLog.debug("Mtop log opend!");
            mtop.logSwitch(true);
        }
    }

    public static Mtop getMtop()
    {
        return mtop;
    }

    public static void switchEnvByProperty()
    {
        String urlPrefix = DeviceInfo.getSystemProperty("persist.sys.url.redirect");
        // If init has not run, mtop is null; the resulting exception is caught and printed, and
        // the mode is left unchanged.
        try
        {
            // A blank value or the text "null" gives ONLINE, and "prepare" in any case gives
            // PREPARE. Any other value, for example "daily", gives TEST.
            if (StringUtils2.isBlank(urlPrefix)|| "null".equalsIgnoreCase(urlPrefix))
            {
                LauncherLog.debug("switch to ONLINE mode!");
                mtop.switchEnvMode(EnvModeEnum.ONLINE);
            }
            else if ("prepare".equalsIgnoreCase(urlPrefix))
            {
                LauncherLog.debug("switch to PREPARE mode!");
                mtop.switchEnvMode(EnvModeEnum.PREPARE);
            }
            else
            {
                LauncherLog.debug("switch to TEST mode!");
                mtop.switchEnvMode(EnvModeEnum.TEST);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
