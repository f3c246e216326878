package mtopsdk.mtop.cache.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.taobao.nbcache.ConfigObject;
import com.taobao.nbcache.CacheStore;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.ValidConfigUnit;
import com.yunos.tv.launchercust.standin.GatewayStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.PoolDrain;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config center's cache-block broadcast: a block's detail fetched from its URL and applied. */
@RunWith(RobolectricTestRunner.class)
public class CacheConfigReceiverTest {
    private static final String GROUP = "mtopsdk_apicache_blockinfo";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private GatewayStandIn cdn;

    @Before
    public void start() throws Exception {
        cdn = new GatewayStandIn(data.getRoot());
        cdn.start();
        System.setProperty("security.appkey", "ak");
        Mtop.instance(null).unInit();
        Application app = RuntimeEnvironment.getApplication();
        ConfigContainer.getInstance().init("ak", "device", "1.0", app, true, new String[] { GROUP });
        Mtop.instance(app);
    }

    @After
    public void stop() {
        cdn.stop();
        System.clearProperty("security.appkey");
    }

    /** Announces block "blk" at version v, its detail at /cache/v&lt;v&gt;.json caching api "Api.V&lt;v&gt;". */
    private void announce(int v) throws Exception {
        announce("blk", v, cdn.url() + "/cache/v" + v + ".json");
    }

    /** Announces the block at version v with the detail URL given. */
    private void announce(String block, int v, String url) throws Exception {
        File detail = new File(data.getRoot(), "cache/v" + v + ".json");
        detail.getParentFile().mkdirs();
        Files.write(detail.toPath(), ("{\"cacheBlock\":{\"blockName\":\"" + block + "\",\"blockSize\":" + v
                + "},\"apiInfo\":{\"Api.V" + v + "1.0\":{}}}").getBytes(StandardCharsets.UTF_8));
        ValidConfigUnit unit = new ValidConfigUnit(block, "{\"v\":" + v + ",\"url\":\"" + url + "\"}");
        ConfigContainer.getInstance().setConfigs(Collections.singletonMap("ak," + GROUP,
                new ValidConfig(1L, GROUP, Collections.singletonMap(block, unit), null, v, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        PoolDrain.drain();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newerBlockConfigIsAppliedOlderSkipped() throws Exception {
        announce(2);
        announce(1);
        announce(3);

        List<String> fetched = new ArrayList<String>();
        for (GatewayStandIn.Received r : cdn.requests()) {
            fetched.add(r.path);
        }
        assertEquals("[/cache/v2.json, /cache/v3.json]", fetched.toString());
        CacheConfigManager manager = CacheConfigManager.getInstance();
        assertEquals(3, manager.getApiCacheBlockConfigByBlockName("blk").v);
        assertEquals("blk", manager.getApiCacheDoByApiInfo("api.v3", "1.0").blockName);
        assertEquals(3, manager.queryApiCacheDetail("blk").cacheBlock.blockSize);
        Field blocks = CacheStore.class.getDeclaredField("configs");
        blocks.setAccessible(true);
        assertEquals(3, ((Map<String, ConfigObject>) blocks.get(null)).get("blk").maxSizeMb);
    }

    /** A detail URL without a scheme is not fetched over plain HTTP (here: through the proxy). */
    @Test
    public void blockUrlWithoutSchemeIsNotFetchedInTheClear() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cdn.port()));
        try {
            announce("plain", 2, "cdn.example/cache/v2.json");
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals("[]", cdn.requests().toString());
    }
}
