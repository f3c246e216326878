/*
 * Tests an HTTP DNS service against a local resolver whose answer each test writes into a
 * temporary JSON file. The resolver's address and an app secret are passed through system
 * properties. Before and after every test the package's holders get new objects, so no cache,
 * failure count or network state carries over. One test checks that a resolved host is answered
 * from memory until its TTL passes and is then queried again. The other checks that three failed
 * queries stop further ones until a connectivity broadcast reports a different network.
 */
package com.selrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.yunos.tv.launchercust.standin.ResolverStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsServiceTest {
    private static final String HOST = "api.m.shop.example";
    private File hosts;
    private ResolverStandIn resolver;

    @Before
    public void startResolver() throws Exception {
        hosts = File.createTempFile("hosts", ".json");
        resolver = new ResolverStandIn(hosts);
        resolver.start();
        // The properties are set before fresh() runs, so the objects it creates are built while
        // the properties already name this test's resolver.
        System.setProperty("httpdns.server", resolver.address());
        System.setProperty("security.appsecret", "resolver-test");
        fresh();
    }

    @After
    public void stopResolver() {
        System.clearProperty("httpdns.server");
        System.clearProperty("security.appsecret");
        // Reset again so a service, cache or monitor left by this test is not reused by a later
        // test in the same class loader.
        fresh();
        resolver.stop();
        hosts.delete();
    }

    /** The package's process-wide state as at first use: Robolectric keeps statics across tests. */
    private static void fresh() {
        ConfigHolder.config = new HttpDnsConfig();
        HostCacheHolder.hostCache = new HostCache();
        NetworkMonitorHolder.monitor = new NetworkMonitor();
        ServiceHolder.service = new HttpDnsService();
    }

    @Test
    public void resolvedHostIsServedFromTheCacheUntilItExpires() throws Exception {
        // A ttl of 1 makes the record expire about a second after it is taken, which is short
        // enough for the test to sleep past.
        Files.writeString(hosts.toPath(), "{\"dns\":[{\"host\":\"" + HOST + "\",\"ttl\":1,\"ips\":[{\"ip\":\"192.0.2.10\"}]}]}");
        HttpDnsService service = HttpDnsService.getInstance();
        service.setContext(RuntimeEnvironment.getApplication());
        // Wrapped in an ArrayList so the service gets a mutable list rather than the immutable one
        // List.of returns.
        service.checkHosts(new ArrayList<String>(List.of(HOST)));
        // checkHosts queues the lookup on the query pool, so getOrigin may only read the cache
        // after one task has completed.
        awaitTasks(1);
        DnsRecord record = service.getOrigin(HOST);
        assertEquals("192.0.2.10", record.getIp());
        // No port is served, so 80 is the port the record reports when the answer gives none.
        assertEquals(80, record.getPort());
        // assertSame shows the second read returns the cached object, and a request count of 1
        // shows no second query went out.
        assertSame(record, service.getOrigin(HOST));
        assertEquals(1, resolver.requests());

        // Sleeps until the record's expire time plus a 20 ms margin. max(0, ...) keeps the value
        // non-negative if expiry has already passed, because Thread.sleep rejects negative times.
        Thread.sleep(Math.max(0, record.getExpireTime() - System.currentTimeMillis()) + 20);
        // An expired entry reads as null and starts a new query in the background, which the
        // second completed task and second request confirm.
        assertNull(service.getOrigin(HOST));
        awaitTasks(2);
        assertEquals(2, resolver.requests());
        assertNotNull(service.getOrigin(HOST));
    }

    @Test
    public void threeFailuresStopQueriesUntilTheNetworkChanges() throws Exception {
        Files.writeString(hosts.toPath(), "{\"errno\":1001,\"dns\":[]}");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        HttpDnsService service = HttpDnsService.getInstance();
        service.setContext(app);
        // Four queries are sent and each one is awaited, so they finish in order. Only three reach
        // the resolver: the fourth still completes as a pool task but sends nothing.
        for (int task = 1; task <= 4; task++) {
            service.sendRequest(RequestType.HTTPDNSREQUEST_TIMEOUT);
            awaitTasks(task);
        }
        assertEquals(3, resolver.requests());

        // Changing the active network from Wi-Fi to mobile and broadcasting CONNECTIVITY_ACTION
        // lifts the block. Idling the main looper delivers the broadcast to the receiver.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitTasks(5);
        assertEquals(4, resolver.requests());
    }

    /**
     * Builds a connected NetworkInfo of the given type for the ConnectivityManager shadow to
     * report as the active network.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /** Waits until the service's query thread has finished this many queries. */
    private static void awaitTasks(long count) throws Exception {
        // Reads the service's private dispatcher field, and the private executor inside it, by
        // reflection. Renaming either field breaks both tests.
        Field dispatcher = HttpDnsService.class.getDeclaredField("dispatcher");
        Field executor = RequestExecutor.class.getDeclaredField("executor");
        dispatcher.setAccessible(true);
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(dispatcher.get(HttpDnsService.getInstance()));
        // Polls every 25 ms for at most 400 rounds, about ten seconds, then asserts the exact
        // count, so an unexpected extra task also fails.
        for (int i = 0; i < 400 && pool.getCompletedTaskCount() < count; i++) {
            Thread.sleep(25);
        }
        assertEquals(count, pool.getCompletedTaskCount());
    }
}
