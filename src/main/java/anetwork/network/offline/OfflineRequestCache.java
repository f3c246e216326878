/*
 * Stores offline request payloads as byte arrays in one CacheStore block, keyed by string. The
 * constructor calls CacheStoreInitializer.checkInit and then configures the block with a 5 MB
 * limit, no compression, no encryption, and removable set. Each accessor calls checkReInit before
 * it touches the store. Every store error is caught and logged, so callers get null or false
 * instead of an exception.
 */
package anetwork.network.offline;

import android.content.Context;

import anetwork.network.cache.CacheStoreInitializer;

import com.taobao.nbcache.ConfigObject;
import com.taobao.nbcache.CacheStore;

import mtopsdk.common.util.TBSdkLog;

public class OfflineRequestCache {
    private static final String TAG      = "mtopsdk.OfflineRequestCache";
    /**
     * Block name used by every call in this class, so all keys share one 5 MB block.
     */
    private static final String blockName= "OfflineRequest_";



    public OfflineRequestCache(Context context, String appKey){
        CacheStoreInitializer.checkInit(context, appKey);
        // The block is configured only after checkInit has run. If configuration fails, that is
        // only logged, and the object can still be used.
        this.init();
    }

    private void init(){
        try {
            ConfigObject config = new ConfigObject();
            config.maxSizeMb = 5;
            config.compress = false;
            config.encrypt = false;
            config.removable = true;
            if (CacheStore.setBlockConfig(blockName, config)) {
                TBSdkLog.d(TAG, "MultiNBCache setBlockConfig succeed -- BlockName: " + blockName);
            } else {
                TBSdkLog.d(TAG, "MultiNBCache setBlockConfig failed -- BlockName: " + blockName);
            }
        }catch (Throwable t){
            // Catching Throwable, which includes Errors, means a cache failure never stops the
            // constructor.
            TBSdkLog.e(TAG, "MultiNBCache setBlockConfig failed.", t);
        }
    }
    
    /**
     * 获取
     */
    public byte[] get(String cacheKey){
        // Null is returned both when the key is absent and when the store throws; only the log
        // tells the two apart.
        byte[] result = null;
        CacheStoreInitializer.checkReInit();
        try {
            result = CacheStore.get(blockName, cacheKey);
            if (result == null && TBSdkLog.isPrintLog()) {
                TBSdkLog.e(TAG, "[get] query offline request from cachestore is null; cacheKey=" + cacheKey);
            }
        } catch (Throwable t) {
            TBSdkLog.e(TAG, "[get] query query offline request from cachestore failed.---"+t.toString());
        }
        return result;
    }
    
    /**
     * 获取 所有的key
     */
    public String[] getAllKey(){
    	// Stays null if CacheStore.keys throws; otherwise it holds whatever the store returns for
    	// this block.
    	String[] result = null;
        CacheStoreInitializer.checkReInit();
        try {
        	result = CacheStore.keys(blockName);
        }catch (Throwable t) {
            TBSdkLog.e(TAG, "[get] get all keys for blockName="+blockName+" fails" + ".---"+t.toString());
        }
        return result;
    }

    public boolean put(String cacheKey, byte[] cacheByte){
        boolean ret = false;
        CacheStoreInitializer.checkReInit();
        try {
            // Returns false if the store throws; otherwise it returns CacheStore.put's own result.
            ret = CacheStore.put(blockName, cacheKey, cacheByte, true, -1);
        } catch (Throwable t) {
            TBSdkLog.e(TAG, "[put] offline request cache failed.---"+t.toString());
        }
        return ret;
    }

    public boolean remove(String cacheKey){
        boolean ret = false;
        CacheStoreInitializer.checkReInit();
        try {
            ret = CacheStore.remove(blockName, cacheKey);
        }catch(Throwable t){
            TBSdkLog.e(TAG, "[remove] remove cacheItem cacheKey="+cacheKey+" error.---" + t.toString());
        }
        // Runs after both success and failure; on failure ret is still false.
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i(TAG, "[remove] execute remove cacheItem cacheKey=" + cacheKey + ";result=" + ret);
        }
        return ret;
    }

}
