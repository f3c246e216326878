// Stand-in for outside code that cannot be had (a native SPDY transport no registry serves): only
// the members the program calls, written for this project. It carries each stream over plain HTTP.
package org.android.spdy;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/** A stream's request: URL, method, timeouts (ms) and headers. */
public class SpdyRequest {
    final URL url;
    final String method;
    final int readTimeout;
    final int connectTimeout;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * The priority is dropped, unlike SPDY, which sends each stream's priority in its SYN_STREAM
     * frame.
     */
    public SpdyRequest(URL url, String method, RequestPriority priority, int readTimeout, int connectTimeout) {
        this.url = url;
        this.method = method;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    /** host:port of the URL, the key of its session. */
    String authority() {
        return url.getHost() + ":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
    }
}
