/*
 * Resolves each given host in turn with InetAddress.getByName, on whatever thread runs the task,
 * and discards the resolved address. Each failure is logged and committed as a statistics event.
 * Nothing is looked up while NetworkStatusHelper reports no network.
 */
package anetwork.channel.dns;

import anetwork.channel.network.NetType;
import anetwork.channel.network.NetworkStatusHelper;

import com.taobao.nbcache.ExceptionUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.common.utadapter.UTAdapterUtil;

/**
 * 执行域名解析，用于预解析。
 *
 */
final class DomainResolveTask implements Runnable {
    private String[] domains = null;

    DomainResolveTask(String[] domains) {
        this.domains = domains;
    }

    @Override
    public final void run() {
        // When offline, every host would fail and produce a report, so the whole batch is skipped.
        if (NetworkStatusHelper.getStatus() == NetType.NO) {
            return;
        }

        InetAddress inet = null;
        // A null domains array throws here. One host that fails to resolve does not stop the rest
        // of the batch.
        for (int i = 0; i < domains.length; ++i) {
            String host = domains[i];
            try {
                inet = InetAddress.getByName(host);
            } catch (UnknownHostException uhe) {
                TBSdkLog.e("ANet.DNSOptimize", "domain dns parse failed. host=" + host, uhe);
                // The event carries the failing host and a message built from the exception.
                UTAdapterUtil.commit("Page_Net_Exception", 65114, 201, "", host,
                        ExceptionUtil.buildMessage("domain dns parse failed.", uhe));
                inet = null;
            }

            if (inet != null) {
                inet.getHostAddress();
            }
        }
    }
}
