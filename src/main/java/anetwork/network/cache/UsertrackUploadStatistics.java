/*
 * Sends the day's API cache totals to user tracking through UTAdapter.commit, under the label
 * apicache and a fixed event id. It serves as the IUploadStatistics that CacheStoreInitializer
 * hands to ApiCacheStatistics.
 */
package anetwork.network.cache;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.common.util.UTAdapter;

/**
 * ApiCache统计使用usertrack上传服务器
 *
 */
public class UsertrackUploadStatistics implements IUploadStatistics {

    private static final String TAG = "UsertrackUploadStatistics";
    //上传统计使用的EventID
    public static final int CACHE_STATISTICS_EVENT_ID = 64302;

    @Override
    public void uploadStatistics(ApiCacheStatisticsDO apiCacheStatisticsDO) {
        // A null object is ignored. Otherwise the first three totals are sent as plain numbers and
        // the rest as prefixed strings, such as wt=12 for twelve writes.
        if (apiCacheStatisticsDO != null) {
            TBSdkLog.d(TAG, "[uploadStatistics]" + apiCacheStatisticsDO.toString());
            //发送给usertrack的数据格式为：args1=hitCount, args2=requestCount, args3=readTime,
            //                        args4=wt=writeCount, args5=wc=writeTime, args6=ws=writeSize,
            //                        args7=nt=networkCount
            UTAdapter.commit("apicache", CACHE_STATISTICS_EVENT_ID, apiCacheStatisticsDO.hitCount,
                apiCacheStatisticsDO.requestCount, apiCacheStatisticsDO.readCacheTotalTimeCost,
                "wt=" + apiCacheStatisticsDO.writeCacheCount, "wc=" + apiCacheStatisticsDO.writeCacheTotalTimeCost,
                "ws=" + apiCacheStatisticsDO.writeCacheTotalSize, "nt=" + apiCacheStatisticsDO.networkCount);

        }
    }

}
