/*
 * Implements Request for a plain URL. The method, charset, body handler and retry policy have no
 * setters here and keep their defaults, while retries, heartbeat and the SSL callback can be set.
 * The header and parameter lists are returned as the live, mutable lists, so callers add entries
 * to them directly.
 */
package anetwork.channel.config;

import anetwork.channel.IBodyHandler;
import anetwork.channel.QueryParam;
import anetwork.channel.Request;
import anetwork.channel.aidl.PersistentRetryHandler;
import anetwork.channel.spdy.SslCallbackImpl;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * A GET request to a URL, following redirects; without retries and heartbeat unless set.
 */
public class UrlRequest implements Request {
    private URL url;
    /**
     * There is no setter, so getMethod always returns GET.
     */
    private String method = "GET";
    /**
     * Null unless a subclass or other code assigns it.
     */
    private String charset;
    private List<Header> headers = new ArrayList<Header>();
    private List<QueryParam> params = new ArrayList<QueryParam>();
    private IBodyHandler bodyHandler;
    /**
     * True by default and never changed here, so redirects are followed.
     */
    private boolean followRedirects = true;
    /**
     * Defaults to 0, which means no retries unless setRetryTime is called.
     */
    private int retryTime;
    /**
     * Defaults to 0; the unit and meaning are left to the code that reads getHeartbeat.
     */
    private long heartbeat;
    private PersistentRetryHandler retryPolicy;
    private SslCallbackImpl sslCallback;

    public UrlRequest(URL url) {
        this.url = url;
    }

    @Override
    public URL getURL() {
        return url;
    }

    /** A URI that makes no URL leaves the URL as it was. */
    @Override
    public void setUri(URI uri) {
        try {
            // Replaces the URL only when the conversion succeeds.
            this.url = uri.toURL();
        } catch (MalformedURLException | IllegalArgumentException e) {
            mtopsdk.common.util.TBSdkLog.e("ANet.UrlRequest", "setUri error.", e);
        }
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getCharset() {
        return charset;
    }

    @Override
    public List<Header> getHeaders() {
        return headers;
    }

    @Override
    public List<QueryParam> getParams() {
        return params;
    }

    @Override
    public IBodyHandler getBodyHandler() {
        return bodyHandler;
    }

    @Override
    public boolean getFollowRedirects() {
        return followRedirects;
    }

    @Override
    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    @Override
    public long getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(long heartbeat) {
        this.heartbeat = heartbeat;
    }

    @Override
    public PersistentRetryHandler getRetryPolicy() {
        return retryPolicy;
    }

    @Override
    public SslCallbackImpl getSslCallback() {
        return sslCallback;
    }

    @Override
    public void setSslCallback(SslCallbackImpl sslCallback) {
        this.sslCallback = sslCallback;
    }
}
