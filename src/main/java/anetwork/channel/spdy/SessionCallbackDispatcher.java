/*
 * Receives session-level SPDY callbacks, packs each one into a SessionEvent and fans it out to the
 * streams on that session. Ping, connect and failure callbacks build an event tagged with their
 * SpdyCallbackType and hand it to one shared dispatch routine. The dispatch routine asks the
 * session for its stream contexts and calls onResult on every stream callback that is a
 * ResultCallback. A failure event also closes the session before any stream is notified. The close
 * callback forwards nothing.
 */
package anetwork.channel.spdy;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SessionCb;
import org.android.spdy.SpdySession;
import org.android.spdy.SpdyStreamContext;
import org.android.spdy.Spdycb;
import org.android.spdy.SuperviseConnectInfo;

public final class SessionCallbackDispatcher implements SessionCb {
    /**
     * The stream contexts are fetched at dispatch time, so only streams still registered on the
     * session receive the event; a null session or event is logged and dropped.
     */
    private static void dispatchCallBack(SpdySession session, SessionEvent sessionEvent) {
        if (session == null || sessionEvent == null) {
            TBSdkLog.e("ASessionCallbackDispatcher", "[dispatcherCallBack] session is null.");
            return;
        }
        SpdyStreamContext[] cbs = session.getAllStreamCb();
        TBSdkLog.i("ASessionCallbackDispatcher", "[dispatcherCallBack] cb_size=" + (cbs == null ? 0 : cbs.length));
        // Closing happens before the fan-out, and any Throwable from close() is caught, so a
        // failing close never stops the streams from hearing about the failure.
        if (SpdyCallbackType.SPDYSESSIONFAILEDERROR == sessionEvent.eventType) {
            try {
                session.close();
            } catch (Throwable e) {
                TBSdkLog.e("ASessionCallbackDispatcher", "session colse() error", e);
            }
        }
        if (cbs != null) {
            int i = 0;
            while (i < cbs.length) {
                Spdycb cb = cbs[i].callBack;
                // Null callbacks and callbacks of any other Spdycb type are skipped without a log
                // entry.
                if (cb != null && cb instanceof ResultCallback) {
                    ((ResultCallback) cb).onResult(sessionEvent);
                }
                i++;
            }
            return;
        }
        TBSdkLog.i("ASessionCallbackDispatcher", "cbs:" + cbs);
    }

    @Override
    public final void spdyPingRecvCallback(SpdySession session, long pingId, Object userData) {
        TBSdkLog.i("ASessionCallbackDispatcher", "[spdyPingRecvCallback]");
        SessionEvent sessionEvent = new SessionEvent();
        sessionEvent.session = session;
        sessionEvent.pingId = pingId;
        sessionEvent.userData = userData;
        sessionEvent.eventType = SpdyCallbackType.SPDYPINGRECVCALLBACK;
        dispatchCallBack(session, sessionEvent);
    }

    @Override
    public final void spdySessionCloseCallback(SpdySession session, Object userData, SuperviseConnectInfo superviseConnectInfo) {
    }

    @Override
    public final void spdySessionConnectCB(SpdySession session, SuperviseConnectInfo superviseConnectInfo) {
        TBSdkLog.i("ASessionCallbackDispatcher", "[spdySessionConnectCB]");
        SessionEvent sessionEvent = new SessionEvent();
        sessionEvent.session = session;
        sessionEvent.connectInfo = superviseConnectInfo;
        sessionEvent.eventType = SpdyCallbackType.SPDYSESSIONCONNECTCB;
        dispatchCallBack(session, sessionEvent);
    }

    @Override
    public final void spdySessionFailedError(SpdySession session, int errorId, Object userData) {
        TBSdkLog.i("ASessionCallbackDispatcher", "[spdySessionFailedError]");
        SessionEvent sessionEvent = new SessionEvent();
        sessionEvent.session = session;
        sessionEvent.errorCode = errorId;
        sessionEvent.eventType = SpdyCallbackType.SPDYSESSIONFAILEDERROR;
        dispatchCallBack(session, sessionEvent);
    }
}
