/*
 * Resolves each given host name through InetAddress on whatever thread runs it, skipping the whole
 * batch when the network status is NO.
 */
package anetwork.channel.dns;

import anetwork.channel.network.NetType;
import anetwork.channel.network.NetworkStatusHelper;

import com.taobao.nbcache.ExceptionUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import mtopsdk.common.utadapter.UTAdapterUtil;
import mtopsdk.common.util.TBSdkLog;

final class DnsPrefetchTask implements Runnable {
    private String[] domains;

    DnsPrefetchTask(String[] domains) {
        this.domains = domains;
    }

    @Override
    public final void run() {
        if (NetworkStatusHelper.getStatus() != NetType.NO) {
            for (int i = 0; i < this.domains.length; i++) {
                InetAddress inetAddress;
                String host = this.domains[i];
                try {
                    inetAddress = InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    // A failed lookup is logged and reported as a Page_Net_Exception event with
                    // the host and the exception message, then the loop moves on to the next
                    // domain.
                    TBSdkLog.e("ANet.DNSOptimize", "domain dns parse failed. host=" + host, e);
                    UTAdapterUtil.commit("Page_Net_Exception", 65114, 201, "", host, ExceptionUtil.buildMessage("domain dns parse failed.", e));
                    // Null marks the failure so the address step below is skipped.
                    inetAddress = null;
                }
                if (inetAddress != null) {
                    inetAddress.getHostAddress();
                }
            }
        }
    }
}
