/*
 * Submits requests over SPDY through a small set of SpdyAgent objects, one per protocol major
 * version and SSL mode. The agents sit in a static map guarded by a read-write lock. sendRequest
 * makes sure the host has a persistent session while the app is in the foreground, then calls
 * doSubmit. doSubmit builds the SpdyRequest, reuses an existing session or lets the agent open
 * one, and attaches the session to the AsyncResult. onNetworkTypeChanged updates the shared
 * session kind and pushes it to every cached agent.
 */
package anetwork.channel.spdy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import anetwork.channel.config.HeaderConverter;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.network.NetType;
import anetwork.channel.persistent.PersistentEngine;
import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.RequestPriority;
import org.android.spdy.SpdyAgent;
import org.android.spdy.SpdyDataProvider;
import org.android.spdy.SpdyRequest;
import org.android.spdy.SpdySession;
import org.android.spdy.SpdySessionKind;
import org.android.spdy.SpdyVersion;

public final class SpdyEngine
{
    /**
     * Keyed by the major version followed by the SSL mode as text, e.g. major 3 joined with the
     * mode; a plain HashMap, so every access goes through the locks below.
     */
    private static Map agents = new HashMap();
    /**
     * Used when a new agent is created and pushed again to all existing agents on a network
     * change.
     */
    private static SpdySessionKind sessionKind = SpdySessionKind.NONE_SESSION; // 网络状态；
    private static ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static Lock readLock = rwLock.readLock();
    private static Lock writeLock = rwLock.writeLock();

    public static AsyncResult sendRequest(RequestConfig request, AsyncResult result)
    {
        // The session check runs only in the foreground; in the background the request is
        // submitted without it.
        if (!mtopsdk.xstate.XState.isAppBackground()) {
            //在前台检查session
            if (PersistentEngine.getExistingSession(request.getUrl().getHost()) == null){
                // The return value is not used here.
                PersistentEngine.getSessionForHost(request.getUrl().getHost());
            } else {
                TBSdkLog.i("ANet.AEngine", "main stream has created");
            }
        } else {
            TBSdkLog.i("ANet.AEngine", "app is background");
        }

        return doSubmit(request, result);
    }

    private static SpdyAgent getAgent(RequestConfig request) {
        int major = request.getProtocolVersion().getMajor();
        String key = String.valueOf(major) + request.getSslMode();
        SpdyAgent spdy = null;

        readLock.lock();
        try {
            if (agents.containsKey(key)) spdy = (SpdyAgent)agents.get(key);
        } finally {
            readLock.unlock();
        }

        // Double-checked lookup: after a miss under the read lock, the map is read again under the
        // write lock, because another thread may have added the agent between the two locks.
        if (spdy == null) {
            writeLock.lock();
            spdy = (SpdyAgent)agents.get(key);
            if (spdy == null) {
                try {
                    // Major version 2 selects SPDY2 and any other value selects SPDY3.
                    spdy = SpdyAgent.getInstance(major == 2 ? SpdyVersion.SPDY2 : SpdyVersion.SPDY3, sessionKind);
                    agents.put(key, spdy);
                } catch (Throwable e) {
                    // A failed creation is logged and null is returned; nothing is cached, so the
                    // next call tries again.
                    TBSdkLog.e("ANet.AEngine", "new agent failed", e);
                } finally {
                    writeLock.unlock();
                }
            } else {
                writeLock.unlock();
            }
        }

        return spdy;
    }

    public static void onNetworkTypeChanged(NetType type) {
        // Network types not listed leave the current session kind unchanged.
        switch (type) {
            case NONE: case NO: sessionKind = SpdySessionKind.NONE_SESSION; break;
            case GPRS: case CDMA: case EDGE: sessionKind = SpdySessionKind.TWO_G_SESSION; break;
            case G3: case G4: sessionKind = SpdySessionKind.THREE_G_SESSION; break;
            default: break;
        }

        // The read lock suffices because the map is only iterated; each agent is updated through
        // its own setter.
        readLock.lock();
        try {
            for (Iterator iterator = agents.values().iterator(); iterator.hasNext(); ) {
                SpdyAgent agent = (SpdyAgent)iterator.next();
                agent.setSessionKind(sessionKind);
            }
        } finally {
            readLock.unlock();
        }
    }

    public static AsyncResult doSubmit(RequestConfig request, AsyncResult asyncSpdy)
    {
        SpdyAgent agent = getAgent(request);
        // The URL string falls back to empty when there is no resolved URL.
        String url = request.getResolvedUrl() == null ? "" : request.getResolvedUrl().toString();
        // Any method other than POST, ignoring case, is sent as GET, e.g. "put" becomes "GET".
        String method = "POST".equalsIgnoreCase(request.getMethod()) ? "POST" : "GET";
        SpdyRequest spdyRequest = new SpdyRequest(request.getResolvedUrl(), method, RequestPriority.DEFAULT_PRIORITY, request.getRetryTimeout(), request.getConnectTimeout());

        spdyRequest.addHeaders(HeaderConverter.convert(request.getHeaders()));

        byte[] bytes = request.readBody();
        SpdyDataProvider dataProvider = new SpdyDataProvider(bytes);
        SpdySession session = null;
        try {
            // Taken before the session lookup, so the elapsed time logged at finish includes
            // session setup.
            asyncSpdy.startTime = System.currentTimeMillis();
            session = agent.getSession(spdyRequest);
            asyncSpdy.startWaiting();
            // An existing session is reused; otherwise the agent opens one, with session and SSL
            // callbacks, and returns it.
            if (session != null) {
                session.submitRequest(spdyRequest, dataProvider, url, asyncSpdy);
            } else {
                session = agent.submitRequest(spdyRequest, dataProvider, null, url, asyncSpdy, new SessionCallbackDispatcher(), request.createSslCallback(asyncSpdy));
            }
        } catch (Throwable e) {
            TBSdkLog.e("ANet.AEngine", "SpdyEngine.submitRequest() error ", e);
            mtopsdk.common.utadapter.UTAdapterUtil.commit("Page_Net_Exception", 65114, 221, "", request.getHost(), com.taobao.nbcache.ExceptionUtil.buildMessage("SpdyEngine.submitRequest() error.", e));
        }

        // Attached even when null; the host's persistent session then has its heartbeat restarted
        // if it exists.
        asyncSpdy.setSession(session);
        SpdySession temp = PersistentEngine.getExistingSession(request.getUrl().getHost());
        if(temp != null){
            PersistentEngine.restartHeartBeat(temp);
        }
        if (TBSdkLog.isPrintLog()) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("*********************************").append("\n");
                builder.append("REQUEST_URL:" + url).append("\n");
                builder.append("REQUEST_METHOD:" + method).append("\n");
                builder.append("REQUEST_HEADER:" + HeaderConverter.convert(request.getHeaders())).append("\n");
                // The body is decoded with the platform default charset for logging only; any
                // logging error is swallowed and cannot affect the return value.
                builder.append("REQUEST_BODY:" + (bytes == null ? "" : new String(bytes))).append("\n");
                builder.append("REQUEST_SSLMODE:" + request.getSslMode()).append("\n");
                builder.append("[send socket] FINISH THREAD NAME: " + Thread.currentThread().getName() + " session :" + session).append("\n");
                builder.append("*********************************");
                TBSdkLog.i("ANet.AEngine", builder.toString());
            } catch (Throwable e) {
            }
        }
        return asyncSpdy;
    }
}
