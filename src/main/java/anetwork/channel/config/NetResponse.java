/*
 * A plain holder of what one exchange gave. The three flags steer DefaultNetwork's loop: redirect
 * sends again (up to a limit), needRetry sends again and raises the retry count, and timeout sends
 * again only while retries are left.
 */
package anetwork.channel.config;

import java.util.List;
import java.util.Map;

/**
 * What one HTTP exchange of ConnectionHelper gave: status code, headers, body, and whether it
 * timed out, redirected (the request's URL then points at the new place) or is to be sent again.
 */
public final class NetResponse {
    private int statusCode;
    private Map<String, List<String>> headers;
    private byte[] data;
    /**
     * Set when the exchange timed out; whether the request is sent again is decided by the caller
     * against the retry budget.
     */
    private boolean timeout;
    private boolean redirect;
    /**
     * Unlike timeout, this asks for another send with no check of the remaining retries in the
     * loop.
     */
    private boolean needRetry;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    public void setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
    }
}
