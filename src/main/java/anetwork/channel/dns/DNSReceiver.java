/*
 * Receives broadcasts and hands each intent, with its context, to a ReceiveTask that runs off the
 * main thread. It also turns raw address bytes into textual IPs for that task.
 */
package anetwork.channel.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.InetAddress;
import java.net.UnknownHostException;

import mtopsdk.common.util.TBSdkLog;

public class DNSReceiver extends BroadcastReceiver {

    /**
     * Written by ReceiveTask after a lookup by class name. It stays null until a broadcast has
     * been handled and that lookup has succeeded.
     */
    Class appStateClass;

    @Override
    public void onReceive(Context context, Intent intent) {

        TBSdkLog.i("ANet.DNSReceiver", "intent:" + intent);
        new ReceiveTask(this, context, intent).execute(new Object());
    }

    /**
     * Returns null when either argument is null, or when InetAddress rejects the byte length. The
     * host is only null-checked and is not used otherwise.
     */
    static String bytesToIp(byte[] bs, String host) {
        String ipStr = null;
        if (bs != null && host != null) {
            try {
                ipStr = InetAddress.getByAddress(bs).getHostAddress();
            } catch (UnknownHostException e) {
                TBSdkLog.e("ANet.DNSReceiver", "convert byte[] ip to Str error.", e);
            }
        }
        return ipStr;

    }
}
