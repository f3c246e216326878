// Stand-in for outside code that cannot be had (a native SPDY transport no registry serves): only
// the members the program calls, written for this project. It carries each stream over plain HTTP.
package org.android.spdy;

/** A session's callbacks. */
public interface SessionCb {
    void spdyPingRecvCallback(SpdySession session, long pingId, Object userData);

    void spdySessionCloseCallback(SpdySession session, Object userData, SuperviseConnectInfo info);

    void spdySessionConnectCB(SpdySession session, SuperviseConnectInfo info);

    void spdySessionFailedError(SpdySession session, int errorId, Object userData);
}
