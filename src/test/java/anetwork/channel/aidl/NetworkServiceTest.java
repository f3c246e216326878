package anetwork.channel.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import anetwork.channel.FinishListener;
import anetwork.channel.HeaderListener;
import anetwork.channel.MessageData;
import anetwork.channel.ProgressListener;
import anetwork.channel.aidl.proxy.ParcelableNetworkListenerWrapper;
import anetwork.channel.config.UrlRequest;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    private static final String BODY = "hello network";
    private HttpServer server;
    private RemoteNetworkGetter getter;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", exchange -> {
            byte[] body = BODY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Test", "yes");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        NetworkService service = Robolectric.buildService(NetworkService.class).create().get();
        getter = new RemoteNetworkGetterProxy(service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private RemoteNetwork network(int type) throws Exception {
        return new RemoteNetworkProxy(getter.getNetwork(type).asBinder());
    }

    private ParcelableRequest request(String path) throws Exception {
        return new ParcelableRequest(new UrlRequest(new URL("http://127.0.0.1:" + server.getAddress().getPort() + path)));
    }

    /** Keeps what a caller's listener hears. */
    static final class Recorder implements FinishListener, ProgressListener, HeaderListener {
        final CountDownLatch finished = new CountDownLatch(1);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        volatile int headerCode;
        volatile Map<String, List<String>> headers;
        volatile DefaultFinishEvent event;

        @Override
        public void onFinished(DefaultFinishEvent event, Object context) {
            this.event = event;
            finished.countDown();
        }

        @Override
        public void onDataReceived(MessageData data, Object context) {
            body.write(data.getData(), 0, data.getData().length);
        }

        @Override
        public boolean onResponseCode(int code, Map<String, List<String>> headers, Object context) {
            this.headerCode = code;
            this.headers = headers;
            return true;
        }
    }

    @Test
    public void eachNetworkTypeAnswersSyncAndAsync() throws Exception {
        for (int type = 0; type <= 2; type++) {
            NetworkResponse response = network(type).syncSend(request("/data"));
            assertEquals("type " + type, 200, response.getStatusCode());
            assertEquals("type " + type, BODY, new String(response.getBytedata(), StandardCharsets.UTF_8));

            Recorder recorder = new Recorder();
            ParcelableFuture future = network(type).asyncSend(request("/data"), new ParcelableNetworkListenerWrapper(recorder, null, null));
            assertTrue("type " + type, recorder.finished.await(10, TimeUnit.SECONDS));
            assertEquals("type " + type, 200, recorder.event.getHttpCode());
            assertEquals("type " + type, 200, recorder.headerCode);
            assertTrue("type " + type + " " + recorder.headers, headerValue(recorder.headers, "x-test").contains("yes"));
            assertEquals("type " + type, BODY, recorder.body.toString("UTF-8"));
            assertTrue("type " + type, recorder.event.getStatisticData().elapsedTime >= 0);
            assertTrue(future != null);
        }
    }

    static List<String> headerValue(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return List.of();
    }
}
