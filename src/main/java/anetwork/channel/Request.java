/*
 * The ParcelableRequest constructor reads it getter by getter: it copies headers and params, wraps
 * the body handler in a BodyHandlerStub and the SSL callback in an SslCallbackWrapper, and takes
 * the remaining values as they are.
 */
package anetwork.channel;

import anetwork.channel.aidl.PersistentRetryHandler;
import anetwork.channel.spdy.SslCallbackImpl;

import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;

/**
 * A request as a caller builds it; ParcelableRequest carries it to the network service.
 */
public interface Request {
    URL getURL();

    void setUri(URI uri);

    String getMethod();

    String getCharset();

    List<Header> getHeaders();

    List<QueryParam> getParams();

    IBodyHandler getBodyHandler();

    boolean getFollowRedirects();

    int getRetryTime();

    long getHeartbeat();

    PersistentRetryHandler getRetryPolicy();

    SslCallbackImpl getSslCallback();

    void setSslCallback(SslCallbackImpl callback);
}
