/*
 * Maps a host name to a concrete IP and port so that requests can skip system DNS. Lookups go
 * through HttpDnsService, which init primes with a fixed host list, and each lookup builds a fresh
 * DnsInfo. When the service gives no record or no usable port, rewriteUrl falls back to the
 * per-host hack IPs registered by putHackIps and picks one at random. evictHostIp reports a
 * failing IP back to the service. All state is static and shared by every caller.
 */
package anetwork.channel.dns;

import android.content.Context;

import anetwork.channel.config.ProtocolType;

import com.selrenix.DnsRecord;
import com.selrenix.HttpDnsService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.common.util.StringUtil;
import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

/**
 * DNS管理。
 *
 */
public final class DnsManager {

    /**
     * 是否初始化HttpDNS Service
     */
    private static boolean initialized = false;

    /**
     * hosts
     */
    private static ArrayList<String> hostList = new ArrayList<String>();

    private static Map<String, DnsInfo> dnsCdnPortMap = new ConcurrentHashMap<String, DnsInfo>();

    /**
     * Per-host fallback IP lists. The list object passed to putHackIps is stored as given.
     * Hashtable synchronizes get and put, but not access to the lists themselves.
     */
    private static Hashtable<String, List<String>> hackIps = new Hashtable<String, List<String>>();

    /**
     * 用HTTPDNS获取的ip替换URL中的域名
     *
     */
    public static URL rewriteUrl(URL url, ProtocolType connType, boolean isSspdy) {
        // A null URL passes through unchanged.
        if (url == null) {
            return url;
        }
        String host = url.getHost();
        // Every call queries the service again; this class caches nothing.
        DnsInfo dnsInfo = getDnsInfo(host);


        if (dnsInfo == null) {
            //httpdns 返回ip null，用hack Ip
            url = rewriteUrlWithHackIp(url, host);
        } else {
            String ip = dnsInfo.ip;
            int port = -1;
            // The SPDY port is used only when the caller asks for SPDY and the service flags this
            // IP as SPDY-capable. isSspdy then chooses between the TLS port and the plain port.
            if (ProtocolType.SPDY.equals(connType) && dnsInfo.supportSpdy) {
                if (isSspdy) {
                    port = dnsInfo.spdySslPort;
                } else {
                    port = dnsInfo.spdyPort;
                }
            } else {
                // An https URL on the non-SPDY path is returned as is, and the hack-IP fallback is
                // skipped as well.
                if (StringUtil.isHttpsUrl(url.toString())) {
                    return url;
                }
                port = dnsInfo.httpPort;
            }


            new TBSdkLog("ANet.DnsMgr").append("replace dns URL: host=").append(host).append(", ip=").append(ip)
                    .append(", port=").append(Integer.valueOf(port)).append(", connType=").append(connType).d();


            try {
                // queryDnsInfo stores -1 for a missing port, so port <= 0 means the service gave
                // no port. Example: SPDY is requested and spdyPort is -1, so the code takes the
                // rewriteUrlWithHackIp branch.
                if (port > 0) {
                    // getFile keeps the path and query. The fragment and user info are not carried
                    // into the new URL.
                    url = new URL(url.getProtocol(), ip, port, url.getFile());
                } else {
                    url = rewriteUrlWithHackIp(url, host);
                }

            } catch (MalformedURLException mue) {
                TBSdkLog.e("ANet.DnsMgr", "gen newUrl error.", mue);
                url = rewriteUrlWithHackIp(url, host);
            } catch (Exception e) {
                TBSdkLog.e("ANet.DnsMgr", "gen newUrl error.", e);
                url = rewriteUrlWithHackIp(url, host);
            }
        }

        return url;
    }

    /**
     * Swaps in a random IP from the host's hack list and keeps the protocol, the explicit port (-1
     * when absent) and the file. If the list is missing or empty, or the new URL can't be built,
     * the URL passed in is returned.
     */
    private static URL rewriteUrlWithHackIp(URL url, String host) {
        String retIP = null;
        List<String> ips = hackIps.get(host);
        if (ips != null && !ips.isEmpty()) {
            int size = ips.size();
            Random r = new Random();
            // Example: with 3 IPs and nextInt() returning 7, id = 7 % 3 = 1, so the second IP is
            // used.
            int id = Math.abs(r.nextInt()) % size;
            retIP = ips.get(id);
            ips = null;
            r = null;
            TBSdkLog.d("ANet.DnsMgr", "mtop hackIp:" + retIP);
        }
        if (retIP != null) {
            try {
                url = new URL(url.getProtocol(), retIP, url.getPort(), url.getFile());
            } catch (MalformedURLException e) {
                TBSdkLog.e("ANet.DnsMgr", "gen retUrl error.", e);
            }
        }

        return url;
    }

    /**
     * 初始化httpdsn service。
     *
     * @param context Android的Context
     */
    public synchronized static void init(Context context) {
        // Only the first successful call does any work. A null context or a thrown error leaves
        // initialized false, so a later call tries again.
        if (!initialized) {
            if (context == null) {
                TBSdkLog.e("ANet.DnsMgr", "DnsMgr init failed. Context is null.");
            } else {
                // These are the only hosts handed to the service through checkHosts.
                hostList.add("gw.cdn-one.example");
                hostList.add("gw1.cdn-one.example");
                hostList.add("gw2.cdn-one.example");
                hostList.add("gw3.cdn-one.example");
                hostList.add("gw4.cdn-one.example");
                hostList.add("img.cdn-two.example");
                hostList.add("img01.cdn-two.example");
                hostList.add("img02.cdn-two.example");
                hostList.add("img03.cdn-two.example");
                hostList.add("img04.cdn-two.example");
                hostList.add("q.i01.pics.shop.example");
                hostList.add("q.i02.pics.shop.example");
                hostList.add("q.i03.pics.shop.example");
                hostList.add("q.i04.pics.shop.example");
                hostList.add("i.cdn-three.example");
                hostList.add("gtms01.cdn-one.example");

                hostList.add("wwc.cdn-two.example");
                hostList.add("a.cdn-four.example");
                hostList.add("hws.wapa.shop.example");
                hostList.add("hws.m.shop.example");
                hostList.add("api.m.shop.example");
                hostList.add("api.wapa.shop.example");
                hostList.add("api.waptest.shop.example");
                hostList.add("unit.api.m.shop.example");
                hostList.add("unit.api.wapa.shop.example");
                hostList.add("unit.api.waptest.shop.example");
                hostList.add("mclient.pay.example");
                hostList.add("mcgw.pay.example");
                hostList.add("h5.m.shop.example");
                hostList.add("g.cdn-four.example");


                try {
                    HttpDnsService httpdns = HttpDnsService.getInstance();
                    httpdns.setContext(context);
                    httpdns.checkHosts(hostList);
                    // Set only after the service has accepted both the context and the host list.
                    initialized = true;
                    TBSdkLog.d("ANet.DnsMgr", "HttpDns.getInstance().setHosts(hostList)");

                } catch (Throwable e) {
                    initialized = false;
                    TBSdkLog.e("ANet.DnsMgr", "init HttpDns failed.", e);
                }
            }
        }
    }

    /**
     * Tells the service that this ip failed for host. Any hack IPs registered for the host are
     * left as they are.
     */
    public static void evictHostIp(String host, final String ip) {
        HttpDnsService httpdns = HttpDnsService.getInstance();
        httpdns.setErrorByHost(host, ip);
    }

    /**
     * Replaces any earlier list for host. Hashtable throws NullPointerException if the host or the
     * list is null.
     */
    public static void putHackIps(String host, List<String> ipList) {
        hackIps.put(host, ipList);
    }

    /**
     * 判断是否支持spdy
     *
     * @param host 域名
     * @return true/false
     */
    public static boolean supportsSpdy(String host) {
        DnsInfo dnsInfo = getDnsInfo(host);
        if (dnsInfo == null) {
            return false;
        } else {
            // Because missing ports are stored as -1, the host counts as SPDY-capable only with
            // the flag set and a real port.
            return dnsInfo.supportSpdy && dnsInfo.spdyPort > 0;
        }

    }

    /**
     * 判断是否支持加密的spdy
     *
     * @param host 域名
     * @return true/false
     */
    public static boolean supportsSpdySsl(String host) {
        // Same test as supportsSpdy, but on the TLS port.
        DnsInfo dnsInfo = getDnsInfo(host);
        if (dnsInfo == null) {
            return false;
        } else {
            return dnsInfo.supportSpdy && dnsInfo.spdySslPort > 0;
        }
    }

    private DnsManager() {
    }

    /**
     * 获取HTTPDNS的对应的IP地址和支持的协议
     *
     * @param host 域名
     * @return DNS信息
     */
    public static DnsInfo getDnsInfo(String host) {
        // A blank host returns null without calling the service.
        if (StringUtils.isBlank(host)) {
            return null;
        }
        return queryDnsInfo(host);
    }

    public static boolean hasHackIps(String host) {
        // Hashtable.get throws on a null host. An empty registered list counts as having no hack
        // IPs.
        List<String> ips = hackIps.get(host);
        if (ips != null && !ips.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 获取HTTPDNS的对应的IP地址和支持的协议
     *
     * @param host 域名
     * @return DNS信息
     */
    private static DnsInfo queryDnsInfo(String host) {
        // Returns null when the record or its IP is missing or when any call throws. Otherwise it
        // returns a new DnsInfo that no one else shares.
        DnsInfo ret = null;
        try {
            String ip = null;
            DnsRecord origin = HttpDnsService.getInstance().getOrigin(host);
            if (origin == null) {
                TBSdkLog.i("ANet.DnsMgr", "HttpDns return HttpDnsOrigin=null for host:" + host);
            } else {
                ip = origin.getIp();

                if (ip == null || ip.length() <= 0) {
                    TBSdkLog.i("ANet.DnsMgr", "HttpDns return ip=null for host:" + host);
                } else {
                    ret = new DnsInfo();
                    ret.ip = ip;
                    // Non-positive ports are stored as -1, so callers can test port > 0 in the
                    // same way for both fields.
                    if (origin.getSport() > 0) {
                        ret.spdySslPort = origin.getSport();
                    }else{
                        ret.spdySslPort = -1;
                    }
                    if (origin.getPort() > 0) {
                        ret.spdyPort = origin.getPort();
                    }else{
                        ret.spdyPort = -1;
                    }

                    // SPDY support is asked of the service per resolved IP, not per host.
                    ret.supportSpdy = HttpDnsService.getInstance().isSpdyHost(ip);

                    new TBSdkLog("ANet.DnsMgr").append("host=").append(host).append(", ip=").append(ip)
                            .append(", supportSpdy=").append(Boolean.valueOf(ret.supportSpdy)).append(", spdyPort=")
                            .append(Integer.valueOf(ret.spdyPort)).append(", spdySslPort=")
                            .append(Integer.valueOf(ret.spdySslPort)).append(", httpPort=")
                            .append(Integer.valueOf(ret.httpPort)).append(", originPort=")
                            .append(Integer.valueOf(origin.getPort())).append(", securityPort=")
                            .append(Integer.valueOf(origin.getSport())).d();

                }
            }

        } catch (Throwable t) {
            // Catching Throwable turns any service failure into null, which callers treat as no
            // HTTP DNS result.
            TBSdkLog.e("ANet.DnsMgr", "[getHttpDnsInfo] error.", t);
        }
        return ret;
    }
}
