/*
 * Loads SDK switch settings and refreshes them from the remote switch container and from a local
 * store kept per app version. initConfigReceiverAndLoadLocalConfig registers the cache and switch
 * broadcast receivers. It then loads local cache settings, the security-appkey API set and the
 * persisted ApiConfig entries into the SwitchConfig singleton. updataAndStoreApiConfig updates the
 * in-memory entry at once and writes its JSON to the store on the shared thread pool, so that
 * initLocalApiConfigSetting can reload it later. The registered receiver is kept in a static field
 * so a later unregister call can find it.
 */
package mtopsdk.mtop.config;

import android.content.Context;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.cache.config.CacheConfigManager;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.global.SwitchConfig;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

public class SwitchConfigManager {

	private final String									TAG	= "mtopsdk.SwitchConfigManager";

	/**
	 * 单例实例
	 */
	private static volatile SwitchConfigManager		instance			= null;

	/**
	 * SwitchConfigReceiver实例
	 */
	private static SwitchConfigReceiver				switchConfigReceiver	= null;

	/**
	 * 本地存储Api相关配置的域名,此域名基于app版本号,如ApiConfigStore3.1.1等.
	 */
	final String getApiConfigStoreName() {
		// The store name includes the app version; version 3.1.1 gives ApiConfigStore3.1.1.
		// Entries saved under one version are therefore not read once the version changes. With no
		// version set, the plain name is used.
		return SDKConfig.getInstance().getGlobalAppVersion() != null ? "ApiConfigStore"
				+ SDKConfig.getInstance().getGlobalAppVersion() : "ApiConfigStore";
	}

	private SwitchConfigManager() {

	}


	/**
	 * 获取SwitchConfigManager实例对象
	 * 
	 * @return SwitchConfigManager实例
	 */
	public static SwitchConfigManager getInstance() {
		// Double-checked locking: only the first caller takes the lock and creates the instance.
		if (instance == null) {
			synchronized (SwitchConfigManager.class) {
				if (instance == null) {
					instance = new SwitchConfigManager();
				}
			}
		}

		return instance;
	}

	private void initLoaclSwitchSetting() {
		
		// 	初始化支持安全AppKey配置项
		updataSecurityAppKeyApiList();
		TBSdkLog.d(TAG, "initLoaclSwitchSetting succeed.");
	}


	/**
	 * 初始化存储在本地的ApiConfig相关信息
	 */
	private void initLocalApiConfigSetting() {
		// Each stored entry maps an API key to an ApiConfig JSON string, in the form written by
		// updataAndStoreApiConfig.
		Map<String, String> apiConfigMap = ConfigStoreManager.getInstance().getAllConfigItems(SDKConfig.getInstance().getGlobalContext(),
																							getApiConfigStoreName());
		if (apiConfigMap == null || apiConfigMap.isEmpty()) {
			return;
		}

		Iterator<Entry<String, String>> iterator = apiConfigMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> apiConfigEntry = iterator.next();
			// A malformed entry is logged and skipped, so the remaining entries still load.
			try {
				ApiConfig apiConfig = JSON.parseObject(apiConfigEntry.getValue(), ApiConfig.class);
				if (apiConfig != null) {
					SwitchConfig.getInstance().setApiConfig(apiConfigEntry.getKey(), apiConfig);
				}
			}catch (Exception e) {
				TBSdkLog.e(TAG, "[initLocalApiConfigSetting] parse apiConfigStr from localStore error."+ "---"+e.toString());
			}
		}
		TBSdkLog.d(TAG, "[initLocalApiConfigSetting]load  apiconfigs from localStore succeed.");
	}

	private void initSwitchConfigReceiverRegister() {
		// The action name must be mapped in the container before it can be looked up; a blank
		// result means no receiver is registered.
		ConfigContainer.getInstance().addIntentActionNameMapping(new String[]{"mtopsdk_android_switch"});

		String actionName = ConfigContainer.getInstance().getIntentActionName("mtopsdk_android_switch");
		if (StringUtils.isNotBlank(actionName)) {
			registerSwitchConfigReceiver(SDKConfig.getInstance().getGlobalContext(), actionName);
		}
	}
	
	/**
	 * The broadcast receivers are registered first, then the local cache settings, the switch
	 * settings and the stored API configs are loaded.
	 */
	public void initConfigReceiverAndLoadLocalConfig() {
		// 注册缓存开关配置接收器
        CacheConfigManager.getInstance().initCacheConfigReceiverRegister();
        // mtopsdk 开关设置
        initSwitchConfigReceiverRegister();
        // 	初始化本地的缓存开关配置项
        CacheConfigManager.getInstance().initLoaclCacheSetting();
        // 	初始化本地的mtopsdk开关配置项
        initLoaclSwitchSetting();
        // 	初始加载存储在本地的ApiConfig配置项
        initLocalApiConfigSetting();
    }

	
	/**
	 * 注册开关配置广播接收器
	 */
	public void registerSwitchConfigReceiver(Context context, String action) {
		if (context == null) {
			TBSdkLog.e(TAG, "[registerSwitchConfigReceiver] Context is null");
			return;
		}
		// Each call replaces the static reference, so only the most recently created receiver can
		// later be unregistered.
		switchConfigReceiver = new SwitchConfigReceiver();
		try {
			if (StringUtils.isBlank(action)) {
				TBSdkLog.e(TAG, "[registerSwitchConfigReceiver] actionName is blank");
				return;
			}
			IntentFilter filter = new IntentFilter(action);
			context.registerReceiver(switchConfigReceiver, filter);
			TBSdkLog.d(TAG, "registerSwitchConfigReceiver succeed.actionName=" + action);
		} catch (Exception e) {
			TBSdkLog.e(TAG, "registerSwitchConfigReceiver failed", e);
		}

	}

	public void unRegisterSwitchConfigReceiver(Context context) {
		if (context == null) {
			TBSdkLog.e(TAG, "[unRegisterSwitchConfigReceiver] Context is null");
			return;
		}
		try {
			if (switchConfigReceiver != null) {
				context.unregisterReceiver(switchConfigReceiver);
				// Cleared after unregistering so that a repeated call does nothing.
				switchConfigReceiver = null;
			}
		} catch (Exception e) {
			TBSdkLog.e(TAG, "unRegisterCacheConfigReceiver failed", e);
		}

	}

	/**
	 * 存储并更新api配置信息,异步提交至线程池中执行
	 */
	public void updataAndStoreApiConfig(ApiConfig apiConfig) {
		// A config without a configVersion is ignored entirely, both in memory and in the store.
		if (apiConfig == null || apiConfig.configVersion == null) {
			return;
		}
		// The same key is used for SwitchConfig and as the store key, so reloaded entries come
		// back under the key they were saved with.
		final String apiKey = StringUtils.concatStr2LowerCase(apiConfig.apiName, apiConfig.apiVersion);
		if (StringUtils.isBlank(apiKey)) {
			return;
		}
		// The runtime config changes synchronously; only persistence is deferred to the pool.
		SwitchConfig.getInstance().setApiConfig(apiKey, apiConfig);
		if (TBSdkLog.isPrintLog()) {
			TBSdkLog.d(TAG, "[updataAndStoreApiConfig]updata runtime apiconfig,apiKey=" + apiKey + ",apiconfig=" + apiConfig.toString());
		}
		// The task holds a reference to apiConfig, so changes made to that object before the task
		// runs end up in the stored JSON.
		Runnable storeApiConfigTask = new Runnable() {
			@Override
			public void run() {
				try {
					String apiConfigJsonStr = JSON.toJSONString(apiConfig);
					if (StringUtils.isNotBlank(apiConfigJsonStr)) {
						ConfigStoreManager.getInstance().saveConfigItem(SDKConfig.getInstance().getGlobalContext(),
																		getApiConfigStoreName(), apiKey, apiConfigJsonStr);
						if (TBSdkLog.isPrintLog()) {
							TBSdkLog.d(TAG, "[updataAndStoreApiConfig]store apiconfig succeed,apiKey=" + apiKey + ",apiConfigJson="
									+ apiConfigJsonStr);
						}
					}
				} catch (Exception e) {
					TBSdkLog.e(TAG, "[updataAndStoreApiConfig] serialize and store apiConfig error --- " + e.toString());
				}
			}
		};
		// If the pool rejects the task, the config lives in memory only and is lost on restart.
		try {
			MtopSDKThreadPoolExecutorFactory.getDefaulThreadPoolExecutor().submit(storeApiConfigTask);
		} catch (Exception e) {
			TBSdkLog.e(TAG, "submit storeApiConfigTask to ThreadPool error ---" + e.toString());
		}
	}

	/**
	 * 初始化支持安全AppKey的接口列表
	 */
	public void updataSecurityAppKeyApiList() {
		// Both lists are JSON arrays of API names read from the switch container, with an empty
		// default. The set is never cleared here, so names added by earlier calls stay unless an
		// exclude list removes them.
		String includeApiListStr = (String) ConfigContainer.getInstance().getConfig(
																			SDKConfig.getInstance().getGlobalAppKey(),
																			"mtopsdk_android_switch",
																			"includeApiList",
																			"");
		if (StringUtils.isNotBlank(includeApiListStr)) {
			try {
				List<String> includeApiList = JSON.parseArray(includeApiListStr, String.class);
				if (includeApiList != null && !includeApiList.isEmpty()) {
					for (String apiName : includeApiList) {
						if (apiName != null) {
							// Names are stored lowercased, and exclusions below are lowercased the
							// same way so they match.
							SwitchConfig.getInstance().getSecurityApiSets().add(apiName.toLowerCase());
						}
					}
					TBSdkLog.d(TAG, "parse and include security appkey apiList succeed");
				}
			} catch (Throwable e) {
				TBSdkLog.e(TAG, "[updataSecurityAppKeyApiList]parse and include security appkey apiList error ---" + e.toString());
			}
		}

		// Exclusions are applied after inclusions, so a name in both lists ends up removed; for
		// example, include ["A.b"] and exclude ["a.B"] both become "a.b", leaving no entry.
		String excludeApiListStr = (String) ConfigContainer.getInstance().getConfig(
																			SDKConfig.getInstance().getGlobalAppKey(),
																			"mtopsdk_android_switch",
																			"excludeApiList",
																			"");
		if (StringUtils.isNotBlank(excludeApiListStr)) {
			try {
				List<String> excludeApiList = JSON.parseArray(excludeApiListStr, String.class);
				if (excludeApiList != null && !excludeApiList.isEmpty()) {
					for (String apiName : excludeApiList) {
						if (apiName != null) {
							SwitchConfig.getInstance().getSecurityApiSets().remove(apiName.toLowerCase());
						}
					}
					TBSdkLog.d(TAG, "parse and exclude security appkey apiList succeed");
				}
			} catch (Throwable e) {
				TBSdkLog.e(TAG, "[updataSecurityAppKeyApiList]parse and exclude security appkey apiList error ---" + e.toString());
			}
		}
	}
}
