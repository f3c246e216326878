// Stand-in for outside code that cannot be had (a native SPDY transport no registry serves): only
// the members the program calls, written for this project. It carries each stream over plain HTTP.
package org.android.spdy;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens and keeps the sessions, one per host:port. A new session first checks that its address
 * takes a TCP connection (SessionCb.spdySessionConnectCB, or spdySessionFailedError with
 * {@link SpdySession#CONNECT_FAILED}); each stream is then one HTTP exchange with the stream's URL.
 */
public class SpdyAgent {
    private static final Map<SpdyVersion, SpdyAgent> agents = new EnumMap<SpdyVersion, SpdyAgent>(SpdyVersion.class);
    private final Map<String, SpdySession> sessions = new HashMap<String, SpdySession>();
    private SpdySessionKind sessionKind;

    private SpdyAgent(SpdySessionKind sessionKind) {
        this.sessionKind = sessionKind;
    }

    public static synchronized SpdyAgent getInstance(SpdyVersion version, SpdySessionKind kind) {
        SpdyAgent agent = agents.get(version);
        if (agent == null) {
            agent = new SpdyAgent(kind);
            agents.put(version, agent);
        }
        return agent;
    }

    public void setSessionKind(SpdySessionKind kind) {
        this.sessionKind = kind;
    }

    /** The open session to the request's host:port, or null. */
    public synchronized SpdySession getSession(SpdyRequest request) {
        return sessions.get(request.authority());
    }

    public SpdySession submitRequest(SpdyRequest request, SpdyDataProvider data, Object sessionUserData, String streamUserData,
                                     Spdycb streamCb, SessionCb sessionCb, SslCertcb certCb) {
        SpdySession session;
        synchronized (this) {
            session = sessions.get(request.authority());
            if (session == null) {
                session = new SpdySession(this, request, sessionCb, sessionUserData);
                sessions.put(request.authority(), session);
            }
        }
        session.submitRequest(request, data, streamUserData, streamCb);
        return session;
    }

    synchronized void remove(SpdySession session) {
        if (sessions.get(session.authority) == session) {
            sessions.remove(session.authority);
        }
    }
}
