/*
 * Builds the list of host names to query and applies a JSON answer to the shared host cache and
 * config. collectHosts gathers the server host when default hosts are in use, then the pending
 * hosts, and for timeout or network-change requests the already resolved hosts as well.
 * parseResponse reads the "dns" array and caches IPv4 records for each host. It marks hosts
 * without usable IPs as failed, sends the server host's IPs to the config, and turns errno codes
 * into config failure or disable calls. Both static methods use the shared HostCacheHolder,
 * HttpDnsConfig and ListenerHolder objects; instances only carry the constructor's values for the
 * getters.
 */
package com.selrenix;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DnsResponseParser {
    private Object primary;
    private Object secondary;
    private Object tertiary;
    private String[] hosts;

    public DnsResponseParser() {
    }

    /**
     * These four values are only stored here and returned by the getters; the static methods never
     * read them.
     */
    public DnsResponseParser(Object primary, Object secondary, Object tertiary, String... hosts) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.hosts = hosts;
    }

    /**
     * The result keeps this order: server host, then pending hosts, then resolved hosts. Nothing
     * removes duplicates, so a host in two sources is listed twice. If hostCache is null, the list
     * is empty.
     */
    public static ArrayList collectHosts(RequestType requestType) {
        ArrayList result = new ArrayList();
        HostCache hostCache = HostCacheHolder.hostCache;
        HttpDnsConfig config = HttpDnsConfig.getInstance();
        if (hostCache != null) {
            if (config != null) {
                if (config.isUsingDefaultHosts()) {
                    result.add(config.getServerHost());
                }
            }

            ArrayList cached = hostCache.getPendingHosts();
            if (cached != null) {
                for (int index = 0; index < cached.size(); ++index) {
                    result.add(cached.get(index));
                }
            }

            // Every other request type, such as INIT or NEWADD, queries only the pending hosts.
            if (requestType == RequestType.HTTPDNSREQUEST_TIMEOUT || requestType == RequestType.HTTPDNSREQUEST_NETWORKCHANGE) {
                cached = hostCache.getResolvedHosts();
                if (cached != null) {
                    for (int index = 0; index < cached.size(); ++index) {
                        result.add(cached.get(index));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Accepts 1 to 255 characters drawn only from ASCII letters, digits, '.' and '-'. Label
     * structure is not checked, so "a..-" passes, while "a_b.com" fails on the underscore.
     */
    public static boolean isValidDomain(String domain) {
        if (domain == null) {
            return false;
        } else {
            char[] chars = domain.toCharArray();
            if (chars.length <= 0) {
                return false;
            } else {
                if (chars.length <= 255) {
                    for (int index = 0; index < chars.length; ++index) {
                        if ((chars[index] < 'A' || chars[index] > 'Z') && (chars[index] < 'a' || chars[index] > 'z') && (chars[index] < '0' || chars[index] > '9') && chars[index] != '.' && chars[index] != '-') {
                            return false;
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public static boolean isIpv4(String address) {
        if (address == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
            Matcher matcher = pattern.matcher(address);
            return matcher.matches();
        }
    }

    /**
     * Does nothing when answer is null or the cache reports it is uninitialized. Parse and JSON
     * errors are reported to listeners as RESLOVERROR, and entries applied before the error stay
     * applied.
     */
    public static void parseResponse(String answer) {
        HostCache hostCache = HostCacheHolder.hostCache;
        HttpDnsConfig config = HttpDnsConfig.getInstance();
        ListenerList listeners = ListenerHolder.listeners;
        ArrayList results = new ArrayList();
        if (answer != null && !hostCache.isUninitialized()) {
            // One timestamp is taken up front, so every entry's expiry is computed from the same
            // base.
            long now = System.currentTimeMillis();
            HttpDnsLogger.logDebug("httpdns", "httpdns answer is : " + answer);

            try {
                // If the top-level value is not an object, the cast throws, and the catch below
                // reports RESLOVERROR.
                JSONObject response = (JSONObject) (new JSONTokener(answer)).nextValue();
                if (response == null) {
                    if (listeners != null && listeners.getListenerCount() > 0) {
                        HttpDnsEvent event = new HttpDnsEvent(ServiceHolder.service, DnsErrorType.RESLOVERROR, 0L);
                        listeners.notifyListeners(event);
                    }
                    return;
                }

                // The value -1000000 means errno is absent. Even when errno is present, processing
                // continues and the "dns" array is still read.
                long errorCode = response.optLong("errno", -1000000L);
                if (errorCode != -1000000L) {
                    HttpDnsLogger.logDebug("httpdns", "错误码" + errorCode);
                    HttpDnsConfig currentConfig = HttpDnsConfig.getInstance();
                    // Codes 1001, 1002, 1003, 1005, 1006 and 500 call recordFailure, 1201 calls
                    // disable(false), and any other code is only logged.
                    if (errorCode != 1001L && errorCode != 1002L && errorCode != 1003L && errorCode != 1005L && errorCode != 1006L && errorCode != 500L) {
                        if (errorCode == 1201L) {
                            currentConfig.disable(false);
                            HttpDnsLogger.logError("httpdns", "close service!!!!!!!!!!!!!!");
                        }
                    } else {
                        currentConfig.recordFailure();
                    }
                }

                JSONArray entries = response.optJSONArray("dns");
                // With no "dns" array the method returns without notifying listeners.
                if (entries == null) {
                    return;
                }

                for (int index = 0; index < entries.length(); ++index) {
                    JSONObject entry = entries.optJSONObject(index);
                    if (entry != null) {
                        // optString returns "" for a missing key rather than null, so an entry
                        // without "host" is handled under the name "".
                        String host = entry.optString("host");
                        if (host != null) {
                            long expireTime = 0L;
                            int ttl = entry.optInt("ttl");
                            // The expiry is absolute milliseconds; for example, ttl 300 gives now
                            // + 300000. A missing or zero ttl leaves 0, which
                            // HttpDnsService.getOrigin treats as already expired.
                            if (ttl > 0) {
                                expireTime = now + ttl * 1000;
                            }

                            int port = entry.optInt("port");
                            // A missing port defaults to 80, while a missing "sport" stays 0.
                            if (port == 0) {
                                port = 80;
                            }

                            int spdyPort = entry.optInt("sport");
                            JSONArray ips = entry.optJSONArray("ips");
                            if (ips != null) {
                                int ipCount = ips.length();
                                // IPs for the service's own server host go to the config instead
                                // of hostCache. Only strings that pass isIpv4 are kept.
                                if (host.equals(config.getServerHost())) {
                                    ArrayList serverIps = new ArrayList();

                                    for (int ipIndex = 0; ipIndex < ipCount; ++ipIndex) {
                                        JSONObject ipEntry = ips.optJSONObject(ipIndex);
                                        if (ipEntry != null) {
                                            String ip = ipEntry.optString("ip");
                                            if (ip != null && isIpv4(ip)) {
                                                serverIps.add(ip);
                                            }
                                        }
                                    }

                                    config.setResolvedIps(-1, serverIps);
                                } else {
                                    ArrayList records = new ArrayList();

                                    for (int ipIndex = 0; ipIndex < ipCount; ++ipIndex) {
                                        JSONObject ipEntry = ips.optJSONObject(ipIndex);
                                        if (ipEntry != null) {
                                            String ip = ipEntry.optString("ip");
                                            if (ip != null) {
                                                int spdy = 0;
                                                // getInt throws if "spdy" is not numeric, and that
                                                // aborts the rest of the answer through the catch
                                                // below.
                                                if (ipEntry.has("spdy")) {
                                                    spdy = ipEntry.getInt("spdy");
                                                }

                                                boolean spdyEnabled = spdy == 1;
                                                if (isIpv4(ip)) {
                                                    DnsRecord record = new DnsRecord(ip, port, spdyPort, expireTime, spdyEnabled);
                                                    records.add(record);
                                                }
                                            }
                                        }
                                    }

                                    // A host with no IPv4 record is marked failed. It still
                                    // reaches cacheHostIps below with an empty list.
                                    if (records.size() == 0) {
                                        hostCache.addFailedHost(host);
                                    }

                                    // When isInvalidSeed holds, this one host is marked failed and
                                    // skipped without caching, and results gets a copy of its
                                    // records plus one extra record.
                                    if (HttpDnsConfig.isInvalidSeed()) {
                                        if (host.equals("datacollection.com")) {
                                            hostCache.addFailedHost(host);
                                            results = (ArrayList) records.clone();
                                            results.add(new DnsRecord("测试使用", 1, 1L));
                                            continue;
                                        }
                                    }

                                    if (records.size() >= 0) {
                                        hostCache.cacheHostIps(host, records, 0);
                                    }
                                }
                            } else {
                                // An entry with no "ips" array marks its host as failed.
                                hostCache.addFailedHost(host);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends processing of the remaining entries.
                e.printStackTrace();
                if (listeners != null && listeners.getListenerCount() > 0) {
                    HttpDnsEvent event = new HttpDnsEvent(ServiceHolder.service, DnsErrorType.RESLOVERROR, 0L);
                    listeners.notifyListeners(event);
                }
            }
        }
    }

    public Object getPrimary() {
        return this.primary;
    }

    public Object getSecondary() {
        return this.secondary;
    }

    public Object getTertiary() {
        return this.tertiary;
    }

    public String[] getHosts() {
        return this.hosts;
    }
}
