/*
 * A plain record of one cache access, in which the boolean flags say which of the time and size
 * fields carry meaning.
 */
package anetwork.network.cache;

/**
 * One cache read or write, as ApiCacheStatistics counts it.
 */
public class CacheStat {
    public boolean readCache;
    public boolean hitCache;
    public boolean requireConnection;
    public long readCacheTimeCost;
    public boolean writeCache;
    public long writeCacheSize;
    public long writeCacheTimeCost;
}
