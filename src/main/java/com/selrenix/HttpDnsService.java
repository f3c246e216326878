/*
 * Entry point for looking up hosts through HTTP DNS and reporting bad IPs. It shares the host
 * cache, config and network monitor and hands request types to a RequestExecutor. Requests are
 * dropped until setContext stores a context, and all lookups are skipped while config.isEnabled is
 * false. getOrigin answers from the cache, queues a NEWADD request for an unknown host and at most
 * one TIMEOUT request for expired records. checkHosts adds hosts in bulk, and the first call after
 * the context is set triggers a one-time refresh.
 */
package com.selrenix;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class HttpDnsService {
    private HostCache hostCache;
    private HttpDnsConfig config;
    private NetworkMonitor networkMonitor;
    private Context context = null;
    private RequestExecutor dispatcher;
    /**
     * Only the write lock is used, always through tryLock, so a thread that finds it busy skips
     * the work instead of waiting.
     */
    private final ReadWriteLock contextLock = new ReentrantReadWriteLock();
    /**
     * Starts true and is cleared once by tryRefresh, so only one refresh is ever sent.
     */
    private boolean refreshPending = true;

    /**
     * Package-private; callers use getInstance, which returns ServiceHolder.service.
     */
    HttpDnsService() {
        this((byte) 0);
    }

    private HttpDnsService(byte unused) {
        HttpDnsLogger.disableLogging(false);
        this.config = HttpDnsConfig.getInstance();
        this.hostCache = HostCacheHolder.hostCache;
        this.networkMonitor = NetworkMonitorHolder.monitor;
        this.dispatcher = new RequestExecutor();
        HttpDnsConfig.reportUsage();
    }

    public static HttpDnsService getInstance() {
        return ServiceHolder.service;
    }

    /**
     * Returns true only for the one call that sends the TIMEOUT refresh. That requires a context
     * and a free lock. The flag is checked again under the lock so that only one thread clears it.
     */
    private boolean tryRefresh() {
        if (this.refreshPending) {
            if (this.context != null) {
                if (this.contextLock.writeLock().tryLock()) {
                    boolean refreshed = false;
                    try {
                        if (!this.refreshPending) {
                            return false;
                        }
                        this.refreshPending = false;
                        HttpDnsLogger.logDebug("httpdns", "refresh file begin");
                        this.sendRequest(RequestType.HTTPDNSREQUEST_TIMEOUT);
                        refreshed = true;
                    } finally {
                        this.contextLock.writeLock().unlock();
                    }

                    return refreshed;
                }
            }
        }

        return false;
    }

    /**
     * The first non-null context wins and later calls return early. A call that finds the lock
     * busy is skipped silently. The context field is assigned only after the init steps, so if one
     * of them throws, the context stays null and a later call can try again.
     */
    public final void setContext(Context context) {
        if (context != null) {
            HttpDnsLogger.logDebug("httpdns", "time begin setContext:" + System.currentTimeMillis() + "setHttpDnsContext:" + context);
            if (this.contextLock.writeLock().tryLock()) {
                try {
                    if (this.context != null) {
                        return;
                    }

                    this.config.initUserAgent(context);
                    SecuritySigner signer = SecuritySigner.getInstance();
                    if (signer != null) {
                        signer.setAppContext(context);
                    }

                    this.networkMonitor.register(context);
                    this.context = context;
                } finally {
                    this.contextLock.writeLock().unlock();
                    HttpDnsLogger.logDebug("httpdns", "time end setContext :带有打印时间不准" + System.currentTimeMillis());
                }

            }
        } else {
            HttpDnsLogger.logError("httpdns", "setHttpDnsContext context: null");
        }
    }

    /**
     * Dropped silently when the service is disabled, and dropped with a log message when no
     * context is set yet; the executor receives a null event.
     */
    public final void sendRequest(RequestType requestType) {
        if (this.config.isEnabled()) {
            if (this.context == null) {
                HttpDnsLogger.logError("httpdns", "context null return,request type:" + requestType);
            } else {
                HttpDnsLogger.logDebug("httpdns", "context not null request type:" + requestType);
                this.dispatcher.submit(requestType, null);
            }
        }

    }

    /**
     * A host that is itself an IPv4 literal is ignored. Removal does not check isEnabled.
     */
    public final void setErrorByHost(String host, String ip) {
        if (!DnsResponseParser.isIpv4(host)) {
            this.hostCache.removeIp(host, ip);
            HttpDnsLogger.logDebug("httpdns", "SetErrorByHost" + host);
        }

    }

    public final void checkHosts(ArrayList hosts) {
        if (this.config.isEnabled()) {
            if (hosts != null && hosts.size() != 0) {
                int added = this.hostCache.addPendingHosts(hosts);
                // tryRefresh runs first. Its TIMEOUT request also covers the pending hosts,
                // because collectHosts always includes them, so INIT is sent only when no refresh
                // fired and at least one host was added.
                if (!this.tryRefresh() && added > 0) {
                    HttpDnsLogger.logDebug("httpdns", "httpdns1 it has host to check " + added);
                    this.sendRequest(RequestType.HTTPDNSREQUEST_INIT);
                }

            }
        }
    }

    public final boolean isSpdyHost(String host) {
        // && binds tighter than ?:, so the cache is asked only when the service is enabled and
        // host is an IPv4 literal; otherwise the result is false.
        return this.config.isEnabled() && DnsResponseParser.isIpv4(host) ? this.hostCache.isSpdyHost(host) : false;
    }

    /**
     * Returns null when the service is disabled, when host is an IPv4 literal, when the host is
     * unknown, and when its record has expired.
     */
    public final DnsRecord getOrigin(String host) {
        DnsRecord result = null;
        if (this.config.isEnabled()) {
            if (!DnsResponseParser.isIpv4(host)) {
                DnsRecord record = this.hostCache.getFirstRecord(host);
                if (record == null) {
                    HttpDnsLogger.logDebug("httpdns", "httpdns getOriginByHttpDns :host " + host + " origin null");
                    // NEWADD is sent only when addPendingHost returns true for this host.
                    if (this.config.isEnabled() && !DnsResponseParser.isIpv4(host) && this.hostCache.addPendingHost(host)) {
                        HttpDnsLogger.logDebug("httpdns", "add host to nocachedomain!" + host);
                        this.sendRequest(RequestType.HTTPDNSREQUEST_NEWADD);
                    }
                } else {
                    // expired record: trigger a refresh and report no origin
                    if (System.currentTimeMillis() >= record.getExpireTime()) {
                        // getExpireTime is an absolute time in milliseconds. The running flag is set
                        // before the TIMEOUT request, and HostResolveTask clears it when that
                        // request ends, so repeated lookups of expired hosts send one request.
                        HttpDnsConfig config = HttpDnsConfig.getInstance();
                        if (!config.isTimeoutRequestRunning()) {
                            config.setTimeoutRequestRunning(true);
                            this.sendRequest(RequestType.HTTPDNSREQUEST_TIMEOUT);
                        }

                        return result;
                    }

                    if (record != null && record.getIp() != null) {
                        HttpDnsLogger.logDebug("httpdns", "getOriginByHttpDns :host " + host + record.toString());
                    } else {
                        HttpDnsLogger.logDebug("httpdns", "getOriginByHttpDns :host " + host + " ip null");
                    }

                    // A record that has not expired is returned even if its IP is null.
                    result = record;
                }
            }
        }

        return result;
    }
}
