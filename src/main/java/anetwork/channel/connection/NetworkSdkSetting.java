/*
 * Performs the one-time startup of the network channel for an Android context. It keeps the
 * context in a static field, then initializes network monitoring, DNS and upload records for a
 * fixed host list. It then sets up global settings, local storage and the SDK. Finally it starts
 * channel warm-up and launches a background thread running InitTask.
 */
package anetwork.channel.connection;

import android.content.Context;

import anetwork.channel.dns.DnsManager;
import anetwork.channel.dns.UploadRecordCache;
import anetwork.channel.global.GlobalSetup;
import anetwork.channel.sdk.SdkInitializer;
import anetwork.channel.startup.warmup.ChannelWarmup;
import anetwork.channel.storage.LocalStorage;

import mtopsdk.common.util.TBSdkLog;

public final class NetworkSdkSetting {

    private static Boolean initialized = false;

    public static Context context;


    private static String[] hosts=new String[]{"api.m.taobao.com"};

    /**
     * 初始化
     */
    public static void init(Context context) {
        // A null context is ignored and does not set the flag, so a later call with a real context
        // can still initialize.
        if (context == null) {
            return;
        }
        try {
            synchronized (NetworkSdkSetting.class) {
                // The flag is set before the setup calls, so the body runs at most once even if a
                // step throws; the catch below only logs, and every later call skips all steps.
                if (!initialized) {
                    initialized = true;
                    NetworkSdkSetting.context = context;
                    NetworkMonitor.init(context);
                    DnsManager.init(NetworkSdkSetting.context);
                    UploadRecordCache.addHosts(hosts);
                    GlobalSetup.init(context);
                    LocalStorage.init(context);
                    SdkInitializer.init(context);
                    ChannelWarmup.start();
                    Thread initTask = new Thread(new InitTask(context));
                    initTask.start();
                }
            }
        } catch (Throwable e) {
            TBSdkLog.e("ANet.NetworkSdkSetting", "[init]", e);
        }

    }

}
