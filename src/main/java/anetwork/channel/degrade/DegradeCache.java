package anetwork.channel.degrade;

import anetwork.channel.dns.DnsInfo;
import anetwork.channel.dns.DnsManager;
import anetwork.channel.network.NetType;
import anetwork.channel.network.NetworkStatusHelper;
import anetwork.channel.status.NetworkStatusFacade;

import java.net.URL;
import java.util.HashMap;

import mtopsdk.common.util.TBSdkLog;

/**
 * Degrade entries for SPDY and SPDY-over-SSL endpoints, keyed by "ip:port". Puts, removals, clear
 * and the lookups in isSpdyDegraded and isSpdySslDegraded hold the class lock.
 */
public final class DegradeCache {
    private static HashMap spdyDegrade = new HashMap();
    private static HashMap spdySslDegrade = new HashMap();
    static NetType currentStatus = NetworkStatusHelper.getStatus();

    public static String buildKey(String ip, int port) {
        // String.valueOf turns a null ip into "null". For example, ("h", 443) gives "h:443".
        return String.valueOf(ip) + ':' + port;
    }

    public static void registerNetworkListener() {
        NetworkStatusFacade.addListener(new DegradeNetworkStatusListener());
    }

    private static synchronized void removeSpdyDegrade(String key) {
        spdyDegrade.remove(key);
    }

    public static synchronized void putSpdyDegrade(String key, boolean recoverable) {
        // Null and empty keys are never stored, so an empty key from buildDegradeKey never finds
        // an entry.
        if (key != null && key.length() > 0) {
            // A later put for the same key replaces the entry and restarts its five-minute clock.
            spdyDegrade.put(key, new DegradeEntry(recoverable));
        }
    }

    /**
     * Always false when ssl is true. For non-SSL, true while a stored entry has not yet expired;
     * otherwise false only if DnsManager reports SPDY support for the host.
     */
    public static boolean isSpdyDegraded(URL url, boolean ssl) {
        boolean result = true;
        if (!ssl) {
            String key = buildDegradeKey(url, ssl);
            synchronized (DegradeCache.class) {
                if (spdyDegrade.containsKey(key)) {
                    if (!((DegradeEntry) spdyDegrade.get(key)).isExpired()) {
                        return true;
                    }
                    TBSdkLog.d("ANet.DegradableNetwork", "Spdy 降级恢复 key:" + key);
                    // An entry past its five minutes is dropped, and the answer falls through to
                    // the DNS check below.
                    removeSpdyDegrade(key);
                }
            }
            // A throw from the DNS lookup is swallowed and leaves the answer true.
            try {
                if (DnsManager.supportsSpdy(url.getHost())) {
                    result = false;
                }
            } catch (Throwable th) {
            }
            return result;
        }
        return false;
    }

    /**
     * The network listener also calls this when the network changes to 3G or better.
     */
    public static synchronized void clearAllDegrade() {
        spdyDegrade.clear();
        spdySslDegrade.clear();
    }

    private static synchronized void removeSpdySslDegrade(String key) {
        spdySslDegrade.remove(key);
    }

    public static synchronized void putSpdySslDegrade(String key, boolean recoverable) {
        if (key != null && key.length() > 0) {
            spdySslDegrade.put(key, new DegradeEntry(recoverable));
        }
    }

    /**
     * Always false when ssl is false. For SSL, true while a stored entry has not yet expired, when
     * DNS reports no SPDY-SSL support, or when the lookup throws.
     */
    public static boolean isSpdySslDegraded(URL url, boolean ssl) {
        if (ssl) {
            String key = buildDegradeKey(url, ssl);
            synchronized (DegradeCache.class) {
                if (spdySslDegrade.containsKey(key)) {
                    if (!((DegradeEntry) spdySslDegrade.get(key)).isExpired()) {
                        return true;
                    }
                    TBSdkLog.d("ANet.DegradableNetwork", "SpdySsl 降级恢复 key:" + key);
                    removeSpdySslDegrade(key);
                }
            }
            try {
                if (!DnsManager.supportsSpdySsl(url.getHost())) {
                    return true;
                }
                return false;
            } catch (Throwable th) {
                return true;
            }
        }
        return false;
    }

    // Key is "ip:port" of the resolved host, using the SSL port when ssl is set
    private static String buildDegradeKey(URL url, boolean ssl) {
        // An empty key is returned for a null URL, or for a host without DNS info or SPDY support.
        String key = "";
        if (url == null) {
            return key;
        }
        DnsInfo dnsInfo = DnsManager.getDnsInfo(url.getHost());
        if (dnsInfo == null || !dnsInfo.supportSpdy) {
            return key;
        }
        if (ssl) {
            return buildKey(dnsInfo.ip, dnsInfo.spdySslPort);
        }
        return buildKey(dnsInfo.ip, dnsInfo.spdyPort);
    }
}
