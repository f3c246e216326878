/*
 * Handles one broadcast in the background. For the DNS action it loads a helper class by name and,
 * through reflection, calls that class's static ParserDomainIP with the intent. Each returned host
 * object is read for its name and ip fields, every address is converted with
 * DNSReceiver.bytesToIp, and each non-empty result becomes the host's fallback list through
 * DnsManager.putHackIps, replacing any earlier list.
 */
package anetwork.channel.dns;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.common.util.ReflectUtils;
import mtopsdk.common.util.TBSdkLog;

final class ReceiveTask extends AsyncTask {
    private Context context = null;
    private Intent intent = null;
    private DNSReceiver receiver = null;


    public ReceiveTask(DNSReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    protected final Object doInBackground(Object... params) {

        // An intent without an action is ignored.
        String action = intent.getAction();
        if (action != null) {
            try {
                // The class is looked up on every broadcast and kept on the shared receiver. If it
                // has never loaded, the task stops here.
                receiver.appStateClass = Class
                        .forName("com.taobao.securityjni.bcast.AppStateManager");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (receiver.appStateClass == null) {
                return null;
            }

            if (action.equals("setaobao.bbox.DNS")) {
                String methodName = "ParserDomainIP";
                Object ret = ReflectUtils.invokeStaticMethod(receiver.appStateClass.getName(), methodName,
                        new Class[] { Intent.class }, intent);
                if (ret != null) {
                    if (ret instanceof List<?>) {
                        List<?> hosts = (List<?>) ret;
                        TBSdkLog.i("ANet.DNSReceiver", "ret :" + ret.toString());
                        for (int i = 0; i < hosts.size(); i++) {
                            Object netHost =  hosts.get(i);
                            if (netHost != null) {
                                // String concatenation turns a missing field into the text "null"
                                // rather than a null reference.
                                String name = "" + ReflectUtils.getField(netHost, "name");
                                byte[][] ipsBytes = null;

                                Object obj = ReflectUtils.getField(netHost, "ip");
                                // Only a two-dimensional byte array is accepted, and each inner
                                // array is treated as one address.
                                if (obj != null && obj instanceof byte[][]) {
                                    ipsBytes = (byte[][]) obj;
                                }
                                List<String> ips = null;
                                if (name != null && ipsBytes != null) {
                                    int length = ipsBytes.length;
                                    ips = new ArrayList<String>();
                                    for (int j = 0; j < length; ++j) {
                                        byte[] ipByte = ipsBytes[j];
                                        // Null inner arrays are skipped. Each converted string is
                                        // added exactly as bytesToIp returns it.
                                        if (ipByte != null) {
                                            String ip = DNSReceiver.bytesToIp(ipByte, name);
                                            ips.add(ip);
                                            TBSdkLog.i("TAG", "ip str:" + ip);
                                        }
                                    }
                                }

                                // A host whose list ends up empty keeps any hack IPs registered
                                // for it earlier.
                                if (name != null && ips != null && ips.size() > 0) {
                                    DnsManager.putHackIps(name, (List<String>) ips);
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }
}
