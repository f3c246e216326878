/*
 * Holds the per-request settings derived from a ParcelableRequest. The constructor builds the
 * final URL by appending encoded query params, records host and port, lets DnsManager rewrite the
 * URL, and caps the retry budget. Callers then read the method, the body bytes, the SSL mode,
 * timeouts that grow with retryCount, and a header list adjusted for host rewriting, cookies and
 * the user agent. retryCount is shared state: the timeouts, hasRetriesLeft and reportRetryCount
 * all read it, and it changes only through setRetryCount and resetRetryCount. The protocol version
 * decides HTTP versus SPDY, which steers both URL rewriting and header names.
 */
package anetwork.channel.config;

import android.os.RemoteException;
import android.webkit.CookieManager;

import anetwork.channel.QueryParam;
import anetwork.channel.aidl.ParcelableBodyHandler;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.PersistentRetryHandler;
import anetwork.channel.dns.DnsManager;
import anetwork.channel.ssl.SslCertcbImpl;
import anetwork.channel.state.SslMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SslCertcb;
import org.apache.http.Header;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHeader;

/**
 * 对于请求的配置
 * 
 */
public final class RequestConfig {
    /**
     * 默认最大超时时间
     */
    private static final int DEFAULT_MAX_TIMEOUT    = 40000;
    
    /**
     * 默认连接超时时间
     */
    private static final int BASE_CONNECT_TIMEOUT   = 20000;
    
    /**
     * 默认重试超时时间
     */
    private static final int BASE_RETRY_TIMEOUT     = 10000;

    /**
     * Fallback used by getProtocolVersion when the constructor was given a null version; also
     * exposed as httpVersion.
     */
    private static ProtocolVersion defaultVersion = new ProtocolVersion("HTTP", 1, 1);
    
    public static final ProtocolVersion httpVersion  = defaultVersion;
    
    public static final ProtocolVersion spdyVersion  = new ProtocolVersion("SPDY", 3, 2);

    static {
        new ProtocolVersion("QUIC", 12, 12);
    }
    
    /**
     * Final request URL including the query string; stays null if the request had no URL or the
     * URL could not be built.
     */
    private URL url                 = null;

    /**
     * Result of DnsManager.rewriteUrl. It may be a different object from url, and that difference
     * is what sets hostChanged.
     */
    private URL resolvedUrl;

    /**
     * Starts as the original URL's port, -1 when none is written, and is replaced by the rewritten
     * URL's port when resolveUrl changes the URL.
     */
    private int port;
    
    private String host;
    
    private String redirectHost;
    
    /**
     * Set by resolveUrl when the URL was rewritten; getHeaders then replaces any Host or :host
     * header with one built from url's host.
     */
    private boolean hostChanged     = false;
    
    /**
     * 是否有重定向行为
     */
    private boolean redirected      = false;

    private ParcelableRequest request;
    
    private ProtocolVersion protocolVersion;

    private int retryCount          = 0;
    
    private int defaultMaxRetry     = 3;
    
    /**
     * Effective retry cap, the smaller of the request's retry count and defaultMaxRetry. It stays
     * 0 without a request, so hasRetriesLeft is false from the start.
     */
    private int maxRetry            = 0;

    /**
     * Running total of bytes copied by writeStream across every writeBody and readBody call; it is
     * never reset between them.
     */
    private int bytesWritten;
    
    private int flag                = 0;
    
    private List headers;

    public boolean isRedirected() {
        return this.redirected;
    }

    public void reportRetryCount() {
        //接口返回前，更新重试次数
        if (retryCount > 0 && maxRetry > 0) {
            // Reports only after at least one retry has happened; for example, maxRetry 3 and
            // retryCount 1 gives 2 remaining.
            request.setRemainingRetries(maxRetry - retryCount);
        }
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Returns null when there is no request or it carries no SSL callback, so callers must handle
     * a missing callback.
     */
    public SslCertcb createSslCallback(android.support.v4.content.NetworkCallback rpcCaller) {
        if (request == null) {
            TBSdkLog.d("ANet.RequestConfig", "[The ParcelableRequest is null.]");
        } else if (request.getSslCallback() == null) {
            TBSdkLog.d("ANet.RequestConfig", "[The ParcelableSslCallback is null.]"); 
        } else {
            return new SslCertcbImpl(request.getSslCallback(), rpcCaller);  
        }
        return null;
    }

    public void setFlag(int c) {
        this.flag = c;
    }
    
    public void setRequest(ParcelableRequest request) {
        this.request = request;
    }

    /**
     * Copy errors are logged and swallowed, so a partly written body is not signalled to the
     * caller.
     */
    public void writeBody(OutputStream out) {
        if (out != null) {
            ParcelableBodyHandler input = this.getBodyStream();
            if (input != null) {
                try {
                    writeStream(input, out);
                } catch (Exception e) {
                    TBSdkLog.e("ANet.RequestConfig", "writeToStream() error", e);
                }
            }
        }
    }

    /**
     * Re-runs DNS rewriting for the new URL, which may set hostChanged, redirected, redirectHost
     * and port; host itself is left unchanged.
     */
    public void setUrl(URL url) {
        this.url = url;
        resolvedUrl = resolveUrl(url);
    }

    public void setRedirected(boolean b) {
        this.redirected = b;
    }

    public int getRetryTimeout() {
        // Grows by 10 s per retry and is capped at 40 s: retryCount 0 gives 10000, 2 gives 30000,
        // and 3 or more gives 40000.
        int timeout = (retryCount + 1) * BASE_RETRY_TIMEOUT;
        if (timeout >= DEFAULT_MAX_TIMEOUT) {
            return DEFAULT_MAX_TIMEOUT;
        }
        return timeout;
    }

    public void setRetryCount(int c) {
        this.retryCount = c;
    }

    public int getConnectTimeout() {
        // Grows by 20 s per retry and is capped at 40 s: retryCount 0 gives 20000, and any count
        // of 1 or more gives 40000.
        int timeout = (retryCount + 1) * BASE_CONNECT_TIMEOUT;
        if (timeout >= DEFAULT_MAX_TIMEOUT) {
            return DEFAULT_MAX_TIMEOUT;
        }
        return timeout;
    }

    public boolean hasRetriesLeft() {
        return retryCount < maxRetry;
    }


    public SSLSocketFactory getSslSocketFactory() {
        return null;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Defaults to GET when there is no request or it has no method, and is upper-cased so
     * comparisons can be exact.
     */
    public String getMethod() {
        String method = null;
        if (request != null) method = request.getMethod();
        if (method == null) {
            method = "GET";
        }
        return method.toUpperCase();
    }

    public ParcelableRequest getRequest() {
        return request;
    }

    public boolean isAllowRedirect() {
        return request != null ? request.getFollowRedirects() : false;
    }

    /**
     * Returns an empty string without a request, null when the request has no param list, and an
     * empty string for an empty list. Keys and values are URL-encoded with getCharset; values go
     * through string concatenation, so a null value becomes the text null. A pair that fails to
     * encode is logged and left out. Example: a=1 and b=x y give a=1&b=x+y.
     */
    private String buildQueryString(ParcelableRequest request) {
        if (request == null) {
            return "";
        }
        List params = request.getParams();
        String queryStr = null;
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            // The flag turns true after the first pair, so '&' is written before every later pair.
            boolean first = false;
            if (params != null && params.size() > 0) {
                for (int i = 0; i < params.size(); i++) {
                    if (first)
                        sb.append("&");
                    try {
                        String key = URLEncoder.encode(((QueryParam)params.get(i)).getKey(), this.getCharset());
                        String value = URLEncoder.encode("" + ((QueryParam)params.get(i)).getValue(), this.getCharset());
                        sb.append(key).append("=").append(value);
                    } catch (Exception e) {
                        TBSdkLog.e("ANet.RequestConfig", "getQueryStr URLEncoder error ", e);
                    }
                    first = true;
                }
            }
            queryStr = sb.toString();
        }
        return queryStr;
    }

    /**
     * utf-8 is used when there is no request or the request names no charset.
     */
    private String getCharset() {
        String charset = null;
        if (request != null) charset = request.getCharset();
        if (charset == null) charset = "utf-8";
        return charset;
    }

    private ParcelableBodyHandler getBodyStream() {
        return request != null ? request.getBodyStream() : null;
    }

    /**
     * Pulls the body in 1024-byte chunks until the handler reports completion, writing each chunk
     * with the size the handler returns.
     */
    private void writeStream(ParcelableBodyHandler input, OutputStream out) throws RemoteException, IOException {
        if (input != null && out != null) {
            while (!input.isCompleted()) {
                byte[] buf = new byte[1024];
                int size = input.handleBody(buf);
                out.write(buf, 0, size);
                bytesWritten += size;
            }
        }
    }

    /**
     * Passes the protocol type, and whether the SSL mode is SSL_0_RTT, to DnsManager for a
     * possibly rewritten URL. A change is detected by reference, not by content. On a change,
     * redirectHost and port come from the new URL unless it is null.
     */
    private URL resolveUrl(URL url) {
        final boolean isSSLonly = SslMode.SSL_0_RTT.getCode() == getSslMode();
        URL resolvedUrl = DnsManager.rewriteUrl(url, getProtocolType(), isSSLonly);
        if (resolvedUrl != url) {
            hostChanged = true;
            redirected = true;
            if (resolvedUrl != null) {
                redirectHost = resolvedUrl.getHost();
                port = resolvedUrl.getPort();
            }
        }
        return resolvedUrl;
    }

    /**
     * Returns the whole body as bytes, or null when there is no body stream or reading fails; read
     * errors are not logged.
     */
    public byte[] readBody() {
        byte[] res = null;
        ParcelableBodyHandler input = getBodyStream();
        if (input != null) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            try {
            	writeStream(input, bout);
                try {
                    bout.flush();
                } catch (Throwable e1) {
                    //ignore
                }
                res = bout.toByteArray();
            } catch (Exception e) {
                //ignore;
            } finally {
                try { 
                    bout.close();
                } catch (IOException e) {
                }
            }
        }
        return res;
    }

    public URL getResolvedUrl() {
        return resolvedUrl;
    }

    public String getHost() {
        return this.host;
    }

    public String getRedirectHost() {
        return this.redirectHost;
    }

    /**
     * URL.getPort gives -1 when the URL has no explicit port, which becomes an empty string here;
     * PersistentEngine.buildKey then returns a null key for it.
     */
    public String getPortString() {
        return port == -1 ? "" : Integer.toString(port);
    }

    public int getPort() {
        return this.port;
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Falls back to getDefaultUserAgent when the ua value from XState is blank or missing.
     */
    public static String getUserAgent() {
        //get from mtopsdk
        String ret = mtopsdk.xstate.XState.getValue("ua");
        return !StringUtils.isNotBlank(ret) ? getDefaultUserAgent() : ret;
    }

    public static String getDefaultUserAgent() {
        return "UA";
    }

    /**
     * Edits the held list in place on each call. It first adopts the request's header list when
     * there is one. It then strips Host and :host (only after a rewrite), Cookie (only when
     * CookieManager has one for url) and every User-Agent, and adds the replacements back. Because
     * stripping comes before adding, repeated calls do not pile up duplicates. User-Agent is
     * re-added only for SPDY, so an HTTP list ends with none. A failure while editing is reported
     * through UTAdapterUtil, and the list is still returned.
     */
    public List getHeaders() {
        if (request != null && request.getHeaders() != null) {
            this.headers = request.getHeaders();
        }
        synchronized (this) {
            if (headers == null)
                headers = new ArrayList();
        }
        /**
         * 处理Host重定向,根据请求类型增加或者过滤Host
         */
        String cookie = null;
        try {
            // A null url or a CookieManager failure is caught here, leaving cookie null so any
            // existing Cookie headers are kept.
            cookie = CookieManager.getInstance().getCookie(url.toString());
        } catch (Throwable e1) {
            TBSdkLog.e("ANet.RequestConfig", "get cookie error.", e1);
        }
        try {
            synchronized (headers) {
                Iterator it = headers.iterator();
                while (it.hasNext()) {
                    Header header = (Header)it.next();
                    if (header == null) {
                        continue;
                    }
                    if (hostChanged
                        && ("host".equalsIgnoreCase(header.getName()) || ":host".equalsIgnoreCase(header.getName()))) {
                        TBSdkLog.i("ANet.RequestConfig", "header:" + header);
                        it.remove();
                    } else if (cookie != null && "cookie".equalsIgnoreCase(header.getName())) {
                        //get from cookieManager
                        it.remove();
                    } else if ("User-Agent".equalsIgnoreCase(header.getName())) {
                        it.remove();
                    }
                }
                if (hostChanged  
                      ) {
                    // SPDY carries the host in the :host header and HTTP in Host; both use the
                    // original url's host, not the rewritten one.
                    if (ProtocolType.SPDY == getProtocolType()) {
                        headers.add(new BasicHeader(":host", url.getHost()));
                    } else {
                        headers.add(new BasicHeader("Host", url.getHost()));
                    }
                }
                if (cookie != null) {
                    Header cookieHeader = new BasicHeader("Cookie", cookie);
                    headers.add(cookieHeader);
                }
                if (ProtocolType.SPDY == getProtocolType()) {
                    headers.add(new BasicHeader("User-Agent",getUserAgent()));
                }
            }
        } catch (Throwable t) {
            mtopsdk.common.utadapter.UTAdapterUtil.commit("Page_Net_Exception", 65114, 241, "", host,
                com.taobao.nbcache.ExceptionUtil.buildMessage("remove head method exception.", t));
        }
        return headers;
    }

    public static String getAcceptEncoding() {
        return "gzip";
    }

    /**
     * Requires a non-null request.
     */
    public long getHeartbeatInterval() {
        return request.getHeartbeat();
    }

    public void resetRetryCount() {
        this.retryCount = 0;
    }
    
    public RequestConfig(ParcelableRequest request, ProtocolVersion ver) {
        this.request = request;
        this.protocolVersion = ver;
        URL uri = null;
        if (this.request != null) {
            uri = this.request.getUrl();
        }

        if (uri != null) {
            String urlstr = uri.toString();
            String queryStr = buildQueryString(this.request);
            try {
                // 如果URL参数已经有了?分隔符，则用&把参数拼接在后面
                if (urlstr.indexOf("?") == -1 && queryStr != null) {
                    urlstr += "?";
                } else if (queryStr != null && queryStr.length() > 0 && !urlstr.endsWith("?") && !urlstr.endsWith("&")) {
                    urlstr += "&";
                }
                if (queryStr != null) {
                    this.url = new URL(urlstr + queryStr);
                } else {
                    this.url = new URL(urlstr);
                }
            } catch (Exception e) {
                // A malformed URL leaves url null. resolveUrl is then called with null, and host
                // and port keep their defaults.
                TBSdkLog.e("ANet.RequestConfig", "initUrl - new URL error.", e);
            }
        }
        if (this.url != null) {
            this.host = this.url.getHost();
            this.port = this.url.getPort();            
        }
        
        TBSdkLog.d("ANet.RequestConfig", "origUrl=" + url);

        this.resolvedUrl = this.resolveUrl(this.url);
        
        if (request != null) {
            maxRetry = request.getRetryCount() < defaultMaxRetry ? request.getRetryCount() : defaultMaxRetry;
        }
    }

    /**
     * Defaults to the SSL_NOT_ENCRYPT code when there is no SSL callback or when asking the
     * callback throws.
     */
    public int getSslMode() {
        int sslMode = SslMode.SSL_NOT_ENCRYPT.getCode();
        if (request == null) {
            TBSdkLog.d("ANet.RequestConfig", "[The ParcelableRequest is null.]");
        } else if (request.getSslCallback() == null) {
            TBSdkLog.d("ANet.RequestConfig", "[The ParcelableSslCallback is null.]"); 
        } else {
            try{
                sslMode = request.getSslCallback().getSslMode();
            } catch (Throwable e) {
                TBSdkLog.e("ANet.RequestConfig", "[call ParcelableSslCallback.sslMode() error.]", e);
            }
        }
        return sslMode;
    }

    public PersistentRetryHandler getRetryPolicy() {
        return request.getRetryPolicy();
    }
    
    /**
     * 获取协议类型,SPDY或者HTTP
     * 
     * @return
     */
    public ProtocolType getProtocolType() {
        // Any protocol name other than HTTP, compared case-insensitively, counts as SPDY.
        return "HTTP".equalsIgnoreCase(getProtocolVersion().getProtocol())
                ? ProtocolType.HTTP : ProtocolType.SPDY;
    }
    
    /**
     * 获取协议版本，HTTP,spdy等
     * 
     * @return
     */
    public ProtocolVersion getProtocolVersion() {
        if (this.protocolVersion == null) {
            this.protocolVersion = defaultVersion;
        }
        return protocolVersion;
    }
}
