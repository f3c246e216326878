/*
 * Sets up the Mtop network client for one context, starting in the online environment.
 */
package com.yunos.tv.launchercust.tracking;

import android.content.Context;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.intf.Mtop;

public final class MtopConfig {
    private static Context appContext;

    public static void destroy() {
        Mtop.instance(appContext).unInit();
    }

    public static void init(Context context) {
        Mtop.setAppKeyIndex(0, 1);
        appContext = context;
        switchEnv("online");
    }

    public static void switchEnv(String cloudEnv) {
        try {
            // Only test, in any case, selects PREPARE; every other value selects ONLINE with
            // logging off, and a null value throws inside the try and is only printed.
            if (cloudEnv.equalsIgnoreCase("test")) {
                Mtop.instance(appContext, "6000000@lcts_2.0.0").switchEnvMode(EnvModeEnum.PREPARE);
            } else {
                Mtop.instance(appContext, "6000000@lcts_2.0.0").switchEnvMode(EnvModeEnum.ONLINE);
                Mtop.instance(appContext, "6000000@lcts_2.0.0").logSwitch(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
