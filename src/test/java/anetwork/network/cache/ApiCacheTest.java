package anetwork.network.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiCacheTest {
    @Test
    public void compressedBlockKeepsAndDropsEntries() {
        CacheStoreInitializer.checkInit(RuntimeEnvironment.getApplication(), "apicache-test");
        ApiCache cache = new ApiCache(RuntimeEnvironment.getApplication(), "apicache-test");
        assertTrue(cache.setBlockConfig(new CacheBlockConfig("block", 1, true, false, true)));
        assertTrue(cache.put("a/b?c", "block", new RpcCache()));
        assertTrue(cache.put("other", "block", new RpcCache()));
        assertNotNull(cache.get("a/b?c", "block"));

        assertTrue(cache.remove("block", "a/b?c"));
        assertNull(cache.get("a/b?c", "block"));
        assertNotNull(cache.get("other", "block"));
        assertTrue(cache.uninstall("block"));
        assertNull(cache.get("other", "block"));
    }
}
