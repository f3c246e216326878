/*
 * Adapts the Cache interface to the CacheStore block and key store. RpcCache values are
 * Java-serialized to byte arrays on put and deserialized on get. Every store operation first calls
 * checkReInit, so a closed CacheStore is reopened with the directory and context held in
 * CacheStoreInitializer. Store and serialization failures are caught and logged, and callers get
 * null or false instead of an exception. Successful writes pass their size and time to
 * ApiCacheStatistics, while the count getters here report zero.
 */
package anetwork.network.cache;

import android.content.Context;

import com.taobao.nbcache.ConfigObject;
import com.taobao.nbcache.CacheStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

/**
 * 基于CacheStore的Cache接口封装实现
 *
 */
public class ApiCache implements Cache {

    private static final String TAG = "mtopsdk.ApiCache";

    /**
     * constructor.
     * CacheStore尚未初始化时，记录初始化所需的目录和上下文
     */
    @SuppressWarnings("unused")
    public ApiCache(Context context, String cacheDir) {
        // The constructor does not open the store. It only records the directory and context, and
        // only while isInit is false, so a later instance does not overwrite them once
        // initialization is done.
        if (!CacheStoreInitializer.isInit) {
            CacheStoreInitializer.dir = cacheDir;
            CacheStoreInitializer.context = context;
        }
    }


    private void checkReInit() {
        CacheStoreInitializer.checkReInit();
    }


    @Override
    public RpcCache get(String key, String blockName) {
        // If CacheStore reports it is not open, it is reopened first, so the read below goes to an
        // open store.
        checkReInit();
        long startTime = System.currentTimeMillis();
        ObjectInputStream ois = null;
        RpcCache rpcCache = null;
        try {
            byte[] value = CacheStore.get(blockName, key);
            // A missing entry returns null at once; the finally block still runs, but it has no
            // stream to close.
            if (value == null) {
                if (TBSdkLog.isPrintLog()) {
                    TBSdkLog.e(TAG, "[get] query cacheItem from cachestore is null; cacheKey=" + key + " ,cacheBlockName=" + blockName);
                }
                return null;
            }
            // 缓存数据一旦被篡改，则会抛异常，返回null
            ois = new ObjectInputStream(new ByteArrayInputStream(value));
            // If the stored object is of another type, the ClassCastException is also caught
            // below, so the method returns null rather than throwing.
            rpcCache = (RpcCache) ois.readObject();
            if (TBSdkLog.isPrintLog()) {
                TBSdkLog.d(TAG, "[get] query cachestore and deserialize RpcCache time cost(ms):" + (System.currentTimeMillis() - startTime) + ",cacheKey=" + key + ",cacheBlockName=" + blockName);
            }

        } catch (Throwable e1) {
            TBSdkLog.e(TAG, "[get] query cachestore and deserialize RpcCache from CacheStore failed.---" + e1.toString());
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    TBSdkLog.e(TAG, "[get] close ObjectInputStream error  --- " + e.toString());
                }
            }
        }

        return rpcCache;
    }

    @Override
    public synchronized long getHitCount() {
        // Always zero; the hit, network and request counts are kept by ApiCacheStatistics, not by
        // this class.
        return 0;
    }


    @Override
    public synchronized long getNetworkCount() {
        return 0;
    }


    @Override
    public synchronized long getRequestCount() {
        return 0;
    }


    @Override
    public boolean put(String key, String blockName, RpcCache rpcCache) {
        checkReInit();
        ObjectOutputStream oos = null;
        boolean putResult = false;
        long beginTime = System.currentTimeMillis();
        try {
            // ByteArrayOutputStream对象不需要关闭
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // writeObject throws if rpcCache or anything it references cannot be serialized; the
            // catch then logs the error and put returns false.
            oos.writeObject(rpcCache);
            byte[] cacheContent = baos.toByteArray();
            putResult = CacheStore.put(blockName, key, cacheContent, true, -1);
            long cost = System.currentTimeMillis() - beginTime;
            // Only successful writes are counted. The cost covers serialization plus the store
            // write; for example, 3 ms to serialize plus 5 ms to store is recorded as 8.
            if (putResult) {
                //统计数据
                CacheStat cacheStat = new CacheStat();
                cacheStat.writeCache = true;
                cacheStat.writeCacheTimeCost = cost;
                cacheStat.writeCacheSize = cacheContent != null ? cacheContent.length : 0;
                ApiCacheStatistics.trackWriteCacheStat(cacheStat);
            }
            if (TBSdkLog.isPrintLog()) {
                TBSdkLog.d(TAG, "[put]put RpcCache result=" + putResult +", time cost(ms):" + cost + ", cacheKey=" + key + ", cacheBlockName=" + blockName);
            }
        } catch (Throwable e1) {
            TBSdkLog.e(TAG, "[put] serialize RpcCache or write Cache failed.---" + e1.toString());
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e1) {
                    TBSdkLog.e(TAG, "[get] close ObjectOutputStream error  --- " + e1.toString());
                }
            }
        }
        return putResult;
    }


    @Override
    public boolean remove(String blockName) {
        checkReInit();
        boolean removeResult = false;
        try {
            // Drops the whole block, not a single key; uninstall below makes the same removeBlock
            // call.
            removeResult = CacheStore.removeBlock(blockName);
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[remove] remove blockName=" + blockName + " error.---" + e.toString());
        }
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i(TAG, "[remove] execute clear all cacheItems in blockName=" + blockName + ";result=" + removeResult);
        }
        return removeResult;
    }


    @Override
    public boolean remove(String blockName, String key) {
        checkReInit();
        boolean removeResult = false;
        try {
            // Deletes only the one key inside the block. The result is false if the store reports
            // failure or throws.
            removeResult = CacheStore.remove(blockName, key);
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[remove] remove cacheItem in blockName=" + blockName + ",cacheKey=" + key + " error.---" + e.toString());
        }
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i(TAG, "[remove] execute remove cacheItem in blockName=" + blockName + ",cacheKey=" + key + ";result=" + removeResult);
        }
        return removeResult;
    }


    public boolean setBlockConfig(CacheBlockConfig blockConfig) {
        // A null config or a blank block name is rejected before checkReInit, so bad input never
        // causes a reopen attempt.
        if (blockConfig == null || StringUtils.isBlank(blockConfig.blockName)) {
            TBSdkLog.e(TAG, "[setBlockConfig] invalid CacheBlockConfig=" + blockConfig);
            return false;
        }
        checkReInit();
        boolean configResult = false;
        ConfigObject config = new ConfigObject();
        // blockSize is cast to int to fill maxSizeMb, the block's size limit in megabytes.
        config.maxSizeMb = (int) blockConfig.blockSize;
        config.compress = blockConfig.isCompress;
        config.encrypt = blockConfig.isEncrypt;
        config.removable = blockConfig.isRemovable;
        try {
            configResult = CacheStore.setBlockConfig(blockConfig.blockName, config);
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[setBlockConfig] setCacheBlockConfig error.---" + e.toString());
        }
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i(TAG, "[setBlockConfig] blockConfig=" + blockConfig + ";result=" + configResult);
        }
        return configResult;
    }


    public static void uninit() {
    }


    @Override
    public boolean uninstall(String blockName) {
        checkReInit();
        boolean uninstallResult = false;
        try {
            // This behaves the same as remove(blockName): the whole block is dropped through
            // removeBlock, and only the log text differs.
            uninstallResult = CacheStore.removeBlock(blockName);
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[uninstall] uninstall blockName=" + blockName + " error.---" + e.toString());
        }
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i(TAG, "[uninstall] execute uninstall all cacheItems in blockName=" + blockName + ";result=" + uninstallResult);
        }
        return uninstallResult;
    }

}
