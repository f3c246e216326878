package mtopsdk.mtop.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.ValidConfigUnit;
import com.yunos.tv.launchercust.standin.GatewayStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import mtopsdk.mtop.cache.config.CacheConfigManager;
import mtopsdk.mtop.global.SwitchConfig;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.PoolDrain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One config-center load carrying both SDK groups reaches both receivers the SDK's init registers. */
@RunWith(RobolectricTestRunner.class)
public class SwitchConfigReceiverTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stop() {
        System.clearProperty("security.appkey");
    }

    @Test
    public void oneLoadOfBothGroupsUpdatesSecurityApiSetAndCacheBlocks() throws Exception {
        GatewayStandIn cdn = new GatewayStandIn(data.getRoot());
        cdn.start();
        File detail = new File(data.getRoot(), "cache/b.json");
        detail.getParentFile().mkdirs();
        Files.write(detail.toPath(), "{\"cacheBlock\":{\"blockName\":\"b\",\"blockSize\":4},\"apiInfo\":{}}"
                .getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("security.appkey", "ak");
        Mtop.instance(null).unInit();
        SwitchConfig.getInstance().getSecurityApiSets().clear();
        SwitchConfig.getInstance().getSecurityApiSets().add("api.old");
        String group = "mtopsdk_android_switch";
        String cache = "mtopsdk_apicache_blockinfo";
        ConfigContainer.getInstance().init("ak", "device", "1.0", app, true, new String[] { group, cache });
        Mtop.instance(app);

        Map<String, ValidConfigUnit> units = new HashMap<String, ValidConfigUnit>();
        units.put("includeApiList", new ValidConfigUnit("includeApiList", "[\"Api.A\",\"Api.B\"]"));
        units.put("excludeApiList", new ValidConfigUnit("excludeApiList", "[\"api.b\",\"API.OLD\"]"));
        Map<String, ValidConfig> load = new HashMap<String, ValidConfig>();
        load.put("ak," + group, new ValidConfig(1L, group, units, null, 1, 0));
        load.put("ak," + cache, new ValidConfig(2L, cache, Collections.singletonMap("b",
                new ValidConfigUnit("b", "{\"v\":1,\"url\":\"" + cdn.url() + "/cache/b.json\"}")), null, 1, 0));
        ConfigContainer.getInstance().setConfigs(load);
        shadowOf(Looper.getMainLooper()).idle();
        PoolDrain.drain();
        cdn.stop();

        assertEquals("[api.a]", new TreeSet<String>(SwitchConfig.getInstance().getSecurityApiSets()).toString());
        assertEquals(4, CacheConfigManager.getInstance().queryApiCacheDetail("b").cacheBlock.blockSize);
    }
}
