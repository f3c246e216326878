/*
 * Holds one session callback's data; fields that an event type does not set keep their defaults.
 */
package anetwork.channel.spdy;

import org.android.spdy.SpdySession;
import org.android.spdy.SuperviseConnectInfo;

public final class SessionEvent {
    SpdySession session;
    long pingId;
    Object userData;
    SuperviseConnectInfo connectInfo;
    int errorCode;
    SpdyCallbackType eventType;
}
