/*
 * Keeps running daily totals for API cache reads and writes in one ApiCacheStatisticsDO, restored
 * from and saved to a private SharedPreferences file. init must run with a context and an uploader
 * before tracking does anything, because the track methods return while the totals object is null.
 * Each tracked read or write first checks whether the day of the year has changed. If it has, the
 * current totals go to the uploader, are reset and are saved. Totals are also saved whenever the
 * combined read and write count is a multiple of a threshold that a switch config can change.
 */
package anetwork.network.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.SwitchConfigUtil;
import mtopsdk.common.util.TBSdkLog;

/**
 * ApiCache统计类。<br>
 * 对外提供相关静态方法与接口
 *
 */
public class ApiCacheStatistics {

    private static final String TAG = "ApiCacheStatistics";

    /**
     * Set once in init, and the same editor is reused for every save.
     */
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor mEditor;
    /**
     * 指定mSharedPreferences持久化缓存ApiCacheStatisticsDO阈值
     */
    private static int PERSIST_CACHE_THRESHOLD = 20;
    /**
     * ApiCacheStatisticsDO的存储日期
     */
    private static int statisticsStoreDate;
    /**
     * Null until init restores it; while it is null, the track methods return without counting.
     */
    private static ApiCacheStatisticsDO apiCacheStatisticsDO;
    /**
     * Receives the totals when the day changes, and its being non-null also marks init as done.
     */
    private static IUploadStatistics uploadStatistics;

    public synchronized static void init(Context context, IUploadStatistics uploadStat){
        if(context == null || uploadStat == null){
            TBSdkLog.e(TAG, "[init] parameters in init(Context context,IUploadStatistics uploadStatistics) are invalid ");
            return;
        }

        // Only the first init that gets this far configures the class; later calls, even with
        // another uploader, are ignored.
        if (null != ApiCacheStatistics.uploadStatistics) {
            return;
        }
        ApiCacheStatistics.uploadStatistics = uploadStat;
        mSharedPreferences = context.getSharedPreferences("apicache_statistics", Context.MODE_PRIVATE);
        if(null == mSharedPreferences){
            TBSdkLog.e(TAG, "[init]mSharedPreferences is null");
            return;
        }
        // The saved totals are restored before the threshold switch is read, so counting resumes
        // from the persisted values.
        mEditor = mSharedPreferences.edit();
        // 恢复ApiCacheStatisticsDO
        recoveryApiCacheStatisticsFromPersistStore(mSharedPreferences);
        // 初始化从switch配置文件获取 PERSIST_CACHE_THRESHOLD
        initPersistCacheThreshold();
        TBSdkLog.d(TAG, "ApiCacheStatistics init succeed");
    }

    /**
     * 从switch配置文件获取 PERSIST_CACHE_THRESHOLD
     */
    private static void initPersistCacheThreshold() {
        // A missing or blank switch keeps the current threshold, which starts at 20. A value that
        // cannot be parsed is logged and also leaves the threshold unchanged.
        String persistCacheThreshold = SwitchConfigUtil.getSwitchConfig("mtopsdk_android_switch", "persistCacheThreshold", null);
        if (StringUtils.isBlank(persistCacheThreshold)) {
            return;
        }
        try {
            PERSIST_CACHE_THRESHOLD = Integer.parseInt(persistCacheThreshold);
            TBSdkLog.d(TAG, "init persistCacheThreshold switch succeed,presistCacheThreshold=" + PERSIST_CACHE_THRESHOLD);
        } catch (Exception e) {
            TBSdkLog.e(TAG, "parse persistCacheThreshold switch value error,persistCacheThreshold=" + persistCacheThreshold, e);
        }
    }
    

    /**
     * @Description 持久化ApiCacheStatisticsDO
     */
    private synchronized static void persistStoreApiCacheStatistics(SharedPreferences.Editor editor) {
        // Nothing is saved without an editor and totals. Otherwise the store date and all seven
        // totals are written in one synchronous commit.
        if (null == editor) {
            return;
        } else if (null == apiCacheStatisticsDO) {
            TBSdkLog.e(TAG, "");
            return;
        } else {
            mEditor.putInt("STATISTICS_STORE_DATE", statisticsStoreDate);
            mEditor.putLong("REQUEST_COUNT", apiCacheStatisticsDO.requestCount);// 访问API Cache的次数
            mEditor.putLong("HIT_COUNT", apiCacheStatisticsDO.hitCount);// 命中API Cache的次数
            mEditor.putLong("NETWORK_COUNT", apiCacheStatisticsDO.networkCount);// 需要发起网络交互的次数
            mEditor.putLong("READCACHE_TOTAL_TIMECOST", apiCacheStatisticsDO.readCacheTotalTimeCost);// 读ApiCache总共时间(ms)
            mEditor.putLong("WRITECACHE_COUNT", apiCacheStatisticsDO.writeCacheCount);// 写ApiCache次数
            mEditor.putLong("WRIETCACHE_TOTAL_TIMECOST", apiCacheStatisticsDO.writeCacheTotalTimeCost);// 写ApiCache总共时间(ms)
            mEditor.putLong("WRITECACHE_TOTAL_SIZE", apiCacheStatisticsDO.writeCacheTotalSize);// 写ApiCache总大小(bytes)
            mEditor.commit();
        }
    }

    /**
     * @Description 从持久层恢复ApiCacheStatisticsDO
     */
    private static void recoveryApiCacheStatisticsFromPersistStore(SharedPreferences mSharedPreferences) {
        if (mSharedPreferences != null) {
            // With no saved date, today's day of the year is used, so a first run starts counting
            // on the current day instead of triggering an upload.
            statisticsStoreDate = mSharedPreferences.getInt("STATISTICS_STORE_DATE", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            if (apiCacheStatisticsDO == null) {
                apiCacheStatisticsDO = new ApiCacheStatisticsDO();
            }
            // Missing keys default to 0, so an empty preferences file yields zero totals.
            apiCacheStatisticsDO.requestCount = mSharedPreferences.getLong("REQUEST_COUNT", 0);
            apiCacheStatisticsDO.hitCount = mSharedPreferences.getLong("HIT_COUNT", 0);
            apiCacheStatisticsDO.networkCount = mSharedPreferences.getLong("NETWORK_COUNT", 0);
            apiCacheStatisticsDO.readCacheTotalTimeCost = mSharedPreferences.getLong("READCACHE_TOTAL_TIMECOST", 0);
            apiCacheStatisticsDO.writeCacheCount = mSharedPreferences.getLong("WRITECACHE_COUNT", 0);
            apiCacheStatisticsDO.writeCacheTotalTimeCost = mSharedPreferences.getLong("WRIETCACHE_TOTAL_TIMECOST", 0);
            apiCacheStatisticsDO.writeCacheTotalSize = mSharedPreferences.getLong("WRITECACHE_TOTAL_SIZE", 0);
        }
    }

    /**
     * @Description 重置统计数
     */
    private static void resetCount() {
        if (apiCacheStatisticsDO == null) {
            apiCacheStatisticsDO = new ApiCacheStatisticsDO();
        }
        apiCacheStatisticsDO.requestCount = 0;
        apiCacheStatisticsDO.hitCount = 0;
        apiCacheStatisticsDO.networkCount = 0;
        apiCacheStatisticsDO.readCacheTotalTimeCost = 0;
        apiCacheStatisticsDO.writeCacheCount = 0;
        apiCacheStatisticsDO.writeCacheTotalTimeCost = 0;
        apiCacheStatisticsDO.writeCacheTotalSize = 0;
        // The reset also moves the store date to today, so the day-change check does not fire
        // again until the day of the year changes.
        statisticsStoreDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }


    public synchronized static void trackReadCacheStat(CacheStat cacheStat) {
        // A stat is ignored unless it is a read and init has restored the totals.
        if (cacheStat == null || !cacheStat.readCache || apiCacheStatisticsDO == null) {
            return;
        }
        // 判断是否新的一天
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != statisticsStoreDate) {
            // The upload comes before counting, so this read lands in the new day's totals. For
            // example, with stored day 45 and today 46, yesterday's figures are sent and reset,
            // and this read then counts as 1.
            uploadStatistics();
        }
        apiCacheStatisticsDO.requestCount += 1;// 访问API Cache
        // Hit and network flags are counted on their own, so one read can raise both counters.
        if (cacheStat.hitCache) {
            apiCacheStatisticsDO.hitCount += 1;// 命中API Cache
        }
        if (cacheStat.requireConnection) {
            apiCacheStatisticsDO.networkCount += 1;// 需要发起网络交互
        }
        apiCacheStatisticsDO.readCacheTotalTimeCost += cacheStat.readCacheTimeCost;// 读ApiCache总共时间(ms)
        // apiCacheStatisticsDO中fetch次数与write次数之和和写入SharedPreferences的阈值取模为0的话，就持久化到SharedPreferences中
        if ((uploadStatistics != null)
                && (apiCacheStatisticsDO.requestCount + apiCacheStatisticsDO.writeCacheCount) % PERSIST_CACHE_THRESHOLD == 0) {
            // Example with threshold 20: after 15 reads and 4 writes, this read makes 16 + 4 = 20,
            // so the totals are saved and the threshold is reread; a total of 21 would not save. A
            // changed threshold applies from the next check.
            TBSdkLog.d(TAG, apiCacheStatisticsDO.toString());
            persistStoreApiCacheStatistics(mEditor);
            // 刷新PERSIST_CACHE_THRESHOLD配置
            initPersistCacheThreshold();
        }

    }


    public synchronized static void trackWriteCacheStat(CacheStat cacheStat) {
        if (cacheStat == null || !cacheStat.writeCache || apiCacheStatisticsDO == null) {
            return;
        }
        // 判断是否新的一天
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != statisticsStoreDate) {
            uploadStatistics();
        }
        // Writes raise the same combined count as reads, so either kind of operation can trigger a
        // save.
        apiCacheStatisticsDO.writeCacheCount += 1;
        apiCacheStatisticsDO.writeCacheTotalSize += cacheStat.writeCacheSize;
        apiCacheStatisticsDO.writeCacheTotalTimeCost += cacheStat.writeCacheTimeCost;
        // apiCacheStatisticsDO中fetch次数与write次数之和和写入SharedPreferences的阈值取模为0的话，就持久化到SharedPreferences中
        if ((apiCacheStatisticsDO.requestCount + apiCacheStatisticsDO.writeCacheCount) % PERSIST_CACHE_THRESHOLD == 0) {
            TBSdkLog.d(TAG, apiCacheStatisticsDO.toString());
            persistStoreApiCacheStatistics(mEditor);
            // 刷新PERSIST_CACHE_THRESHOLD配置
            initPersistCacheThreshold();
        }
    }

    /**
     * @Description 上传ApiCacheStatistics
     */
    private synchronized static void uploadStatistics() {
        // Without an uploader the upload is skipped, but the totals are still reset and saved.
        if (uploadStatistics != null && apiCacheStatisticsDO != null) {
            uploadStatistics.uploadStatistics(apiCacheStatisticsDO);
        }
        resetCount();
        // Saving right after the reset stores zero totals and the new date, so after a restart the
        // old day is not uploaded again.
        persistStoreApiCacheStatistics(mEditor);
    }
}
