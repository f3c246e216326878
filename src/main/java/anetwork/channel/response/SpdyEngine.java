/*
 * Sends requests over SPDY, keeping one SpdyAgent per protocol major version and SSL mode in a
 * shared map. submit makes sure a persistent session exists for the host while the app is in the
 * foreground. submitRequest then builds a SpdyRequest from the RequestConfig, starts the
 * callback's timeout timer, and submits either on an existing session or through the agent, which
 * creates one. Network type changes update a shared session kind, which is applied to every cached
 * agent and to agents created later. A read-write lock from the static block guards the map.
 */
package anetwork.channel.response;

import anetwork.channel.config.HeaderUtils;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.connection.NetworkType;
import anetwork.channel.persistent.PersistentEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.RequestPriority;
import org.android.spdy.SpdyAgent;
import org.android.spdy.SpdyDataProvider;
import org.android.spdy.SpdyRequest;
import org.android.spdy.SpdySession;
import org.android.spdy.SpdySessionKind;
import org.android.spdy.SpdyVersion;

public final class SpdyEngine {

    /**
     * Keys join the major version and the SSL mode into one string; values are SpdyAgent
     * instances.
     */
    private static Map agentCache = new HashMap();
    private static SpdySessionKind sessionKind;
    private static ReadWriteLock rwLock;
    private static Lock readLock;
    private static Lock writeLock;

    public static SpdyFutureResult submit(RequestConfig config, SpdyFutureResult task) {
        // In the background no persistent session is created, but the request is still sent.
        if (mtopsdk.xstate.XState.isAppBackground()) {
            TBSdkLog.i("ANet.AEngine", "app is background");
        } else if (PersistentEngine.getExistingSession(config.getUrl().getHost()) == null) {
            PersistentEngine.getSessionForHost(config.getUrl().getHost());
        } else {
            TBSdkLog.i("ANet.AEngine", "main stream has created");
        }

        return submitRequest(config, task);
    }

    /**
     * Double-checked lookup: a check under the read lock, then a check and create under the write
     * lock, so threads missing the same key create one agent. Any major version other than 2 gets
     * SPDY3. If creation throws, nothing is cached and null is returned, which sends submitRequest
     * into its catch block.
     */
    private static SpdyAgent getAgent(RequestConfig config) {
        int majorVersion = config.getProtocolVersion().getMajor();
        String key = String.valueOf(majorVersion) + config.getSslMode();
        SpdyAgent agent = null;
        readLock.lock();

        try {
            if (agentCache.containsKey(key)) {
                agent = (SpdyAgent) agentCache.get(key);
            }
        } finally {
            readLock.unlock();
        }

        if (agent == null) {
            writeLock.lock();

            try {
                agent = (SpdyAgent) agentCache.get(key);
                if (agent == null) {
                    agent = SpdyAgent.getInstance(majorVersion == 2 ? SpdyVersion.SPDY2 : SpdyVersion.SPDY3, sessionKind);
                    agentCache.put(key, agent);
                }
            } catch (Throwable e) {
                TBSdkLog.e("ANet.AEngine", "new agent failed", e);
            } finally {
                writeLock.unlock();
            }
        }

        return agent;
    }

    public static void onNetworkTypeChanged(NetworkType netType) {
        // Unlisted network types leave sessionKind unchanged, but it is still reapplied to every
        // cached agent.
        switch(netType) {
            case GPRS:
            case CDMA:
            case EDGE:
                sessionKind = SpdySessionKind.TWO_G_SESSION;
                break;
            case NO:
            case NONE:
                sessionKind = SpdySessionKind.NONE_SESSION;
                break;
            case G3:
            case G4:
                sessionKind = SpdySessionKind.THREE_G_SESSION;
        }

        // A read lock is enough because the map is not changed; only each agent's session kind is
        // set.
        readLock.lock();

        try {
            Iterator iterator = agentCache.values().iterator();

            while(iterator.hasNext()) {
                SpdyAgent agent = (SpdyAgent)iterator.next();
                agent.setSessionKind(sessionKind);
            }
        } finally {
            readLock.unlock();
        }

    }

    public static SpdyFutureResult submitRequest(RequestConfig config, SpdyFutureResult task) {


        SpdyAgent agent = getAgent(config);
        byte[] nbody = null;
        // An unresolved URL gives an empty string for the URL argument and the log.
        String urlStr = config.getResolvedUrl() == null ? "" : config.getResolvedUrl().toString();
        // Any method other than POST, case-insensitive, is sent as GET.
        String method = "POST".equalsIgnoreCase(config.getMethod()) ? "POST" : "GET";
        SpdyRequest spdyRequest = new SpdyRequest(config.getResolvedUrl(), method, RequestPriority.DEFAULT_PRIORITY, config.getConnectTimeout(), config.getRetryTimeout());
        spdyRequest.addHeaders(HeaderUtils.toHeaderMap(config.getHeaders()));

        SpdyDataProvider spdyDataProvider = null;
        // The body is read once and used both for the data provider and for the log.
        nbody  = config.readBody();
        spdyDataProvider = new SpdyDataProvider(nbody);
        SpdySession session = null;
        try {
            // startTime is taken before the session lookup, so the connect callback's timing
            // includes it.
            task.startTime = System.currentTimeMillis();
            session = agent.getSession(spdyRequest);
            // The timer starts before submitting, so it also covers session creation; it is
            // skipped if getSession throws.
            task.startTimer();
            if (session != null) {
                session.submitRequest(spdyRequest, spdyDataProvider, urlStr, task);
            } else {
                // With no existing session the agent creates one, wired to a SessionEventCallback
                // and to an SSL callback built for this task.
                session = agent.submitRequest(spdyRequest, spdyDataProvider, null, urlStr, task, new SessionEventCallback(), config.createSslCallback(task));
            }
        } catch (Throwable e) {
            // Submit errors are logged and reported with code 221; the task is still returned,
            // with a null session if none was obtained.
            TBSdkLog.e("ANet.AEngine", "SpdyEngine.submitRequest() error ", e);
            mtopsdk.common.utadapter.UTAdapterUtil.commit("Page_Net_Exception", 65114, 221, "", config.getHost(), com.taobao.nbcache.ExceptionUtil.buildMessage("SpdyEngine.submitRequest() error.", e));
        }

        task.setSession(session);
        // A request to a host with a persistent session restarts that session's heartbeat.
        SpdySession existingSession = PersistentEngine.getExistingSession(config.getUrl().getHost());
        if (existingSession != null) {
            PersistentEngine.restartHeartBeat(existingSession);
        }

        if (TBSdkLog.isPrintLog()) {
            try {
                StringBuilder bufResponse = new StringBuilder();
                bufResponse.append("*********************************").append("\n");
                bufResponse.append("REQUEST_URL:" + urlStr).append("\n");
                bufResponse.append("REQUEST_METHOD:" + method).append("\n");
                bufResponse.append("REQUEST_HEADER:" + HeaderUtils.toHeaderMap(config.getHeaders())).append("\n");
                bufResponse.append("REQUEST_BODY:" + (nbody == null ? "" : new String(nbody))).append("\n");
                bufResponse.append("REQUEST_SSLMODE:" + config.getSslMode()).append("\n");
                bufResponse.append("[send socket] FINISH THREAD NAME: " + Thread.currentThread().getName() + " session :" + session).append("\n");
                TBSdkLog.i("ANet.AEngine", bufResponse.append("*********************************").toString());
            } catch (Throwable e) {
            }
        }

        return task;
    }

    static {
        // The session kind stays NONE_SESSION until the first network type change.
        sessionKind = SpdySessionKind.NONE_SESSION;
        rwLock = new ReentrantReadWriteLock();
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
    }
}
