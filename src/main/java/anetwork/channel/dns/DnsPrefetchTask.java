package anetwork.channel.dns;

import anetwork.channel.connection.NetworkMonitor;
import anetwork.channel.connection.NetworkType;

import com.taobao.statistic.core.PageRecord;

import java.net.InetAddress;
import java.net.UnknownHostException;

import mtopsdk.common.stat.monitor.EventCommitter;
import mtopsdk.common.util.TBSdkLog;

/**
 * Resolves each domain off the calling thread, only when a network is present; addresses are
 * discarded.
 */
final class DnsPrefetchTask implements Runnable {
    private String[] domains;

    DnsPrefetchTask(String[] domains) {
        this.domains = domains;
    }

    @Override
    public final void run() {
        if (NetworkMonitor.getNetworkType() != NetworkType.NO) {
            for (int i = 0; i < this.domains.length; i++) {
                InetAddress inetAddress;
                String host = this.domains[i];
                try {
                    inetAddress = InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    TBSdkLog.e("ANet.DNSOptimize", "domain dns parse failed. host=" + host, e);
                    EventCommitter.commitEvent("Page_Net_Exception", 65114, 201, "", host, PageRecord.formatError("domain dns parse failed.", e));
                    inetAddress = null;
                }
                if (inetAddress != null) {
                    inetAddress.getHostAddress();
                }
            }
        }
    }
}
