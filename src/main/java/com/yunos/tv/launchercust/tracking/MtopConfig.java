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
            if (cloudEnv.equalsIgnoreCase("test")) {
                String instanceUnit = "6000000@lcts_2.0.0";
                Mtop.instance(appContext, instanceUnit).switchEnvMode(EnvModeEnum.PREPARE);
            } else {
                String instanceUnit2 = "6000000@lcts_2.0.0";
                Mtop.instance(appContext, instanceUnit2).switchEnvMode(EnvModeEnum.ONLINE);
                String instanceUnit3 = "6000000@lcts_2.0.0";
                Mtop.instance(appContext, instanceUnit3).logSwitch(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
