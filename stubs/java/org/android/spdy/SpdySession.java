// Stand-in for outside code that cannot be had (a native SPDY transport no registry serves): only
// the members the program calls, written for this project. It carries each stream over plain HTTP
// (a socket to the host, or to http.proxyHost), one HTTP chunk of the answer as one data frame.
package org.android.spdy;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A session to one host:port. Its connect check and every stream run on worker threads, as the
 * native transport calls back from its own threads. A ping is answered when the address still takes
 * a TCP connection; otherwise the session fails.
 */
public class SpdySession {
    /** The error id of a session whose address takes no connection. */
    public static final int CONNECT_FAILED = -2001;

    private static final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "spdy-stand-in");
        t.setDaemon(true);
        return t;
    });

    final String authority;
    private final SpdyAgent agent;
    private final SpdyRequest first;
    private final SessionCb sessionCb;
    private final Object userData;
    private final Map<Long, Stream> streams = Collections.synchronizedMap(new LinkedHashMap<Long, Stream>());
    private Future<Boolean> connected;
    private long nextStreamId = 1;
    private long nextPingId = 1;
    private volatile boolean closed;

    SpdySession(SpdyAgent agent, SpdyRequest first, SessionCb sessionCb, Object userData) {
        this.agent = agent;
        this.first = first;
        this.authority = first.authority();
        this.sessionCb = sessionCb;
        this.userData = userData;
    }

    public long submitRequest(SpdyRequest request, SpdyDataProvider data, String streamUserData, Spdycb cb) {
        Stream stream;
        synchronized (this) {
            stream = new Stream(nextStreamId, request, data, streamUserData, cb);
            nextStreamId += 2;
            streams.put(stream.id, stream);
            if (connected == null) {
                connected = workers.submit(this::connect);
            }
        }
        workers.execute(stream);
        return stream.id;
    }

    public void streamReset(long streamId, SpdyStatusCode status) {
        Stream stream = streams.get(streamId);
        if (stream != null) {
            stream.reset(status);
        }
    }

    public void submitPing() {
        final long pingId;
        synchronized (this) {
            pingId = nextPingId++;
        }
        workers.execute(() -> {
            if (reachable()) {
                if (sessionCb != null) {
                    sessionCb.spdyPingRecvCallback(this, pingId, userData);
                }
            } else {
                fail();
            }
        });
    }

    public void close() {
        closed = true;
        agent.remove(this);
    }

    public SpdyStreamContext[] getAllStreamCb() {
        synchronized (streams) {
            List<SpdyStreamContext> list = new ArrayList<SpdyStreamContext>();
            for (Stream stream : streams.values()) {
                list.add(new SpdyStreamContext(stream.cb));
            }
            return list.toArray(new SpdyStreamContext[0]);
        }
    }

    private Boolean connect() {
        long start = System.currentTimeMillis();
        if (!reachable()) {
            fail();
            return Boolean.FALSE;
        }
        SuperviseConnectInfo info = new SuperviseConnectInfo();
        info.connectTime = (int) (System.currentTimeMillis() - start);
        if (sessionCb != null) {
            sessionCb.spdySessionConnectCB(this, info);
        }
        return Boolean.TRUE;
    }

    private void fail() {
        agent.remove(this);
        if (sessionCb != null) {
            sessionCb.spdySessionFailedError(this, CONNECT_FAILED, userData);
        }
        closed = true;
    }

    /** Whether the address the session's HTTP goes to (the URL's, or its proxy's) takes a connection. */
    private boolean reachable() {
        try (Socket socket = new Socket()) {
            socket.connect(address(proxy()), first.connectTimeout > 0 ? first.connectTimeout : 10000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The HTTP proxy of the session's URL, or null. */
    private SocketAddress proxy() {
        try {
            for (Proxy proxy : ProxySelector.getDefault().select(first.url.toURI())) {
                if (proxy.type() == Proxy.Type.HTTP) {
                    // the selector leaves the proxy's name unresolved, which a socket cannot connect to
                    InetSocketAddress address = (InetSocketAddress) proxy.address();
                    return new InetSocketAddress(address.getHostString(), address.getPort());
                }
            }
        } catch (Exception e) {
            // no proxy for this URL
        }
        return null;
    }

    /** The address the session's HTTP goes to: the proxy, or else the URL's host and port. */
    private SocketAddress address(SocketAddress proxy) {
        return proxy != null ? proxy : new InetSocketAddress(first.url.getHost(),
                first.url.getPort() == -1 ? first.url.getDefaultPort() : first.url.getPort());
    }

    @Override
    public String toString() {
        return "SpdySession[" + authority + "]";
    }

    /** One stream: an HTTP exchange whose answer goes to the stream's callbacks. */
    private final class Stream implements Runnable {
        final long id;
        final SpdyRequest request;
        final SpdyDataProvider data;
        final Object streamUserData;
        final Spdycb cb;
        private volatile Socket socket;
        private volatile SpdyStatusCode resetStatus;

        Stream(long id, SpdyRequest request, SpdyDataProvider data, Object streamUserData, Spdycb cb) {
            this.id = id;
            this.request = request;
            this.data = data;
            this.streamUserData = streamUserData;
            this.cb = cb;
        }

        void reset(SpdyStatusCode status) {
            resetStatus = status;
            Socket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            SpdyStatusCode status = SpdyStatusCode.SPDY_OK;
            try {
                if (!connected.get() || closed) {
                    return;
                }
                exchange();
            } catch (SocketTimeoutException e) {
                status = SpdyStatusCode.SPDY_STREAM_TIMEOUT;
            } catch (Exception e) {
                status = SpdyStatusCode.SPDY_INTERNAL_ERROR;
            } finally {
                streams.remove(id);
            }
            if (resetStatus != null) {
                status = resetStatus;
            }
            SuperviseData supervise = new SuperviseData();
            supervise.streamTime = System.currentTimeMillis() - start;
            cb.spdyStreamCloseCallback(SpdySession.this, id, status, streamUserData, supervise);
        }

        private void exchange() throws IOException {
            try (Socket s = new Socket()) {
                socket = s;
                SocketAddress proxy = proxy();
                s.connect(address(proxy), request.connectTimeout);
                s.setSoTimeout(request.readTimeout);
                String target = proxy != null ? request.url.toString() : request.url.getFile().isEmpty() ? "/" : request.url.getFile();
                StringBuilder head = new StringBuilder(request.method + " " + target + " HTTP/1.1\r\nHost: "
                        + request.url.getAuthority() + "\r\nConnection: close\r\n");
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    // Colon-prefixed names such as :method and :path, which SPDY/3 sends as stream
                    // headers, are left out here, as the request line and Host carry them.
                    if (!header.getKey().startsWith(":")) {
                        head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
                    }
                }
                byte[] body = data != null && "POST".equals(request.method) ? data.data : null;
                if (body != null) {
                    head.append("Content-Length: ").append(body.length).append("\r\n");
                }
                OutputStream out = s.getOutputStream();
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (body != null) {
                    out.write(body);
                    cb.spdyDataSendCallback(SpdySession.this, true, id, body.length, streamUserData);
                }
                out.flush();
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                String code = in.readLine().split(" ")[1];
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                    headers.computeIfAbsent(line.substring(0, line.indexOf(':')).trim().toLowerCase(),
                            k -> new ArrayList<String>()).add(line.substring(line.indexOf(':') + 1).trim());
                }
                headers.put(":status", new ArrayList<String>(Collections.singletonList(code)));
                cb.spdyOnStreamResponse(SpdySession.this, id, headers, streamUserData);
                boolean chunked = String.valueOf(headers.get("transfer-encoding")).contains("chunked");
                List<String> length = headers.get("content-length");
                byte[] frame = chunked ? chunk(in) : length != null ? in.readNBytes(Integer.parseInt(length.get(0))) : in.readAllBytes();
                int total = 0;
                // each chunk goes on whole as it arrives (an answer without chunks: its body); an empty last frame marks the end
                for (; frame.length > 0; frame = chunked ? chunk(in) : new byte[0]) {
                    cb.spdyDataChunkRecvCB(SpdySession.this, false, id, frame, frame.length, streamUserData);
                    total += frame.length;
                }
                cb.spdyDataChunkRecvCB(SpdySession.this, true, id, new byte[0], 0, streamUserData);
                cb.spdyDataRecvCallback(SpdySession.this, true, id, total, streamUserData);
            } finally {
                socket = null;
            }
        }

        /** The next chunk of a chunked body, empty at its end. */
        private byte[] chunk(DataInputStream in) throws IOException {
            byte[] chunk = new byte[Integer.parseInt(in.readLine().split(";")[0].trim(), 16)];
            in.readFully(chunk);
            in.readLine();
            return chunk;
        }
    }
}
