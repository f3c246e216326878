/*
 * Receives one filled counters object per report; how it is sent depends on the implementation.
 */
package anetwork.network.cache;

/**
 * Sends a day's cache counters away.
 */
public interface IUploadStatistics {
    void uploadStatistics(ApiCacheStatisticsDO apiCacheStatisticsDO);
}
