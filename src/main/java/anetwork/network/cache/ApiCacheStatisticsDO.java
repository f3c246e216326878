/*
 * Plain public counters for one day of cache use, which are handed to IUploadStatistics. toString
 * lists every field for logs.
 */
package anetwork.network.cache;

/**
 * The cache counters of one day.
 */
public class ApiCacheStatisticsDO {
    public long requestCount;
    public long hitCount;
    public long networkCount;
    /**
     * The time-cost and size fields are running sums over the day, not averages.
     */
    public long readCacheTotalTimeCost;
    public long writeCacheCount;
    public long writeCacheTotalTimeCost;
    public long writeCacheTotalSize;

    @Override
    public String toString() {
        return "ApiCacheStatisticsDO [requestCount=" + requestCount + ", hitCount=" + hitCount + ", networkCount=" + networkCount
                + ", readCacheTotalTimeCost=" + readCacheTotalTimeCost + ", writeCacheCount=" + writeCacheCount
                + ", writeCacheTotalTimeCost=" + writeCacheTotalTimeCost + ", writeCacheTotalSize=" + writeCacheTotalSize + "]";
    }
}
