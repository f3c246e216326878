/*
 * Keeps the interface-level cache configuration in memory and loads it from two sources. Block
 * configs come from the config center group mtopsdk_apicache_blockinfo. For each block,
 * initLoaclCacheSetting reads the matching ApiCacheDetailDo JSON held in the CacheConfigStore and
 * passes both to updateRuntimeApiCache. That method fills two Hashtables: block name to
 * ApiCacheBlockConfig, and lowercased api key to ApiCacheDo. saveApiCacheDetail writes a detail
 * back to the same store, and setCacheBlockConfig pushes block storage settings into a lazily
 * created ApiCache. One static CacheConfigReceiver is registered for the mapped broadcast action,
 * so later config changes run the same update path.
 */
package mtopsdk.mtop.cache.config;

import android.content.Context;
import android.content.IntentFilter;

import anetwork.network.cache.ApiCache;
import anetwork.network.cache.CacheBlockConfig;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.Config;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Map.Entry;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.cache.domain.ApiCacheBlockConfig;
import mtopsdk.mtop.cache.domain.ApiCacheBlockDo;
import mtopsdk.mtop.cache.domain.ApiCacheDetailDo;
import mtopsdk.mtop.cache.domain.ApiCacheDo;
import mtopsdk.mtop.config.ConfigStoreManager;
import mtopsdk.mtop.global.SDKConfig;

/**
 * 接口级缓存配置信息管理器
 * 
 */
public class CacheConfigManager {

    private static final String TAG = "mtopsdk.CacheConfigManager";

    /**
     * Maps lowercased api keys to ApiCacheDo. updateRuntimeApiCache lowercases keys before storing
     * them and getApiCacheDoByApiInfo lowercases before lookup, so keys passed directly to
     * getApiCacheDoByKey must already be in that lowercase form to match.
     */
    private Hashtable apiCacheGroup = new Hashtable(); // <key(String),ApiCacheDo >

    /**
     * Maps block names, kept in their original case, to ApiCacheBlockConfig. The receiver reads
     * the stored entry's v to decide whether a newer detail must be fetched.
     */
    private Hashtable apiCacheBlockConfigGroup = new Hashtable(); // <"cacheBlockName"(String),ApiCacheBlockConfig >

	/**
	 * Declared volatile so the double-checked lazy creation in getInstance publishes a fully
	 * constructed instance to other threads.
	 */
	private static volatile CacheConfigManager instance = null;
	/**
	 * Static, so only the most recently registered receiver is held and later released by
	 * unRegisterCacheConfigReceiver.
	 */
	private static CacheConfigReceiver   cacheConfigReceiver = null;
    /**
     * Built on the first setCacheBlockConfig call from the global context and save-file root
     * directory, then reused.
     */
    private ApiCache apiCache;

	private CacheConfigManager() {
	}

	/**
	 * 返回CacheConfigManager实例对象
	 */
	public static CacheConfigManager getInstance() {
		// The first check skips the lock once the instance exists. The second check inside the
		// lock stops two threads that both saw null from creating two instances.
		if (instance == null) {
			synchronized (CacheConfigManager.class) {
				if (instance == null) {
					instance = new CacheConfigManager();
				}
			}
		}
		return instance;
	}

	public void addApiCacheBlockConfigToGroup(String cacheBlockName,
			ApiCacheBlockConfig cacheBlockConfig) {
		// Blank names and null configs are dropped silently. This also keeps nulls out of the
		// Hashtable, whose put would throw on them.
		if (StringUtils.isBlank(cacheBlockName) || null == cacheBlockConfig) {
			return;
		}
		//保存的key统一区分大小写
		apiCacheBlockConfigGroup.put(cacheBlockName, cacheBlockConfig);
	}

	public void addApiCacheDoToGroup(String key, ApiCacheDo apiCacheDo) {
		if (StringUtils.isBlank(key) || null == apiCacheDo) {
			return;
		}
		// A later put with the same key replaces the earlier ApiCacheDo.
		apiCacheGroup.put(key, apiCacheDo);
	}

	public ApiCacheBlockConfig getApiCacheBlockConfigByBlockName(
			String cacheBlockName) {
		if (StringUtils.isBlank(cacheBlockName)) {
			return null;
		}
		// Matches the block name exactly, with case significant. Returns null when no block of
		// that name has been stored.
		return (ApiCacheBlockConfig) apiCacheBlockConfigGroup.get(cacheBlockName);
	}

    /**
     * Returns null without a lookup when either part is blank. Otherwise both parts are combined
     * in lowercase, the same form updateRuntimeApiCache uses for stored keys.
     */
    public ApiCacheDo getApiCacheDoByApiInfo(String apiName, String version) {
        if (StringUtils.isBlank(apiName) || StringUtils.isBlank(version)) {
            return null;
        }
        //key统一转换成小写
        String key = StringUtils.concatStr2LowerCase(apiName,version);
        return getApiCacheDoByKey(key);
    }
	public ApiCacheDo getApiCacheDoByKey(String key) {
		if (StringUtils.isBlank(key)) {
			return null;
		}
	    return (ApiCacheDo) apiCacheGroup.get(key);
	}

	/**
	 * Registers the group name with ConfigContainer first so it can resolve an intent action for
	 * it. The receiver is registered on the global context only when that action is non-blank.
	 */
	public void initCacheConfigReceiverRegister() {
		//1.首先启动广播监听
        ConfigContainer.getInstance().addIntentActionNameMapping(new String[]{"mtopsdk_apicache_blockinfo"});
        String actionName = ConfigContainer.getInstance().getIntentActionName("mtopsdk_apicache_blockinfo");
        if (StringUtils.isNotBlank(actionName)) {
            registerCacheConfigReceiver(SDKConfig.getInstance().getGlobalContext(), actionName);
        }
	}

	/**
	 * Replays what was saved earlier. For each block config currently in the config center, the
	 * detail stored by saveApiCacheDetail is applied to memory. Blocks with no stored or
	 * unparsable detail are skipped, and a null or empty config map leaves memory unchanged.
	 */
	public void initLoaclCacheSetting() {

        //2.查询apicache配置项信息
        Map<String, ApiCacheBlockConfig> apiCacheBlockConfigMap = queryCacheBlockConfigFromConfigCenter();
        if (null == apiCacheBlockConfigMap || apiCacheBlockConfigMap.isEmpty()) {
            TBSdkLog
            .d(
                    TAG,
                    "[initLoaclCacheSetting]apiCacheBlockConfigMap queryed from ConfigCenter is blank");
            return;
        }
        //3.update本地缓存配置项信息
        for (Entry<String, ApiCacheBlockConfig> entry : apiCacheBlockConfigMap
                .entrySet()) {
            String blockName = entry.getKey();
            ApiCacheBlockConfig apiCacheBlockConfig = entry.getValue();
            ApiCacheDetailDo apiCacheDetailDo = queryApiCacheDetail(blockName);
            if (null != apiCacheDetailDo) {
                updateRuntimeApiCache(blockName, apiCacheDetailDo, apiCacheBlockConfig);
            }
        }

        TBSdkLog.d(TAG, "initLoaclCacheSetting succeed.");

	}

	/**
	 * 查询接口缓存模块配置信息
	 */
	public ApiCacheDetailDo queryApiCacheDetail(String blockName) {
		// Reads the JSON stored under CacheConfigStore with the fixed prefix and block name, the
		// same location saveApiCacheDetail writes to. Returns null for a blank name, a missing
		// value, or JSON that fails to parse.
		if (StringUtils.isBlank(blockName)) {
			return null;
		}
		ApiCacheDetailDo apiCacheDetailDo = null;
        //block实际的key前面添加 CACHE_BLOCK_PERFIX 固定值

		String value = ConfigStoreManager.getInstance().getConfigItem(
		        SDKConfig.getInstance().getGlobalContext(),
		        "CacheConfigStore",
		        "CACHE_BLOCK_PERFIX.",
		        blockName);
		if (!StringUtils.isBlank(value)) {
		    // 获取到value反序列化为ApiCacheDetailDo
		    try {
		        apiCacheDetailDo = JSON.parseObject(value, ApiCacheDetailDo.class);
		    } catch (Throwable t) {
		        apiCacheDetailDo = null;
		        TBSdkLog.e(TAG, "[queryApiCacheDetail] query and deserialize ApiCacheDetail error."+t.toString());
		    }
		    TBSdkLog.d(TAG, "[queryApiCacheDetail]query ApiCacheDetail with cacheBlockName=" + blockName);
		}

		return apiCacheDetailDo;
	}

	/**
     * 查询服务端优化缓存配置,并解析即时生效
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map queryCacheBlockConfigFromConfigCenter() {
        // Stays null, rather than an empty map, when the group's Config or its data is missing, so
        // callers check for both null and empty.
        Map<String, ApiCacheBlockConfig> apiCacheBlockConfigMap = null;
        // 按分组获取配置中心的配置
        String appKey = SDKConfig.getInstance().getGlobalAppKey();
        String groupName = "mtopsdk_apicache_blockinfo";
        Config config = ConfigContainer.getInstance().getConfigByGroupName(appKey, groupName);

        if (null != config) {
            Map<String, String> data = config.getData();
            if (null != data && !data.isEmpty()) {
                apiCacheBlockConfigMap = new HashMap<String, ApiCacheBlockConfig>();
                // Each entry maps a block name to ApiCacheBlockConfig JSON. Blank keys or values
                // and entries that fail to parse are logged and skipped, so one bad entry does not
                // drop the others.
                for (Entry<String, String> entry : data.entrySet()) {
                    // 如果配置value值有误,则忽略后继操作
                    if (StringUtils.isBlank(entry.getKey()) || StringUtils.isBlank(entry.getValue())) {
                        if (TBSdkLog.isPrintLog()) {
                            TBSdkLog.e(TAG,
                                    "[queryCacheBlockConfigFromConfigCenter] invalid apiblock config. "
                                            + " key=" + entry.getKey() + ",value=" + entry.getValue());
                        }
                        continue;
                    }
                    try {
                        ApiCacheBlockConfig apiCacheBlockConfig = JSON.parseObject(entry.getValue(),
                                ApiCacheBlockConfig.class);
                        // 记录blockName
                        if (null != apiCacheBlockConfig) {
                            // The block name exists only as the map key, so it is copied onto the
                            // parsed config for later use.
                            apiCacheBlockConfig.blockName = entry.getKey();
                            apiCacheBlockConfigMap.put(entry.getKey(), apiCacheBlockConfig);
                        }
                    } catch (Throwable t) {
                        if (TBSdkLog.isPrintLog()) {
                            TBSdkLog.e(TAG,
                                    "[queryCacheBlockConfigFromConfigCenter] parse apiblock config error. "
                                            + "key=" + entry.getKey() + ",value=" + entry.getValue());
                        }
                        continue;
                    }
                }

                TBSdkLog.d(TAG, "[queryCacheBlockConfigFromConfigCenter]  ");
            }
        }

        return apiCacheBlockConfigMap;
    }

	// mtopsdk_apicache_blockinfo 广播接收
	public void registerCacheConfigReceiver(Context context,String actionName) {

		// A null context returns before any receiver is created, so cacheConfigReceiver keeps its
		// previous value.
		if (context == null) {
			TBSdkLog
					.e(
							TAG,
							"[registerCacheConfigReceiver] Context is null");
			return;
		}
        cacheConfigReceiver = new CacheConfigReceiver();
		// Registration errors are caught and only logged, so the caller gets no failure signal.
		try {
		    if (StringUtils.isBlank(actionName)) {
		        TBSdkLog
                .e(
                        TAG,
                        "[registerCacheConfigReceiver] actionName is blank");
            } else {
                IntentFilter intfilter = new IntentFilter(actionName);
                context.registerReceiver(cacheConfigReceiver, intfilter);
                TBSdkLog.i(TAG, "registerCacheConfigReceiver succeed."
                        + "actionName=" + actionName);
            }
		} catch (Exception e) {
			TBSdkLog.e(TAG, "registerCacheConfigReceiver failed", e);
		}

	}

	public void unRegisterCacheConfigReceiver(Context context) {

		if (context == null) {
			TBSdkLog.e(
							TAG,
							"[unRegisterCacheConfigReceiver] Context is null");
			return;
		}
		try {
            // The field is cleared after unregistering, so a second call does nothing. If
            // unregisterReceiver throws, the field keeps the receiver and the error is only
            // logged.
            if (null != cacheConfigReceiver) {
                context.unregisterReceiver(cacheConfigReceiver);
                cacheConfigReceiver = null;
            }
		} catch (Exception e) {
			TBSdkLog.e(TAG, "unRegisterCacheConfigReceiver failed", e);
		}

	}
	
	

    /**
     * 更新运行时缓存信息
     */
    public void updateRuntimeApiCache(String blockName, ApiCacheDetailDo apiCacheDetailDo,
            ApiCacheBlockConfig apiCacheBlockConfig) {
        // All three inputs are required; if any is missing, memory is left unchanged.
        if (StringUtils.isBlank(blockName) || null == apiCacheDetailDo || null == apiCacheBlockConfig) {
            return;
        }
        // 将block配置信息加入到缓存中
        apiCacheBlockConfig.cacheBlock = apiCacheDetailDo.cacheBlock;
        getInstance().addApiCacheBlockConfigToGroup(blockName, apiCacheBlockConfig);
        Map<String, ApiCacheDo> apiCacheMap = apiCacheDetailDo.apiInfo;
        if (null != apiCacheMap && !apiCacheMap.isEmpty()) {
            // 将缓存信息加入到内存中
            for (Entry<String, ApiCacheDo> apiEntry : apiCacheMap.entrySet()) {
                // Blank keys and null values are skipped. Each kept ApiCacheDo is tagged with its
                // owning block. Because all blocks share one key table, an api listed in two
                // blocks keeps the entry from whichever block is processed last.
                if (!StringUtils.isBlank(apiEntry.getKey()) && null != apiEntry.getValue()) {
                    // 服务端配置的cachekey区分大小写,为方便后续获取key值的准确定位,统一转换成小写
                    apiEntry.getValue().blockName = blockName;
                    getInstance().addApiCacheDoToGroup(apiEntry.getKey().toLowerCase(),
                            apiEntry.getValue());
                }
            }
        }

        TBSdkLog.d(TAG, "[updateRuntimeApiCache] "
                + "update RuntimeApiCache with blockName=" + blockName);
    }
    /**
     * 保存接口级缓存模块配置信息
     * 
     */
    public void saveApiCacheDetail(ApiCacheDetailDo apiCacheDetailDo) {
        // Saves only when cacheBlock is present, because its blockName forms the storage key that
        // queryApiCacheDetail later reads. Serialization and store errors are logged and
        // swallowed.
        if (null != apiCacheDetailDo && null != apiCacheDetailDo.cacheBlock) {

            try {
                // 序列化ApiCacheDetailDo为json string
                String apiCacheDetailDostr = JSON.toJSONString(apiCacheDetailDo);
                //block实际的key前面添加 CACHE_BLOCK_PERFIX 固定值

                ConfigStoreManager.getInstance().saveConfigItem(
                        SDKConfig.getInstance().getGlobalContext(),
                        "CacheConfigStore",
                        "CACHE_BLOCK_PERFIX.",
                        apiCacheDetailDo.cacheBlock.blockName,
                        apiCacheDetailDostr);
                TBSdkLog.d(TAG, "[saveApiCacheDetail]");
            } catch (Throwable t) {
                TBSdkLog.e(TAG, "[saveApiCacheDetail]serialize and save ApiCacheDetailDo "
                                            + " error ---"+t.toString());
            }

        }
    }


    public void setCacheBlockConfig(ApiCacheBlockDo cacheBlockDo) {

        // Requires a non-blank blockName. Because ApiCache is created here on demand, it does not
        // exist until the first valid block setting arrives.
        if (null == cacheBlockDo || StringUtils.isBlank(cacheBlockDo.blockName)) {
            return;
        }
        if(apiCache==null){
            apiCache = new ApiCache(SDKConfig.getInstance().getGlobalContext(), SDKConfig.getInstance().getGlobalSaveFileRootDir());
        }
        // Each call copies the five block fields into a fresh CacheBlockConfig and hands it to the
        // shared ApiCache.
        CacheBlockConfig cacheBlockConfig = new CacheBlockConfig(cacheBlockDo.blockName,
                cacheBlockDo.blockSize, cacheBlockDo.isCompress, cacheBlockDo.isEncrypt, cacheBlockDo.isRemovable);
        apiCache.setBlockConfig(cacheBlockConfig);
    }


}
