/*
 * Provides two separate services: a static HTTP request path, and a key-value store kept both in
 * private SharedPreferences and in a FileStore on external storage. sendRequest chooses a URL and
 * opens an HttpURLConnection. It configures it through setupHttps and applyRequestConfig and
 * writes any POST body. It then either puts a Location into the request or streams the body
 * through readResponseBody, reports each stage to the RequestMonitor and ResponseDispatcher, and
 * folds the outcome into a NetResponse. The store side reconciles its two copies at construction
 * by comparing their "t" timestamps, stages writes in lazily created editors, and persists them
 * only when commit runs.
 */
package anetwork.channel.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.a_2;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import mtopsdk.common.utadapter.UTAdapterUtil;
import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;

import anetwork.channel.dispatch.RequestMonitor;
import anetwork.channel.dispatch.ResponseDispatcher;
import anetwork.channel.config.NetResponse;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.dns.DnsManager;
import anetwork.channel.network.NetType;
import anetwork.channel.network.NetworkStatusHelper;
import anetwork.channel.ssl.TlsSocketFactory;

import com.taobao.nbcache.ExceptionUtil;
import com.taobao.statistic.core.store.FileStore;
import com.taobao.statistic.core.store.FileStoreEditor;
import com.taobao.statistic.core.store.FileStoreFactory;

/**
 * http连接工具
 */
public class ConnectionHelper {
    /**
     * SharedPreferences的Name
     */
    private String              prefName;
    /**
     * Directory name under the external storage root; commit reuses it to open a FileStore when
     * none was opened at construction.
     */
    private String              storeDir;
    /**
     * SDCard是否可读
     */
    private boolean             storageReadable        = false;
    /**
     * SDCard是否可写
     */
    private boolean             storageWritable        = false;
    /**
     * SharedPreferences的文件缓存
     */
    private SharedPreferences   prefs                  = null;
    /**
     * SharedPreferences的SD卡缓存
     */
    private FileStore           fileStore              = null;
    /**
     * SharedPreferences的文件缓存编辑器
     */
    private SharedPreferences.Editor   prefsEditor             = null;
    /**
     * SharedPreferences的SD卡缓存编辑器
     */
    private FileStoreEditor     fileEditor             = null;
    /**
     * SharedPreferences的Context
     */
    private Context             context                = null;
    /**
     * SharedPreferences的FileStoreFactory
     */
    private FileStoreFactory    fileStoreFactory       = null;

    /**
     * 当两个缓存文件中时间不一致时，是否同步文件
     */
    private boolean             syncFromFile           = false;

    /**
     * Leaves prefs, context and fileStore null; the static request methods need no instance at
     * all.
     */
    public ConnectionHelper() {
    }

    /**
     * 
     * @param context
     * @param prefName SharedPreferences缓存名称 不可为null
     * @param dirname SD卡缓存名称 可为null，则SharedPreferences只有文件缓存
     */
    public ConnectionHelper(final Context context, final String dirname, final String prefName,
                            boolean syncFromFile, boolean isFileSafe) {
        // syncFromFile picks the copy direction when commit first opens a file store, and whether
        // commit stamps "t" into the preferences.
        this.syncFromFile = syncFromFile;
        this.prefName = prefName;
        this.storeDir = dirname;
        this.context = context;

        // t1 is the timestamp stored under "t" in the preferences; it stays 0 without a context,
        // and then no file store is opened either, so t2 also stays 0.
        long t1 = 0;
        if (context != null) {
            this.prefs = this.context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
            t1 = this.prefs.getLong("t", 0);
        }
        // Storage flags follow the media state: mounted gives read and write, mounted read-only
        // gives read only, and any other state, or one for which a_2.a returns true, gives
        // neither.
        String state = Environment.getExternalStorageState();
        if (a_2.a(state)) {
            this.storageWritable = false;
            this.storageReadable = false;
        } else if (state.equals(Environment.MEDIA_MOUNTED)) {
            this.storageWritable = true;
            this.storageReadable = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            this.storageWritable = false;
            this.storageReadable = true;
        } else {
            this.storageWritable = false;
            this.storageReadable = false;
        }
        long t2 = 0;
        // The file store is opened only when some access exists, a context is present and
        // a_2.a(dirname) returns false; any exception inside leaves t2 at its last value.
        if ((this.storageReadable || this.storageWritable) && (context != null)) {
            if (!a_2.a(dirname)) {
                this.fileStoreFactory = openFileStore(dirname);
                if (this.fileStoreFactory != null) {
                    try {
                        this.fileStore = this.fileStoreFactory.getFileStore(this.prefName, 0);
                        t2 = this.fileStore.getLong("t", 0L);
                        // Whichever copy has the larger "t" replaces the other through a
                        // clear-and-copy, and on a tie the preferences replace the file. Example:
                        // t1 = 500 and t2 = 300 copies prefs to file; t1 = 300 and t2 = 500 copies
                        // file to prefs.
                        if (t1 > t2) {
                            // 如果preferences中的时间戳大于存储卡上的时间戳，那么需要把存储卡上的数据替换成为preferences中的数据
                            copyPrefsToFile(this.prefs, this.fileStore);
                            // Reopen the file store so this instance reads what copyPrefsToFile
                            // just committed.
                            this.fileStore = this.fileStoreFactory.getFileStore(this.prefName, 0);
                        } else if (t1 < t2) {
                            // 如果preferences中的时间戳小于存储卡上的时间戳，那么需要把preferences中的数据替换成为存储卡上的数据
                            copyFileToPrefs(this.fileStore, this.prefs);
                            // Fetch the preferences again after copyFileToPrefs committed into
                            // them.
                            this.prefs = this.context.getSharedPreferences(this.prefName,
                                Context.MODE_PRIVATE);
                        } else if (t1 == t2) {
                            // 如果preferences中的时间戳等于存储卡上的时间戳，那么也把存储卡上的数据替换成为preferences中的数据
                            copyPrefsToFile(this.prefs, this.fileStore);
                            // Reopened for the same reason as in the first branch.
                            this.fileStore = this.fileStoreFactory.getFileStore(this.prefName, 0);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        // When the copies disagree, or neither was ever stamped, the current time goes under the
        // separate key "t2", not "t". Without syncFromFile this happens in both cases; with it,
        // only when both are 0. Example: t1 = 0 and t2 = 0 stamps "t2"; t1 = t2 = 400 stamps
        // nothing.
        if (t1 != t2 || ((t1 == 0) && (t2 == 0))) {

            long t3 = System.currentTimeMillis();
            boolean bFlag = false;
            if (!this.syncFromFile) {
                bFlag = true;
            } else if ((this.syncFromFile && ((t1 == 0) && (t2 == 0)))) {
                bFlag = true;
            }
            if (bFlag) {
                // Each copy is stamped only if it was opened. The file write is wrapped so a
                // storage error cannot abort construction.
                if (this.prefs != null) {
                    SharedPreferences.Editor editor = this.prefs.edit();
                    editor.putLong("t2", t3);
                    editor.commit();
                }
                try {
                    if (this.fileStore != null) {
                        FileStoreEditor subEditor = this.fileStore.edit();
                        subEditor.putLong("t2", t3);
                        subEditor.commit();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 复制preferences中的数据到文件中
     */
    private static void copyPrefsToFile(SharedPreferences originPrefs, FileStore originFileStore) {
        // Does nothing unless both sides exist and the file store returns an editor.
        if ((originPrefs == null) || (originFileStore == null)) {
            return;
        }
        FileStoreEditor editor = originFileStore.edit();
        if (editor == null) {
            return;
        }

        // Clearing first makes the file an exact copy, so keys missing from the preferences are
        // dropped rather than kept.
        editor.clear();

        Map<String, ?> map = originPrefs.getAll();
        // Only String, Integer, Long, Float and Boolean values are carried over; any other type,
        // such as a string set, is skipped without notice.
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(key, (String) value);

            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue());

            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue());

            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue());

            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());

            }
        }
        // Nothing reaches the file until this single commit, including the clear.
        editor.commit();
    }

    /**
     * 复制文件中的数据到preferences中
     */
    private static void copyFileToPrefs(FileStore originFileStore, SharedPreferences originPrefs) {
        if ((originFileStore == null) || (originPrefs == null)) {
            return;
        }

        // Works like copyPrefsToFile in the other direction, so keys present only in the
        // preferences are lost by the clear below.
        SharedPreferences.Editor editor = originPrefs.edit();
        if (editor == null) {
            return;
        }
        editor.clear();
        Map<String, ?> map = originFileStore.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            }
        }
        // SharedPreferences.Editor.commit writes synchronously and returns success, but the result
        // is ignored here.
        editor.commit();
    }

    /**
     * Drops the cached host-to-IP mapping only for a request sent by direct IP; null or
     * non-redirected requests are left alone.
     */
    private static void evictDnsCache(RequestConfig request) {
        if (request != null && request.isRedirected()) {
            DnsManager.evictHostIp(request.getHost(), request.getRedirectHost());
        }
    }

    /**
     * 主要的发起请求方法
     */
    public static NetResponse sendRequest(RequestConfig request, ResponseDispatcher dispatcher,
                                          RequestMonitor monitor) {
        // The response always receives a status code, and negative codes mark local failures: -6
        // when no URL exists, -1 when the network type is NO or an exception occurs before a real
        // status is read.
        NetResponse response = new NetResponse();

        URL url = null;
        // A redirected request uses the resolved IP URL only if its host contains a fixed
        // substring or DnsManager reports hack IPs for it. Otherwise the plain URL is used and the
        // flag cleared, so the 500 handling and DNS eviction below treat it as a normal request.
        if (request.isRedirected()) {
            String host = request.getHost();
            if ((!StringUtils.isBlank(host)
                    && host.toLowerCase().contains("gateway.example"))
                    || DnsManager.hasHackIps(request.getHost())) {
                url = request.getResolvedUrl();
            } else {
                url = request.getUrl();
                request.setRedirected(false);
            }
        } else {
            url = request.getUrl();
            request.setRedirected(false);
        }

        TBSdkLog.i("ANet.ConnectionHelper", "REQUEST_URL:" + url);

        int statusCode = 0;
        byte[] data = null;
        // hdrs and data stay null on every failure path and on the redirect and 500-retry paths.
        Map<String, List<String>> hdrs = null;
        boolean isTimeout = false;
        boolean needRetry = false;
        if (url == null) {
            statusCode = -6;
        } else {
            NetType type = NetworkStatusHelper.getStatus();
            if (type == NetType.NO) {
                statusCode = -1;

            } else {
                HttpURLConnection conn = null;
                try {
                    // monitor and dispatcher are called without null checks, so both must be
                    // non-null; start runs before openConnection so timing covers connection
                    // setup.
                    monitor.start();
                    conn = (HttpURLConnection) url.openConnection();
                    // HTTPS and request properties must be applied before connect, because
                    // HttpURLConnection rejects such changes once connected.
                    if ("https".equalsIgnoreCase(url.getProtocol())) {
                        setupHttps(conn, request); // 初始化安全链接
                    }
                    applyRequestConfig(conn, request); // 设置请求头和请求方式

                    if (null != conn) {
                        monitor.onConnectStart();
                        conn.connect();
                        monitor.onConnected();

                        TBSdkLog.i("ANet.ConnectionHelper", "[postData]");
                        // Only POST bodies are written. A failure while writing is logged and the
                        // response is still read, and the stream is flushed and closed in all
                        // cases.
                        if ("POST".equalsIgnoreCase(request.getMethod())) {
                            OutputStream output = null;
                            try {
                                output = conn.getOutputStream();
                                request.writeBody(output);
                                TBSdkLog.d("ANet.ConnectionHelper", "isCompleted=true");
                            } catch (Exception ec) {
                                ec.printStackTrace();
                            } finally {
                                if (output != null) {
                                    try {
                                        output.flush();
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        monitor.onSendComplete();
                        // getResponseCode blocks until the status line arrives and may throw,
                        // which lands in the catch blocks below.
                        statusCode = conn.getResponseCode();

                        // No headers or body are read on this path, so the caller gets status 500
                        // with null data and headers plus the retry flag.
                        if (statusCode == 500 && request.isRedirected()) {
                            // IP直连时返回500，清除DNS缓存并取消直连，由调用方重试
                            evictDnsCache(request);
                            request.setRedirected(false);
                            needRetry = true;
                        } else {
                            hdrs = conn.getHeaderFields();

                            TBSdkLog.i("ANet.ConnectionHelper", "[readResponseHeads]"
                                    + conn.getURL().toString() + " header" + hdrs);
                            // Cookies reach the platform CookieManager, keyed by the connection
                            // URL, before the monitor and dispatcher see the headers.
                            storeCookies(conn.getURL().toString(), hdrs);
                            monitor.onHeaders(hdrs);
                            dispatcher.onHeaders(statusCode, hdrs);

                            TBSdkLog.i("ANet.ConnectionHelper", "url:" + url
                                    + " response code:" + statusCode + " response header:"
                                    + hdrs);
                            if (statusCode >= 300 && statusCode < 400 && statusCode != 304
                                    && request.isAllowRedirect()) {
                                String location = conn.getHeaderField("Location");

                                TBSdkLog.i("ANet.ConnectionHelper", "location: " + location);

                                if (location != null) {
                                    if (location.startsWith("http")) {
                                        request.setUrl(new URL(location));
                                    } else {
                                        request.setUrl(new URL(url, location));
                                    }
                                    response.setRedirect(true);
                                }
                            } else {
                                // Every other code, including 304 and errors, reads a body;
                                // readResponseBody falls back to the error stream when needed.
                                data = readResponseBody(conn, dispatcher, monitor);
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // statusCode keeps a real HTTP code if the timeout came after getResponseCode,
                    // for example while reading the body; otherwise it becomes -1. Only a socket
                    // timeout evicts the DNS entry.
                    if (statusCode == 0) {
                        statusCode = -1;
                    }
                    evictDnsCache(request);
                    monitor.onSocketTimeout(url);
                    TBSdkLog.e("ANet.ConnectionHelper", "SocketTimeout url=" + url, e);
                    isTimeout = true;
                } catch (ConnectTimeoutException e) {
                    if (statusCode == 0) {
                        statusCode = -1;
                    }
                    monitor.onConnectTimeout(url);
                    TBSdkLog.e("ANet.ConnectionHelper", "ConnectTimeout url=" + url, e);
                    isTimeout = true;
                } catch (Exception e) {
                    // Any other failure, such as a malformed Location or an IOException from the
                    // body read, is reported to the monitor without setting the timeout flag.
                    if (statusCode == 0) {
                        statusCode = -1;
                    }
                    monitor.onException(e.toString());
                    TBSdkLog.e("ANet.ConnectionHelper", "Exception occur url=" + url, e);
                } finally {
                    // disconnect runs after every outcome so the connection is released; its own
                    // errors are only logged.
                    if (conn != null) {
                        try {
                            conn.disconnect();
                        } catch (Throwable thr) {
                            TBSdkLog.e("ANet.ConnectionHelper", "http disconnect Exception.",
                                thr);
                        }
                    }
                }
            }
        }
        response.setStatusCode(statusCode);
        response.setData(data);
        response.setTimeout(isTimeout);
        response.setHeaders(hdrs);
        response.setNeedRetry(needRetry);
        return response;
    }

    /**
     * 设置请求参数。
     * 
     * @param conn
     * @param request
     */
    private static void applyRequestConfig(HttpURLConnection conn, RequestConfig request) {
        // The connect timeout comes from getConnectTimeout and the read timeout from
        // getRetryTimeout, both in milliseconds as HttpURLConnection expects.
        if (conn != null) {
            int connTimeout = request.getConnectTimeout();
            conn.setConnectTimeout(connTimeout);

            TBSdkLog.d("ANet.ConnectionHelper", "set setConnectTimeout=" + connTimeout);

            int readTimeout = request.getRetryTimeout();
            conn.setReadTimeout(readTimeout);

            TBSdkLog.d("ANet.ConnectionHelper", "set setReadTimeout=" + readTimeout);

            URL url = conn.getURL();
            if (url != null) {
                String host = url.getHost();
                int port = url.getPort();
                if (port != -1) {
                    host = host + ":" + port;
                }
                conn.setRequestProperty("Host", host);
            }
            conn.setRequestProperty("User-Agent", RequestConfig.getUserAgent());
            conn.setRequestProperty("TB-UA", RequestConfig.getDefaultUserAgent());
            conn.setRequestProperty("Accept-Encoding", RequestConfig.getAcceptEncoding());
            conn.setRequestProperty("Connection", "keep-alive");

            // Caller headers are applied after the defaults, so one with the same name replaces
            // Host, User-Agent and the others. The list is locked while it is walked by index.
            List<Header> headerList = request.getHeaders();
            if (headerList != null && headerList.size() > 0) {
                synchronized (headerList) {
                    for (int i = 0; i < headerList.size(); ++i) {
                        Header header = headerList.get(i);
                        if (header != null) {
                            conn.setRequestProperty(header.getName(), header.getValue());
                        }
                    }
                }
            }
            TBSdkLog.i("ANet.ConnectionHelper", "REQUEST_HEADER:" + headerList + "  url:" + url);
            // Automatic redirects are off so sendRequest sees the 3xx itself and can update the
            // request.
            conn.setInstanceFollowRedirects(false);
            try {
                // An unsupported method name is only logged, and the connection keeps its default
                // method.
                conn.setRequestMethod(request.getMethod());

                TBSdkLog.i("ANet.ConnectionHelper", "REQUEST_METHOD:" + request.getMethod());
            } catch (ProtocolException e) {
                TBSdkLog.e("ANet.ConnectionHelper", "conn.setRequestMethod error.", e);
            }
            // doOutput must be set here for getOutputStream in sendRequest to work.
            if ("POST".equalsIgnoreCase(request.getMethod())) {
                conn.setDoOutput(true);// 设置可以发生数据
                conn.setDoInput(true);
            }
            if (Build.VERSION.SDK_INT < 8) { // Android 2.2以下版本设置
                // This system property is process-wide, so it affects every later connection, not
                // just this one.
                System.setProperty("http.keepAlive", "false");
            }
        }
    }

    public static void storeCookies(String url, Map<String, List<String>> headers) {
        // A null url or header map is a no-op; the null key that holds the status line fails the
        // key check.
        if (url == null || headers == null) {
            return;
        }
        try {
            // Each Set-Cookie or Set-Cookie2 value is parsed with HttpCookie.parse and passed to
            // CookieManager for the URL. A value that fails is logged and skipped without stopping
            // the rest, and the manager is synced once per matching header key.
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                if (key != null
                        && (key.equalsIgnoreCase("Set-cookie") || key
                                .equalsIgnoreCase("Set-cookie2"))) {
                    List<String> values = entry.getValue();
                    for (String value : values) {
                        try {
                            List<HttpCookie> cookies = HttpCookie.parse(value);
                            for (HttpCookie cookie : cookies) {
                                TBSdkLog.d("ANet.ConnectionHelper", "store cookie:"
                                        + cookie.toString());
                                CookieManager.getInstance().setCookie(url, cookie.toString());
                            }
                        } catch (Exception e) {
                            TBSdkLog.e("ANet.ConnectionHelper", "store cookies error", e);
                        }
                    }
                    CookieSyncManager.getInstance().sync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置安全链接
     * 
     * @param conn
     * @param request
     */
    private static void setupHttps(HttpURLConnection conn, RequestConfig request) {
        // Below SDK 8 no socket factory is set, and the connection goes on with platform defaults.
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            TBSdkLog.i("ANet.ConnectionHelper", "Froyo 以下版本不支持https");
        } else {
            HttpsURLConnection c = (HttpsURLConnection) conn;
            SSLSocketFactory sslSocketFactory = request.getSslSocketFactory();
            // A factory supplied by the request takes priority over everything else.
            if (sslSocketFactory != null) {
                c.setSSLSocketFactory(sslSocketFactory);
            } else {
                SSLSocketFactory sslFactory = null;
                try {
                    // Otherwise a TLS context with default key and trust managers is built. If
                    // that throws, sslFactory stays null and an error event is reported.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, new SecureRandom());
                    sslFactory = sslContext.getSocketFactory();
                } catch (Exception e) {
                    TBSdkLog.e("ANet.ConnectionHelper",
                        "[https]: supportHttps - https certificate error.", e);
                    // 上传客户端错误
                    UTAdapterUtil.commit("Page_Net_Exception",
                        65114, 205, "", request.getHost(), ExceptionUtil.buildMessage("[https]: https certificate error.", e));
                }
                // Behind a proxy, the default factory is wrapped in TlsSocketFactory with the
                // proxy host, port and user agent; without a proxy the plain factory is set.
                HttpHost proxy = NetworkStatusHelper.getProxy();

                SSLSocketFactory factory = null;
                if (null != proxy) {
                    factory = new TlsSocketFactory(proxy.getHostName(), proxy.getPort(),
                        sslFactory, RequestConfig.getUserAgent());
                }
                c.setSSLSocketFactory(factory == null ? sslFactory : factory);
            }
        }
    }

    /**
     * 读取响应内容，并分块回调
     * 
     * @param conn
     * @param dispatcher
     * @param monitor
     * @return 响应内容，读取失败时为null
     * @throws IOException
     */
    private static byte[] readResponseBody(HttpURLConnection conn,
                                           ResponseDispatcher dispatcher, RequestMonitor monitor)
                                                                                                 throws IOException {

        byte[] responseContent = null;
        InputStream inputStream = null;
        try {
            // getInputStream throws FileNotFoundException for some error statuses, so the error
            // stream is tried instead. Other IOExceptions propagate to sendRequest.
            inputStream = conn.getInputStream();
        } catch (FileNotFoundException e) {
            try {
                inputStream = conn.getErrorStream();
            } catch (Exception e2) {
                TBSdkLog.e("ANet.ConnectionHelper", "getErrorStream error", e);
            }
            TBSdkLog.e("ANet.ConnectionHelper", "getInputStream error", e);
        }
        // Without any stream the method returns null before onStreamEnd, so the monitor gets no
        // stream-end event.
        if (inputStream == null) {
            return null;
        }
        DataInputStream in = null;
        GZIPInputStream gin = null;
        String encoding_header = conn.getContentEncoding();
        // The body is unzipped only when Content-Encoding is exactly "gzip", case-sensitive; any
        // other encoding passes through as raw bytes.
        if ((encoding_header != null) && ("gzip".compareTo(encoding_header) == 0)) {
            gin = new GZIPInputStream(inputStream);
            in = new DataInputStream(gin);
        } else {
            in = new DataInputStream(inputStream);
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        // contentLength is -1 when the server sends no length, and it is passed unchanged to every
        // chunk callback.
        long contentLength = conn.getContentLength();

        // Each read of at most 2048 bytes is appended to the full buffer and also copied into its
        // own array for onDataChunk, with a 1-based index. Example: a 5000-byte body might arrive
        // as 2048, 2048 and 904 bytes with indexes 1 to 3.
        byte[] b = new byte[2048];
        int readNumElements = -1;
        boolean isFirstReadBody = true;
        int index = 0;
        ByteArrayOutputStream subbout = null;
        try {
            while ((readNumElements = in.read(b, 0, b.length)) != -1) {
                subbout = new ByteArrayOutputStream();
                bout.write(b, 0, readNumElements);
                subbout.write(b, 0, readNumElements);

                // onFirstChunk fires once, on the first successful read.
                if (isFirstReadBody) {
                    monitor.onFirstChunk();
                    isFirstReadBody = false;
                }

                index++;
                TBSdkLog.i("ANet.ConnectionHelper", "index:" + index + " ch:" + readNumElements);

                dispatcher.onDataChunk(index, readNumElements, (int) contentLength,
                    subbout.toByteArray());
                subbout.close();
            }

            // The full body is kept only if the loop reaches end of stream. An exception mid-read
            // leaves responseContent null, but chunks already dispatched stay delivered.
            responseContent = bout.toByteArray();
        } catch (Exception e) {
            TBSdkLog.e("TAG", "readResponseContent error", e);
        } finally {
            if (subbout != null) {
                subbout.close();
            }
            in.close();
            if (gin != null) {
                gin.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // Reports the total length, or 0 when reading failed.
        monitor.onStreamEnd((responseContent == null ? 0 : responseContent.length));
        return responseContent;
    }

    /**
     * 打开指定目录下的保存SharedPreferences的SD卡文件
     * 
     * @param dirname
     * @return FileStoreFactory
     */
    private FileStoreFactory openFileStore(String dirname) {
        // The directory is the external storage root, a separator and dirname, created if missing;
        // the factory is both cached in the field and returned.
        File dir = Environment.getExternalStorageDirectory();
        File filesDir = null;
        if (dir != null) {
            filesDir = new File(String.format("%s%s%s", dir.getAbsolutePath(), File.separator,
                dirname));
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
        }
        if (filesDir != null) {
            this.fileStoreFactory = new FileStoreFactory(filesDir.getAbsolutePath());
            return this.fileStoreFactory;
        }
        return null;
    }

    /**
     * 检查SD卡缓存，检查失败时提交缓存中的修改
     * 
     * @return boolean
     */
    private boolean commitFileStore() {
        // Returns fileStore.verify(). When it is false, commit runs to persist staged edits and
        // reopen the stores; without a file store it returns false and does nothing else.
        boolean flag = false;
        if (this.fileStore != null) {
            flag = this.fileStore.verify();
            if (!flag) {
                commit();
            }
        }
        return flag;
    }

    /**
     * 确保编辑器已创建
     */
    private void ensureEditors() {
        // Editors are created once and reused, so edits pile up until commit. The file editor is
        // made only when storage was writable at construction.
        if (this.prefsEditor == null) {
            if (this.prefs != null) {
                this.prefsEditor = this.prefs.edit();
            }
        }
        if (this.storageWritable) {
            if (this.fileEditor == null) {
                if (this.fileStore != null) {
                    this.fileEditor = this.fileStore.edit();
                }
            }
        }
        // Every staging method passes through here, so each one also runs the file store check and
        // may trigger a commit.
        commitFileStore();
    }

    /**
     * 重新加载系统缓存和SDCard缓存
     */
    public void reload() {
        // The preferences are fetched again only if they were set before. The file store is
        // reopened through the construction-time factory when storage is mounted, or mounted
        // read-only with a store already open.
        if (this.prefs != null) {
            if (this.context != null) {
                this.prefs = this.context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
            }
        }
        String state = Environment.getExternalStorageState();
        if (!a_2.a(state)) {
            if (state.equals(Environment.MEDIA_MOUNTED)
                    || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && this.fileStore != null)) {
                try {
                    if (this.fileStoreFactory != null) {
                        this.fileStore = this.fileStoreFactory.getFileStore(this.prefName, 0);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 在缓存中删除一个值
     * 
     * @param key
     */
    public void remove(String key) {
        // Keys for which a_2.a returns true, and the reserved timestamp key "t", are refused, so
        // callers cannot overwrite the commit stamp.
        if (a_2.a(key) || key.equals("t")) {
            return;
        }
        ensureEditors();

        // The removal is staged in each editor that exists and takes effect only on commit.
        if (this.prefsEditor != null) {
            this.prefsEditor.remove(key);
        }
        if (this.fileEditor != null) {
            this.fileEditor.remove(key);
        }
    }

    /**
     * 在缓存中写入一个long类型值
     * 
     * @param key
     * @param value
     */
    public void putLong(String key, long value) {
        // Same key rules as remove; the value is staged, not stored, until commit.
        if (a_2.a(key) || key.equals("t")) {
            return;
        }
        ensureEditors();

        if (this.prefsEditor != null) {
            this.prefsEditor.putLong(key, value);
        }
        if (this.fileEditor != null) {
            this.fileEditor.putLong(key, value);
        }
    }

    /**
     * 在缓存中写入一个String类型值
     * 
     * @param key
     * @param value
     */
    public void putString(String key, String value) {
        // Same key rules as remove; a null value is passed on to both editors as given.
        if (a_2.a(key) || key.equals("t")) {
            return;
        }
        ensureEditors();

        if (this.prefsEditor != null) {
            this.prefsEditor.putString(key, value);
        }
        if (this.fileEditor != null) {
            this.fileEditor.putString(key, value);
        }
    }

    /**
     * 清空缓存中的所有值
     */
    public void clear() {
        ensureEditors();
        // Both copies get the same stamp t, so once committed the next construction sees equal
        // timestamps.
        long t = System.currentTimeMillis();
        if (this.prefsEditor != null) {
            this.prefsEditor.clear();
            this.prefsEditor.putLong("t", t);
        }
        if (this.fileEditor != null) {
            this.fileEditor.clear();
            this.fileEditor.putLong("t", t);
        }
    }

    /**
     * 提交缓存中的修改
     */
    public boolean commit() {
        // Both results start true, so a missing editor counts as success.
        boolean bPrefsResult = true;
        boolean bFileResult = true;
        long t = System.currentTimeMillis();
        if (this.prefsEditor != null) {

            // With syncFromFile off, the commit time goes into "t" so the preferences win the next
            // reconciliation. Example: commit at 1000 leaves prefs t = 1000 while the file keeps
            // its older "t", so the next constructor copies prefs to file.
            if (!this.syncFromFile) {
                if (this.prefs != null) {
                    this.prefsEditor.putLong("t", t);
                }
            }

            bPrefsResult = this.prefsEditor.commit();
        }
        // The preferences are fetched again so reads see the committed data.
        if (this.prefs != null) {
            if (this.context != null) {
                this.prefs = this.context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
            }
        }

        String state = Environment.getExternalStorageState();
        if (!a_2.a(state)) {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // If no file store was open, for example because storage was unavailable at
                // construction, it is opened now and seeded: prefs to file without syncFromFile,
                // file to prefs with it. A new file editor is then kept for later edits.
                if (this.fileStore == null) {
                    FileStoreFactory factory = this.openFileStore(this.storeDir);
                    if (factory != null) {
                        this.fileStore = factory.getFileStore(this.prefName, 0);
                        if (!this.syncFromFile) {
                            copyPrefsToFile(this.prefs, this.fileStore);
                        } else {
                            copyFileToPrefs(this.fileStore, this.prefs);
                        }
                        this.fileEditor = this.fileStore.edit();
                    }
                } else {

                    // Otherwise staged file edits are committed, and a failure makes the overall
                    // result false.
                    if (this.fileEditor != null) {
                        boolean judge = this.fileEditor.commit();
                        if (!judge) {
                            bFileResult = false;
                        }
                    }
                }
            }
            // Reopens the file store as reload does, so later reads see the committed file.
            if (state.equals(Environment.MEDIA_MOUNTED)
                    || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && this.fileStore != null)) {
                try {
                    if (this.fileStoreFactory != null) {
                        this.fileStore = this.fileStoreFactory.getFileStore(this.prefName, 0);
                    }
                } catch (Exception e) {

                }
            }
        }
        // True only if every editor that existed committed successfully.
        return bPrefsResult && bFileResult;
    }

    /**
     * 获得缓存中所有的值
     * 
     * @return Map<String, ?>
     */
    public Map<String, ?> getAll() {
        // The preferences are the preferred source; the file store is read only when there are no
        // preferences, and null is returned when neither exists.
        commitFileStore();
        if (this.prefs != null) {
            return this.prefs.getAll();
        } else if (this.fileStore != null) {
            return this.fileStore.getAll();
        }
        return null;
    }
}
