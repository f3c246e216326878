/*
 * Runs ApiCache against Robolectric storage. One test puts, reads, removes and uninstalls entries
 * in a block; the other seeds the statistics preferences with another day and checks that the
 * day's first write starts the totals at zero. Both call CacheStoreInitializer.checkInit before
 * building a cache.
 */
package anetwork.network.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.Calendar;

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
        // The block must be configured before put accepts entries under its name.
        assertTrue(cache.setBlockConfig(new CacheBlockConfig("block", 1, true, false, true)));
        assertTrue(cache.put("a/b?c", "block", new RpcCache()));
        assertTrue(cache.put("other", "block", new RpcCache()));
        assertNotNull(cache.get("a/b?c", "block"));

        // remove takes the block first, the reverse of put and get; only the named key goes, and
        // "other" stays.
        assertTrue(cache.remove("block", "a/b?c"));
        assertNull(cache.get("a/b?c", "block"));
        assertNotNull(cache.get("other", "block"));
        // Uninstalling drops every remaining entry of the block.
        assertTrue(cache.uninstall("block"));
        assertNull(cache.get("other", "block"));
    }

    /** The first write of a new day uploads the day before and starts each total anew. */
    @Test
    public void firstWriteOfADayStartsTheStatisticsAnew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences stats = app.getSharedPreferences("apicache_statistics", 0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // today % 365 + 1 is always another day: day 100 gives 101, day 365 gives 1, day 366 gives
        // 2. The seeded totals are nonzero so a reset can be seen.
        stats.edit().putInt("STATISTICS_STORE_DATE", today % 365 + 1).putLong("READCACHE_TOTAL_TIMECOST", 40)
                .putLong("WRITECACHE_COUNT", 3).commit();
        // the statistics start as at the app's start, from this application's store
        Field upload = ApiCacheStatistics.class.getDeclaredField("uploadStatistics");
        upload.setAccessible(true);
        // Cleared so the next initialization reads this application's statistics store.
        upload.set(null, null);
        // Without this, checkInit would return early and never set up the statistics again.
        CacheStoreInitializer.isInit = false;
        CacheStoreInitializer.checkInit(app, "apicache-test");
        ApiCache cache = new ApiCache(app, "apicache-test");
        assertTrue(cache.setBlockConfig(new CacheBlockConfig("stats", 1, false, false, true)));
        assertTrue(cache.put("a", "stats", new RpcCache()));

        // The -1 defaults make a missing key fail, so each total must have been written back as 0.
        assertEquals(today, stats.getInt("STATISTICS_STORE_DATE", 0));
        assertEquals(0, stats.getLong("WRITECACHE_COUNT", -1));
        assertEquals(0, stats.getLong("READCACHE_TOTAL_TIMECOST", -1));
    }
}
