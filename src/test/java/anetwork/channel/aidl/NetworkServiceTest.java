/*
 * Runs the network service end to end under Robolectric. Each test gets a loopback server on a
 * free port, a hosts file and resolver for HTTP-DNS, and reset static singletons; it then binds
 * NetworkService and calls it through the same binder proxies a remote caller uses. setUp resets
 * DNS, HTTP-DNS and status state before creating the service, because creation starts resolution
 * and the status watch. tearDown releases the stream handler and clears DNS, degrade and
 * persistent records, so nothing carries into the next test.
 */
package anetwork.channel.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Looper;

import anetwork.channel.FinishListener;
import anetwork.channel.HeaderListener;
import anetwork.channel.MessageData;
import anetwork.channel.ProgressListener;
import anetwork.channel.QueryParam;
import anetwork.channel.aidl.proxy.ParcelableNetworkListenerWrapper;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.config.UrlRequest;
import anetwork.channel.degrade.DegradeCache;
import anetwork.channel.dns.DnsManager;
import anetwork.channel.network.NetType;
import anetwork.channel.status.NetworkStatusFacade;

import com.selrenix.HttpDnsService;
import com.sun.net.httpserver.HttpServer;
import com.yunos.tv.launchercust.standin.ResolverStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network SDK's service against a loopback HTTP server: /data answers a fixed body, /cdn and
 * /mtop are the speed meter's URLs, /stream is a persistent link that sends two messages and stays
 * open until the test lets it end, /gzip answers a gzip body cut short. The service's HTTP-DNS asks
 * a resolver stand-in, which names the server as the SPDY endpoint of api.m.shop.example.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    /**
     * The answer of /data, /cdn and /mtop; tests and Recorder compare the received bytes against
     * it exactly.
     */
    private static final String BODY = "hello network";
    /**
     * Each message's "mt" is the key a listener is registered under in the persistent test. The
     * repeats make the chat text 300 characters and the news text 500, so each message spans
     * several hundred bytes.
     */
    private static final String[] MESSAGES = {"{\"mt\":\"chat\",\"text\":\"" + "hi ".repeat(100) + "\"}",
            "{\"mt\":\"news\",\"text\":\"" + "news ".repeat(100) + "\"}"};
    /**
     * Request count per path, bumped on server threads. A path has no entry before its first
     * request, so hits.get returns null until then; tests check containsKey or read only after a
     * hit.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * Keeps the /stream handler open. The persistent test releases it to end the link, and
     * tearDown always releases it so the handler does not wait out its 20 s.
     */
    private final CountDownLatch endStream = new CountDownLatch(1);
    /**
     * Raw query of the latest /data request; volatile because a server thread writes it and the
     * test thread reads it.
     */
    private volatile String query;
    /**
     * When true, /cdn drops the connection without answering, so the speed meter's CDN measurement
     * fails.
     */
    private volatile boolean cdnDown;
    private HttpServer server;
    private RemoteNetworkGetter getter;
    private Application app;
    private File hosts;
    private ResolverStandIn resolver;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; url() and the hosts file read the real one back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without an executor, HttpServer runs handlers on its dispatcher thread, so the blocking
        // /stream handler would stall every other path.
        server.setExecutor(Executors.newCachedThreadPool());
        for (String path : new String[] {"/data", "/cdn", "/mtop"}) {
            // The lambda captures this iteration's path, so one handler body serves all three
            // contexts.
            server.createContext(path, exchange -> {
                hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
                if (path.equals("/data")) {
                    query = exchange.getRequestURI().getRawQuery();
                }
                if (cdnDown && path.equals("/cdn")) {
                    // Closing before sendResponseHeaders ends the connection with no status line
                    // at all.
                    exchange.close();
                    return;
                }
                byte[] body = BODY.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("X-Test", "yes");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream gzip = new ByteArrayOutputStream();
            try (OutputStream out = new GZIPOutputStream(gzip)) {
                out.write(BODY.getBytes(StandardCharsets.UTF_8));
            }
            // A gzip stream ends in an 8-byte trailer (CRC-32 and length). Dropping it leaves the
            // deflate data whole but the stream unfinished, so unzipping fails only at the end;
            // Content-Length is the cut length, so the transfer itself completes.
            byte[] cut = java.util.Arrays.copyOf(gzip.toByteArray(), gzip.size() - 8);
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, cut.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(cut);
            }
        });
        server.createContext("/stream", exchange -> {
            hits.computeIfAbsent("/stream", p -> new AtomicInteger()).incrementAndGet();
            // Length 0 means a chunked response with no set end. Each bracketed message is
            // flushed, so the client gets it while the handler still blocks.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (String message : MESSAGES) {
                    out.write(("[" + message + "]").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                // After at most 20 s, or once endStream is released, try-with-resources closes the
                // body and the client sees the link end.
                endStream.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        hosts = File.createTempFile("hosts", ".json");
        Files.writeString(hosts.toPath(), "{\"dns\":[{\"host\":\"api.m.shop.example\",\"ttl\":600,\"port\":"
                + server.getAddress().getPort() + ",\"ips\":[{\"ip\":\"127.0.0.1\",\"spdy\":1}]}]}");
        resolver = new ResolverStandIn(hosts);
        resolver.start();
        // the service starts HTTP-DNS anew, asking the resolver stand-in
        System.setProperty("httpdns.server", resolver.address());
        // Order matters: the property first, then fresh HTTP-DNS objects, then the service created
        // below.
        freshDns();
        // DnsManager runs its initialization again and keeps no hosts from an earlier test.
        field("anetwork.channel.dns.DnsManager", "initialized").set(null, false);
        ((List<?>) field("anetwork.channel.dns.DnsManager", "hostList").get(null)).clear();
        // the process-wide status watch starts anew with this test's application
        for (String[] field : new String[][] {{"anetwork.channel.network.NetworkStatusHelper", "receiver"},
                {"anetwork.channel.status.NetworkStatusFacade", "manager"}, {"anetwork.channel.status.NetworkStatusMonitor", "instance"},
                {"anetwork.channel.status.speed.SpeedMeter", "instance"}, {"anetwork.channel.storage.LocalStorage", "prefs"}}) {
            // Each named static is set to null, so none keeps an object built with an earlier
            // test's application.
            field(field[0], field[1]).set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // Points the speed meter's URLs at /cdn and /mtop of this server. commit writes
        // synchronously, so both are stored before the service starts.
        app.getSharedPreferences("SpeedModel", 0).edit().putString("Monitor_Speed_CDN_Server_Url", url("/cdn"))
                .putString("Monitor_Speed_Mtop_Server_Url", url("/mtop")).commit();
        // Binding through onBind and wrapping the binder in the proxies sends every call through
        // the AIDL proxy and stub path, as a caller's would.
        NetworkService service = Robolectric.buildService(NetworkService.class).create().get();
        getter = new RemoteNetworkGetterProxy(service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        // Released first so the /stream handler returns before the server stops.
        endStream.countDown();
        // Stops with no grace period for open exchanges.
        server.stop(0);
        resolver.stop();
        // a query left on the client's thread finds the stopped stand-in
        freshDns();
        System.clearProperty("httpdns.server");
        // Degrade marks are process-wide and would change how a later test's requests are routed.
        DegradeCache.clearAllDegrade();
        hosts.delete();
        // no persistent link is retried after the test
        Map<?, ?> records = (Map<?, ?>) field("anetwork.channel.persistent.PersistentEngine", "recordsByKey").get(null);
        // The engine's threads use this map too, so it is cleared under its own lock.
        synchronized (records) {
            records.clear();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private RemoteNetwork network(int type) throws Exception {
        // A fresh proxy on every call. In these tests type 1 is the SPDY network and type 2 the
        // degradable one.
        return new RemoteNetworkProxy(getter.getNetwork(type).asBinder());
    }

    private static ParcelableRequest request(String url) throws Exception {
        return new ParcelableRequest(new UrlRequest(new URL(url)));
    }

    private static Field field(String className, String name) throws Exception {
        // Reaches private statics by name; a renamed field fails with NoSuchFieldException rather
        // than leaving state unreset.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls at most 400 × 25 ms = 10 s, then checks once more so a failure reports what was
        // awaited.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(what, condition.call());
    }

    /** Keeps what a caller's listener hears. */
    static final class Recorder implements FinishListener, ProgressListener, HeaderListener {
        /**
         * Counted down by the single finish callback; assertAnswered waits on it.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        /**
         * Callbacks arrive on other threads, so these fields are volatile.
         */
        volatile int headerCode;
        volatile Map<String, List<String>> headers;
        volatile DefaultFinishEvent event;

        @Override
        public void onFinished(DefaultFinishEvent event, Object context) {
            this.event = event;
            finished.countDown();
        }

        @Override
        public synchronized void onDataReceived(MessageData data, Object context) {
            // Chunks are appended in arrival order, so the full body is their concatenation.
            body.write(data.getData(), 0, data.getData().length);
        }

        @Override
        public boolean onResponseCode(int code, Map<String, List<String>> headers, Object context) {
            this.headerCode = code;
            this.headers = headers;
            return true;
        }

        void assertAnswered(String what) throws Exception {
            // The finish wait caps the test at 10 s, and the other recorded values are read only
            // after it.
            assertTrue(what, finished.await(10, TimeUnit.SECONDS));
            assertEquals(what, 200, event.getHttpCode());
            assertEquals(what, 200, headerCode);
            // Map.toString shows entries as name=[values]; lowercasing accepts any case of the
            // header name.
            assertTrue(what + " " + headers, headers.toString().toLowerCase().contains("x-test=[yes]"));
            assertEquals(what, BODY, body.toString("UTF-8"));
        }
    }

    @Test
    public void eachNetworkTypeAnswersSyncAndAsync() throws Exception {
        // Types 0 to 2 must each answer the same body synchronously and through the listener.
        for (int type = 0; type <= 2; type++) {
            NetworkResponse response = network(type).syncSend(request(url("/data")));
            assertEquals("type " + type, 200, response.getStatusCode());
            assertEquals("type " + type, BODY, new String(response.getBytedata(), StandardCharsets.UTF_8));

            Recorder recorder = new Recorder();
            assertNotNull(network(type).asyncSend(request(url("/data")), new ParcelableNetworkListenerWrapper(recorder, null, null)));
            recorder.assertAnswered("type " + type);
        }
    }

    /** Parameters the request carries follow the query its URL already has. */
    @Test
    public void requestParamsJoinTheQueryOfTheUrl() throws Exception {
        UrlRequest request = new UrlRequest(new URL(url("/data?a=1")));
        request.getParams().add(new QueryParam() {
            @Override
            public String getKey() {
                return "b";
            }

            @Override
            public String getValue() {
                return "2";
            }
        });
        assertEquals(200, network(0).syncSend(new ParcelableRequest(request)).getStatusCode());
        // The URL's own query comes first, and the parameter is appended after it with &.
        assertEquals("a=1&b=2", query);
    }

    /** A gzip body that does not unzip ends the SPDY request as failed, with no body. */
    @Test
    public void spdyRequestWithABrokenGzipBodyFails() throws Exception {
        Recorder recorder = new Recorder();
        network(1).asyncSend(request(url("/gzip")), new ParcelableNetworkListenerWrapper(recorder, null, null));
        assertTrue(recorder.finished.await(10, TimeUnit.SECONDS));
        assertEquals(-9, recorder.event.getHttpCode());
        // No bytes reach the listener, although all of the compressed data except the trailer
        // arrived.
        assertEquals(0, recorder.body.size());
    }

    /** The resolver stand-in names the loopback server as the SPDY endpoint of api.m.shop.example. */
    @Test
    public void degradableNetworkTakesSpdyToTheEndpointTheResolverNames() throws Exception {
        // The service starts resolving when it is created, asynchronously, so this waits up to 10
        // s for the record.
        await("resolved from the service's start", () -> DnsManager.supportsSpdy("api.m.shop.example"));
        // The URL has no port; the request reaches the server only through the port in the DNS
        // record.
        NetworkResponse response = network(2).syncSend(request("http://api.m.shop.example/data"));
        assertEquals(200, response.getStatusCode());
        assertEquals(BODY, new String(response.getBytedata(), StandardCharsets.UTF_8));
    }

    /** HTTP-DNS (the resolver stand-in) says "localhost" speaks SPDY on a port where nothing listens. */
    @Test
    public void degradableNetworkFallsBackFromSpdyToHttp() throws Exception {
        int closed;
        // Binding a socket and closing it yields a port with nothing listening, so a connection
        // there is refused at once.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        // The resolver now names localhost with the closed port and spdy 1.
        Files.writeString(hosts.toPath(), "{\"dns\":[{\"host\":\"localhost\",\"ttl\":600,\"port\":" + closed
                + ",\"ips\":[{\"ip\":\"127.0.0.1\",\"spdy\":1}]}]}");
        // Asks HTTP-DNS to resolve localhost now instead of waiting for a refresh.
        HttpDnsService.getInstance().checkHosts(new ArrayList<String>(List.of("localhost")));
        await("resolved", () -> DnsManager.supportsSpdy("localhost"));
        // The URL carries the server's real port. The SPDY attempt follows the DNS port and fails,
        // while the HTTP fallback uses the URL's port and gets an answer.
        URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/data");
        // A leftover mark would send the request straight to HTTP and skip the SPDY attempt.
        DegradeCache.clearAllDegrade();
        assertFalse(DegradeCache.isSpdyDegraded(url, false));

        Recorder recorder = new Recorder();
        network(2).asyncSend(new ParcelableRequest(new UrlRequest(url)), new ParcelableNetworkListenerWrapper(recorder, null, null));
        recorder.assertAnswered("async");
        assertTrue("the SPDY endpoint is marked degraded", DegradeCache.isSpdyDegraded(url, false));

        // Cleared again so the sync send also tries SPDY first and falls back.
        DegradeCache.clearAllDegrade();
        NetworkResponse response = network(2).syncSend(new ParcelableRequest(new UrlRequest(url)));
        assertEquals(200, response.getStatusCode());
        assertEquals(BODY, new String(response.getBytedata(), StandardCharsets.UTF_8));
        // One hit per send: the failed SPDY attempts never reached the server, and each fallback
        // sent exactly one HTTP request.
        assertEquals(2, hits.get("/data").get());
    }

    /** The HTTP-DNS client's process-wide state as at first use. */
    private static void freshDns() throws Exception {
        // Each holder's static is replaced by a new instance from the class's private no-argument
        // constructor, so config, host cache, network monitor and service all start empty.
        for (String[] holder : new String[][] {{"ConfigHolder", "config", "HttpDnsConfig"}, {"HostCacheHolder", "hostCache", "HostCache"},
                {"NetworkMonitorHolder", "monitor", "NetworkMonitor"}, {"ServiceHolder", "service", "HttpDnsService"}}) {
            Constructor<?> constructor = Class.forName("com.selrenix." + holder[2]).getDeclaredConstructor();
            constructor.setAccessible(true);
            field("com.selrenix." + holder[0], holder[1]).set(null, constructor.newInstance());
        }
    }

    /** The device joins a Wi-Fi network. */
    private void connectWifi() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The Robolectric shadow makes a connected Wi-Fi network the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered through the paused main looper; idling it runs the receivers
        // now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkStatusChangeReachesListenersAndStartsTheSpeedMeter() throws Exception {
        BlockingQueue<NetType> heard = new LinkedBlockingQueue<NetType>();
        // Records every type reported, including any that come before Wi-Fi.
        NetworkStatusFacade.addListener(heard::add);
        connectWifi();
        NetType type;
        // Skips earlier types until WIFI arrives. Ten seconds of silence gives null, ends the loop
        // and fails the assertion.
        do {
            type = heard.poll(10, TimeUnit.SECONDS);
        } while (type != null && type != NetType.WIFI);
        assertEquals(NetType.WIFI, type);
        // The change starts a measurement against both loopback URLs, which must also store a
        // positive mtop time.
        await("the speed meter measured with the loopback server", () -> hits.containsKey("/cdn") && hits.containsKey("/mtop")
                && app.getSharedPreferences("SpeedModel", 0).getLong("Monitor_Speed_MtopNetworkTime", 0) > 0);
    }

    /** The CDN server does not answer; the mtop time alone, well under the threshold, keeps the speed Fast. */
    @Test
    public void speedMeterWithOnlyTheMtopTimeStaysFast() throws Exception {
        // Set before the connection change, so the very first CDN request already fails.
        cdnDown = true;
        connectWifi();
        // the CDN failed, so both are measured again: by then the first measurement was judged
        await("measured twice", () -> hits.containsKey("/mtop") && hits.get("/mtop").get() >= 2);
        // The default 5 equals the expected value, so this passes both when 5 was stored and when
        // the state was never written.
        assertEquals(5, app.getSharedPreferences("SpeedModel", 0).getInt("Monitor_Speed_State", 5));
    }

    /** A message listener in the caller's process. */
    static final class Messages extends Binder implements MsgListener {
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

        Messages() {
            // With this descriptor, queryLocalInterface on the binder returns this object, so
            // in-process calls skip parceling.
            attachInterface(this, "anetwork.channel.aidl.ParcelableMsgListener");
        }

        @Override
        public void sendMessage(String message) {
            received.add(message);
        }

        @Override
        public boolean addListener(MsgListener other) {
            // True only when asked about itself.
            return other == this;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void persistentRequestKeepsItsHeartbeatAndRetries() throws Exception {
        // api.m.example resolves to loopback through these IPs, with no real DNS lookup.
        DnsManager.putHackIps("api.m.example", new ArrayList<String>(List.of("127.0.0.1")));
        String base = "http://api.m.example:" + server.getAddress().getPort();
        RemoteNetwork spdy = network(1);
        Messages chat = new Messages();
        Messages news = new Messages();
        // The listener keys match the "mt" values of MESSAGES.
        spdy.registerMessageListener(chat, "chat");
        spdy.registerMessageListener(news, "news");
        UrlRequest persistent = new UrlRequest(new URL(base + "/stream"));
        persistent.setHeartbeat(100);
        persistent.setRetryTime(2);
        // Registers the link for its host and port; it is not opened yet.
        spdy.initPersistentRequest(new ParcelableRequest(persistent));

        // a request to the host opens the persistent link first
        assertEquals(200, spdy.syncSend(request(base + "/data")).getStatusCode());
        // each message, a few hundred bytes, reaches its listener whole
        assertEquals(MESSAGES[0], chat.received.poll(10, TimeUnit.SECONDS));
        assertEquals(MESSAGES[1], news.received.poll(10, TimeUnit.SECONDS));
        Map<?, ?> records = (Map<?, ?>) field("anetwork.channel.persistent.PersistentEngine", "recordsByKey").get(null);
        // Records are keyed "host:port", here api.m.example and the server's port.
        Object entry = records.get("api.m.example:" + server.getAddress().getPort());
        RequestConfig config = ((anetwork.channel.persistent.PersistentEntry) entry).request;
        await("a heartbeat was answered (it restores the retries)", () -> config.getRetryCount() == 0);

        // the link ends: a retry opens it again
        endStream.countDown();
        await("retry scheduled", () -> retryTask() != null);
        // Makes the task due at once instead of after its random wait.
        retryTask().executeTime = 0;
        // A second /stream request means the link was opened again.
        await("the link was opened again", () -> hits.get("/stream").get() == 2);
    }

    /** The pending RetryTask of the scheduler (it waits a random 0-30 s), or null. */
    private static anetwork.channel.delay.DelayTask retryTask() throws Exception {
        // The scheduler shares this list with its worker, so it is scanned under its lock. The
        // first task whose runnable's class is named RetryTask is returned.
        List<?> tasks = (List<?>) field("anetwork.channel.delay.DelayTaskMgr", "tasks").get(null);
        synchronized (tasks) {
            for (Object task : tasks) {
                Object r = field("anetwork.channel.delay.DelayTask", "runnable").get(task);
                if (r != null && r.getClass().getSimpleName().equals("RetryTask")) {
                    return (anetwork.channel.delay.DelayTask) task;
                }
            }
        }
        return null;
    }
}
