/*
 * Keeps the app's in-memory configuration in the shared instance returned by getInstance, filling
 * it from disk files at init and from server responses afterwards. init must run first: it records
 * the app key and context, loads each known group's cached file into mConfigMap under a key built
 * from app key and group name, and loads the cached token. For groups that are absent or expired,
 * init then asks the server either for a new token or, if the token is still valid, for the
 * configuration details. Later results arrive through setConfigs, which merges them into the map
 * and broadcasts Intents, and saveConfigs2disk, which writes them back to files, while the
 * getConfig methods look only in mConfigMap.
 */
package com.taobao.wswitch.business;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.model.Config;
import com.taobao.wswitch.model.ConfigToken;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.net.request.ConfigDetailInitRequest;
import com.taobao.wswitch.net.request.ConfigTokenRequest;
import com.taobao.wswitch.util.CCFileUtil;
import com.taobao.wswitch.util.ConfigCache;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.ReceiptUtil;
import com.taobao.wswitch.util.VersionUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mtopsdk.common.util.StringUtils;

/**
 * 大客户端配置中心管理类
 * 主要提供外部使用的方法，和实现配置的首次加载逻辑（初始化动作,调用远端服务获取配置）
 */
public class ConfigContainer extends Observable {

	/** 应用当前使用的单例 */
	private static ConfigContainer sInstance = new ConfigContainer();

	/** 初始化时传入的配置组集合 */
	private String[] mGlobalGroupNames = null;

	/** 应用生命周期内实际可用的配置组集合(随着addExtraGroup的调用而增加) */
	private final CopyOnWriteArrayList mAllBizGroupNames = new CopyOnWriteArrayList();

	/**
	 * 配置实际内容的集合 Map:key:appKey_groupName,value:Config
	 */
	private final Map mConfigMap = new ConcurrentHashMap();
	/** 用于存储每个配置组对应的action名称,Map:key:appKey_groupName,value:action */
	private final Map mIntentNameMap = new ConcurrentHashMap();

	/**
	 * Null until init passes its parameter checks; every method that builds a map key from it
	 * depends on init having run.
	 */
	private String mAppKey = null;
	/**
	 * Cached server token, loaded from storage during init and replaced by saveConfigToken; null
	 * means no token, which isLocalConfigTokenMiss treats as expired.
	 */
	private ConfigToken mCfgToken = null;
	/**
	 * Non-null only after init succeeds; addExtraGroup uses it as the sign that init has run, and
	 * sendBroadcastMsg does nothing while it is null.
	 */
	public Context mGlobalContext = null;
	/** 当前环境是否为对于线上环境 取值:true:线上环境;false:日常环境 */
	public boolean mIsPrd = true;

	/** 用于发送配置更新后的广播消息,android部分使用 */
	private Intent mIntent = null;
	/** 用于保存当前默认的广播action的name */
	private String defaultIActionName = null;
	
	private void addXcmdListener() {
	}

	/**
	 * 主动请求某个配置内容
	 * @param gNames
	 *            需要同步的配置组名
	 * @param token
	 *            请求值的token
	 */
	synchronized private void configSyncByInit(String[] gNames, String token) {
		if (gNames == null || gNames.length <= 0) {
			return;
		}
		// With no token, a token request for the same groups is sent in place of the detail
		// request.
		if (StringUtils.isEmpty(token)) {
			// 没有token时先请求token
			LogUtil.Loge("ConfigContainer",
					"configToken is null! configSyncByInit is blocked!");
			ConfigTokenRequest.synConfigTokenRequest(gNames, 0);
		} else {

			// Errors from the detail request are logged and swallowed so that init and
			// addExtraGroup carry on.
			try {
				new ConfigDetailInitRequest(gNames, token, 0)
						.syncByDefault();
			} catch (Exception e) {
				LogUtil.Loge("ConfigContainer",
						"init sync config content error,detail:"
								+ e.getMessage());
			}
		}
	}

	/**
	 * 获取默认的广播消息action
	 * @param appKey
	 *            获取mAppkey
	 * @return 返回默认普通广播消息action
	 */
	private String getDefaultIActionName(String appKey) {
		// A blank app key bypasses the cache so nothing is stored for it; otherwise the name
		// computed from the first non-blank key is kept in defaultIActionName and reused even if a
		// different key is passed later.
		if (StringUtils.isBlank(appKey)) {
			return EntityHelper.getIActionNameByAppKey(appKey);
		}

		if (StringUtils.isBlank(defaultIActionName)) {
			defaultIActionName = EntityHelper.getIActionNameByAppKey(appKey);
		}
		return defaultIActionName;
	}

	/**
	 * @return 返回当前配置中心管理实例对象
	 */
	public static synchronized ConfigContainer getInstance() {
		// The instance is created eagerly in the static field, so the lock here only guards the
		// read.
		return sInstance;
	}

	/**
	 * 获取当前缺失缓存配置的组名称
	 * @param groupNames
	 *            需要校验的组名称
	 * @return String[] 返回miss cache的组名称
	 */
	private String[] getMissedConfigGroupNames(String[] groupNames) {
		// When nothing is cached yet, every requested name counts as missing and the input array
		// itself is returned, empty or duplicate entries included.
		if (mConfigMap == null || mConfigMap.isEmpty() || groupNames == null
				|| groupNames.length <= 0) {
			return groupNames;
		}
		// A set drops duplicates, so {"a","a","b"} with only b cached and current yields just
		// {"a"}; the order of the result is not kept.
		Set ret = new HashSet();
		for (String groupName : groupNames) {
			if (StringUtils.isEmpty(groupName)) {
				continue;
			}
			String configKey = EntityHelper.getConfigNameKey(mAppKey, groupName);
			// A key that cannot be built is treated as missing rather than skipped.
			if (StringUtils.isEmpty(configKey)) {
				ret.add(groupName);
				continue;
			}
			ValidConfig vcfg = (ValidConfig) mConfigMap.get(configKey);
			if (vcfg == null) {
				ret.add(groupName);
			} else if (VersionUtil.isCurVersionMiss(vcfg)) {
				// A cached entry that VersionUtil reports as expired counts as missing too, so it
				// is fetched again.
				ret.add(groupName);
			}
		}
		return (String[]) ret.toArray(new String[ret.size()]);
	}

	/**
	 * 内部初始化方法
	 * 
	 * @param appKey
	 *            应用唯一标示
	 * @param deviceId
	 *            标示设备的唯一ID
	 * @param version
	 *            标示应用的版本号
	 * @param context
	 *            应用的上下文
	 * @param isPrd
	 *            判断当前应用是否为线上版本的布尔变量
	 * @param groupNames
	 *            表示在本地配置缺失的情况下需要从远端获取数据的配置组名称
	 * @param customziedMap
	 *            表示客户自定义特征属性
	 */
	private void init(String appKey, String deviceId,
			String version, Context context, boolean isPrd,
			String[] groupNames, Map customziedMap) {
		LogUtil.Logd("ConfigContainer", "configContainer init invoke start");
		// 缓存管理服务初始化
		ReceiptUtil.init(context, appKey);
		// Release mode follows isPrd, silencing debug and info logs in production; it is set
		// before validation so it holds even when init returns early.
		LogUtil.setIsRelease(isPrd);
		// On invalid input the container keeps its previous state, since none of the fields below
		// are assigned.
		if (!isParamLegal(appKey, version, deviceId, context, groupNames,
				customziedMap)) {
			LogUtil.Loge("ConfigContainer", "init params is illegal,pls check!");
			return;
		}

		this.mAppKey = appKey;
		this.mGlobalGroupNames = groupNames;
		this.mIsPrd = isPrd;
		this.mGlobalContext = context;
		// 添加所有配置组到容器
		mAllBizGroupNames.addAllAbsent(Arrays.asList(mGlobalGroupNames));
		// 加载本地配置 (将缓存的数据放入内存中)
		this.loadLocalConfig(this.mGlobalContext, appKey, mAllBizGroupNames);
		// 加载ConfigToken
		this.loadConfigToken();
		// 查询配置组中缺失缓存的配置组名称
		String[] missedCfgNames = this.getMissedConfigGroupNames(groupNames);
		// Nothing missing means no network request at all; the copies loaded from disk are used as
		// they are.
		if (missedCfgNames == null || missedCfgNames.length <= 0) {
			LogUtil.Logd(
					"ConfigContainer",
					"there is no configGroup missed cache! groupName:"
							+ JSON.toJSONString(groupNames));
			return;
		}
		// 获取本地缓存的token
		String localConfigToken = null;
		if (mCfgToken != null) {
			localConfigToken = mCfgToken.getToken();
		}
		// 判断本地缓存的当前的token是否已经过期
		// 如果已经过期,则向服务端请求最新服务端token
		if (isLocalConfigTokenMiss()) {
			// Expired or absent token: request a fresh token for just the missing groups.
			ConfigTokenRequest.synConfigTokenRequest(missedCfgNames, 0);
		} else {
			// Valid token: fetch the missing groups' details directly with it.
			this.configSyncByInit(missedCfgNames, localConfigToken);
		}

	}

	/**
	 * 判断某一个配置组是否在缓存中缺失，判断条件: 1. 不存在缓存中 2. 失效时间超过当前系统时间
	 * 
	 * @param appKey
	 *            应用唯一标示ID
	 * @param groupName
	 *            配置组名称
	 * @return true,表示在本地缓存中没有cache存在;false:表示在本地缓存中有CACHE
	 */
	private boolean isAddedConfigGroupMiss(String appKey, String groupName) {
		if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(groupName)) {
			return true;
		}
		String configKey = EntityHelper.getConfigNameKey(appKey, groupName);
		// 先从map中找,如果存在,再考虑config失效时间
		ValidConfig vcfg = (ValidConfig) mConfigMap.get(configKey);
		if (vcfg != null) {
			return VersionUtil.isCurVersionMiss(vcfg);
		}
		// When memory has no entry the disk file is read and parsed only to check its expiry; the
		// parsed config is not put into mConfigMap here.
		String content = CCFileUtil.read(this.mGlobalContext, appKey, groupName);
		if (StringUtils.isEmpty(content)) {
			return true;
		}
		vcfg = EntityHelper.string2ValidConfig(content);
		if (vcfg == null) {
			// 转实体失败,认为是缺少缓存的
			return true;
		}
		return VersionUtil.isCurVersionMiss(vcfg);
	}

	/**
	 * @return ture:token为空或token失效;false:token不为空且token当前没有失效
	 */
	private boolean isLocalConfigTokenMiss() {
		if (mCfgToken == null) {
			return true;
		}
		// Expiry is decided by VersionUtil from the token's last update time, the current time and
		// the token's cache time.
		return VersionUtil.isCurVersionMiss(mCfgToken.getLastUpdateTime(),
				System.currentTimeMillis(), mCfgToken.getCacheTime());
	}

	/**
	 * 校验初始化的内部参数是否合法
	 * @return true:合法，false:非法
	 */
	private boolean isParamLegal(String appKey, String version, String deviceId,
			Context context, String[] groupNames, Map customziedMap) {
		// Checks run in order and stop at the first failure, each logging which parameter was
		// empty.
		if (StringUtils.isEmpty(appKey)) {
			LogUtil.Loge("ConfigContainer", "init param appKey is null!");
			return false;
		}
		if (StringUtils.isEmpty(version)) {
			LogUtil.Loge("ConfigContainer", "init param version is null!");
			return false;
		}
		if (StringUtils.isEmpty(deviceId)) {
			LogUtil.Loge("ConfigContainer", "init param deviceId is null!");
			return false;
		}
		if (context == null) {
			LogUtil.Loge("ConfigContainer", "init param context is null!");
			return false;
		}
		if (groupNames == null || groupNames.length <= 0) {
			LogUtil.Loge("ConfigContainer", "init param groupNames is null!");
			return false;
		}
		// 自定义属性设置为空，可以不传
		if (customziedMap == null || customziedMap.isEmpty()) {
			// An empty customized map is only noted at debug level and does not fail validation.
			LogUtil.Logd("ConfigContainer",
					"init param customziedMap is null!");
		}

		return true;
	}

	/**
	 * 加载本地存储的configToken 将缓存的configToken数据放入内存中
	 */
	private void loadConfigToken() {
		// The stored string is parsed as JSON; an empty string or a parse failure leaves mCfgToken
		// as it was, the failure being logged.
		String tokenStr = ConfigCache.getConfigToken(mGlobalContext);
		if (!StringUtils.isEmpty(tokenStr)) {
			try {
				mCfgToken = JSON.parseObject(tokenStr,
						ConfigToken.class);
			} catch (Exception e) {
				LogUtil.Loge("ConfigContainer",
						"configToken to object error,detail:" + e.getMessage());
			}
		}
	}

	/**
	 * load 所有的数据加入内存中，如果一组配置加载失败，它将跳过进行下一组加载
	 * @param context
	 *            上下文
	 * @param appKey
	 *            应用唯一标示ID
	 * @param groupNames
	 *            配置组名称集合
	 */
	private void loadLocalConfig(Context context, String appKey,
			CopyOnWriteArrayList groupNames) {
		// All three are needed to locate files, so a missing one skips loading entirely rather
		// than per group.
		if (context == null || StringUtils.isEmpty(appKey) || groupNames == null) {
			LogUtil.Loge("ConfigContainer",
					"loadLocalConfig error:context|appKey|gNames is null!");
			return;
		}
		String temp = null;
		String configKey = null;
		// Each group is read independently: an empty name, empty file or unparseable content skips
		// only that group.
		for (Iterator it = groupNames.iterator(); it.hasNext();) {
			String groupName = (String) it.next();
			if (StringUtils.isEmpty(groupName)) {
				continue;
			}
			temp = CCFileUtil.read(context, appKey, groupName);
			if (StringUtils.isEmpty(temp)) {
				continue;
			}
			ValidConfig vcfg = EntityHelper.string2ValidConfig(temp);
			if (vcfg != null) {
				// The map key comes from the config name stored inside the file, not from the
				// group name used to read it.
				configKey = EntityHelper.getConfigNameKey(appKey,
						vcfg.getConfigName());
				if (!StringUtils.isEmpty(configKey)) {
					mConfigMap.put(configKey, vcfg);
				}
			}
		}

	}

	/**
	 * 保存configToken到内存和存储中
	 * @param cfgToken 缓存ConfigToken
	 */
	synchronized private void saveConfigToken(ConfigToken cfgToken) {
		if (cfgToken == null) {
			return;
		}
		String str = null;
		try {
			// The in-memory token is replaced before serialization, so it is updated even when
			// writing to storage fails.
			this.mCfgToken = cfgToken;
			str = JSON.toJSONString(this.mCfgToken);
			ConfigCache.saveConfigToken(mGlobalContext, str);
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer", "configToken write fail!token:"
					+ cfgToken + ",detail:" + e.getMessage());
			ConfigCache.saveConfigToken(mGlobalContext, str);
		}
	}

	/**
	 * 新增配置组与广播Intent action name的映射关系
	 * 
	 * @param groupNames
	 *            增加的需要进行通信消息的组名称映射
	 */
	public void addIntentActionNameMapping(String[] groupNames) {
		if (groupNames == null || groupNames.length <= 0) {
			return;
		}
		for (String groupName : groupNames) {
			if (StringUtils.isBlank(groupName)) {
				continue;
			}
			// Keys use the current mAppKey, so this belongs after init; an existing non-blank
			// action is never overwritten, and repeating a name has no further effect.
			String gNameKey = EntityHelper.getConfigNameKey(mAppKey, groupName);
			// 如果已经存在映射，则不进行覆盖
			if (StringUtils.isBlank((String) mIntentNameMap.get(gNameKey))) {
				String iName = EntityHelper.getIActionNameByGroupName(mAppKey,
						groupName);
				mIntentNameMap.put(gNameKey, iName);
				LogUtil.Logd("ConfigContainer", "add action:gName:" + gNameKey
						+ ",iName:" + iName);
			}
		}
	}

	/**
	 * 添加额外某个配置到配置组中进行监听
	 * @param appKey
	 * @param groupName
	 * @param isPre
	 */
	public void addExtraGroup(String appKey, String groupName,
			boolean isPre) {
		if (mGlobalContext == null) {
			LogUtil.Loge("ConfigContainer", "pls invoke init first!");
			return;
		}
		if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(groupName)) {
			return;
		}

		// The group is recorded as requested even if the sync below fails, so isGroupEverRequested
		// returns true for it from now on.
		mAllBizGroupNames.addIfAbsent(groupName);
		if (isAddedConfigGroupMiss(appKey, groupName)) {
			// 当前组不在，进行同步操作
			String localConfigToken = null;
			if (mCfgToken != null) {
				localConfigToken = mCfgToken.getToken();
			}
			// A null token is passed on when none is cached, which makes configSyncByInit request
			// a token first; unlike init, token expiry is not checked here.
			this.configSyncByInit(new String[] { groupName }, localConfigToken);
		}
	}

	/**
	 * 对外取值方法,从内存中取出相应结果返回
	 * @param groupName
	 *            取值的组名
	 * @return Config 返回的值
	 */
	public Config getConfig(String groupName) {
		return getConfigByGroupName(groupName);
	}

	/**
	 * 对外取值方法,从内存中取出相应结果返回
	 * @param groupName
	 *            组名称
	 * @param key
	 *            具体KEY值
	 * @param defaultValue
	 *            取值失败的时候的默认值
	 * @return Object 返回对应值或默认值
	 */
	public Object getConfig(String groupName, String key, Object defaultValue) {
		return this.getConfig(mAppKey, groupName, key, defaultValue);
	}

	/**
	 * 对外取值方法,从内存中取出相应结果返回
	 * @param appKey
	 *            唯一ID
	 * @param groupName
	 *            组名称
	 * @param key
	 *            具体KEY值
	 * @param defaultValue
	 *            取值失败的时候的默认值
	 * @return Object 返回对应值或默认值
	 */
	public Object getConfig(String appKey, String groupName, String key,
			Object defaultValue) {
		// An empty store or any empty argument returns defaultValue without a lookup.
		if (mConfigMap == null || mConfigMap.isEmpty()
				|| StringUtils.isEmpty(appKey)
				|| StringUtils.isEmpty(groupName)
				|| StringUtils.isEmpty(key)) {
			return defaultValue;
		}
		try {
			String mapKey = EntityHelper.getConfigNameKey(appKey, groupName);
			ValidConfig vcfg = (ValidConfig) mConfigMap.get(mapKey);
			Config cfg = null;
			if ((cfg = EntityHelper.vcfg2cfg(vcfg)) == null) {
				return defaultValue;
			}
			// A null from getVal falls back to defaultValue; getVal is called twice, once to test
			// and once to return.
			return cfg.getVal(key) != null ? cfg.getVal(key) : defaultValue;
		} catch (Exception e) {
			// Any exception during lookup or conversion is logged and answered with defaultValue.
			LogUtil.Loge("ConfigContainer", "getConfig error,groupName:"
					+ groupName + ",key:" + key + ",defaultValue:"
					+ defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 对外取值方法,从内存中取出相应结果返回
	 * @param groupName
	 * @return Config
	 */
	public Config getConfigByGroupName(String groupName) {
		return getConfigByGroupName(mAppKey, groupName);
	}

	/**
	 * 对外取值方法,从内存中取出相应结果返回
	 * @param appKey
	 * @param groupName
	 * @return Config
	 */
	public Config getConfigByGroupName(String appKey, String groupName) {

		// Returns null for an empty name, an unbuildable key or no cached entry; no request is
		// made for missing groups.
		if (StringUtils.isEmpty(groupName)) {
			return null;
		}
		String mapKey = EntityHelper.getConfigNameKey(appKey, groupName);
		if (StringUtils.isEmpty(mapKey)) {
			return null;
		}
		ValidConfig vcfg = (ValidConfig) mConfigMap.get(mapKey);
		if (vcfg == null) {
			return null;
		}
		return EntityHelper.vcfg2cfg(vcfg);
	}

	/**
	 * 获取groupName对应的广播action
	 * @param groupName
	 *            注册到配置中心的配置组的名称
	 * @return 广播action名称
	 */
	public String getIntentActionName(String groupName) {
		if (StringUtils.isBlank(groupName)) {
			return null;
		}
		String gNameKey = EntityHelper.getConfigNameKey(mAppKey, groupName);
		// Groups without their own mapping share the app-wide default action.
		String ret = (String) mIntentNameMap.get(gNameKey);
		if (!StringUtils.isBlank(ret)) {
			return ret;
		} else {
			// 默认传递统一的广播消息
			return getDefaultIActionName(mAppKey);
		}
	}

	/**
	 * @return 返回当前的本地缓存Token
	 */
	public String getTokenValue() {
		if (mCfgToken != null) {
			return mCfgToken.getToken();
		}
		return null;
	}

	/**
	 * 从一堆配置对象集合中拿出当前与内存中最新的内容对比,判断哪一些cache是需要进行更新的
	 * @param validConfigs
	 * @return 返回有更新的Configlist
	 */
	public Map getUpdatedConfigs(Map validConfigs) {
		// With nothing in memory every incoming entry counts as updated, and the same map object
		// is handed back rather than a copy.
		if (validConfigs == null || validConfigs.isEmpty() || mConfigMap == null
				|| mConfigMap.isEmpty()) {
			return validConfigs;
		}
		Map ret = new ConcurrentHashMap();
		for (Iterator iter = validConfigs.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			ValidConfig vcfg = (ValidConfig) entry.getValue();
			if (vcfg == null) {
				continue;
			}
			// Incoming keys are looked up directly in mConfigMap, so they must already be in the
			// app key plus group name form.
			ValidConfig oldCfg = (ValidConfig) mConfigMap.get(entry.getKey());
			if (oldCfg == null) {
				ret.put(entry.getKey(), vcfg);
				continue;
			}
			// Kept when new or unequal by ValidConfig.equals; for example incoming {k1:v2} against
			// stored {k1:v1} is returned, while an identical entry is dropped.
			if (!vcfg.equals(oldCfg)) {
				ret.put(entry.getKey(), vcfg);
			}
		}
		return ret;
	}

	/**
	 * 通过组名获取validconfig
	 * @param groupName
	 * @return
	 */
	public ValidConfig getValidConfigByGroupName(String groupName) {
		if (StringUtils.isEmpty(groupName))
			return null;
		String key = EntityHelper.getConfigNameKey(mAppKey, groupName);
		if (StringUtils.isEmpty(key)) {
			return null;
		}
		return (ValidConfig) mConfigMap.get(key);
	}

	/**
	 * @return 返回当前appkey
	 */
	public String getAppKey() {
		return mAppKey;
	}

	/**
	 * @param appKey
	 *            标记客户端自己应用的appKey，必填
	 * @param deviceId
	 *            标示用户设备的唯一ID，必填
	 * @param version
	 *            标志用户当前应用的版本号，必填
	 * @param context
	 *            应用的上下文对象，必填
	 * @param isPrd
	 *            标记当前应用是否为线上版本
	 * @param groupNames
	 *            用于标示当前应用初始配置的配置组名称，必填
	 */
	public void init(String appKey, String deviceId, String version,
			Context context, boolean isPrd, String[] groupNames) {
		try {
			init(appKey, deviceId, version, context, isPrd, groupNames, null);
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer", "init action fail!" + e);
		}
		LogUtil.Loge("ConfigContainer", "init appKey with:" + this.mAppKey);
	}

	/**
	 * 判断 某一个配置是否在缓存失效
	 * @param groupName
	 *            配置名称
	 * @param localId
	 *            本地缓存的ID
	 * @param localVersion
	 *            本地缓存的版本号
	 * @return true:miss cache,false:not miss cache
	 */
	public boolean isGroupCacheMiss(String groupName, long localId,
			long localVersion) {
		// An empty name reports no miss, so nothing is fetched for it.
		if (StringUtils.isEmpty(groupName)) {
			return false;
		}
		String key = EntityHelper.getConfigNameKey(mAppKey, groupName);
		ValidConfig vcfg = (ValidConfig) mConfigMap.get(key);
		if (vcfg == null) {
			return true; // 新组进行拉配置
		}
		// A localId of 0 skips the id check. Example: cached id 7 version 5, with localId 0 and
		// localVersion 6, passes the id test and fails the version test, returning true.
		if (localId != 0 && localId != vcfg.getId()) {
			return true;
		}
		if (vcfg.getVersion() < localVersion) {
			return true;
		}
		return false;
	}

	/**
	 * 判断传入的参数是否为当前配置中心所关心的组名称(如果包含在每个应用的首次初始化的配置列表中,或者是通过addextraGroup的方式增加的配置,则认为可以处理)
	 * @param groupName
	 *            需要判定是否在关注容器的配置组名称
	 * @return true,判定当前参数为组容器管理的配置列表中，false:判定当前不进行处理
	 */
	public boolean isGroupEverRequested(String groupName) {

		// Blank names are reported as requested, so this check never filters them out.
		if (StringUtils.isBlank(groupName)) {
			return true;
		}
		// The list holds the init group names plus every name passed to addExtraGroup, without
		// duplicates.
		return mAllBizGroupNames.contains(groupName);
	}

	/**
	 * 沉淀下行配置到磁盘中.将更新后的配置进行文件模式持久化磁盘存储.
	 * @param configs
	 *            需要同步到磁盘的配置 组名,validConfig
	 */
	synchronized public void saveConfigs2disk(Map configs) {
		if (configs == null || configs.isEmpty()) {
			return;
		}
		ValidConfig temp = null;
		// Files are named by the app key and each config's own name, not by the map key.
		for (Iterator it = configs.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			temp = (ValidConfig) entry.getValue();
			if (temp == null) {
				continue;
			}
			try {
				LogUtil.Logd("ConfigContainer",
						"save config content with appKey:" + mAppKey
								+ ",configName:" + temp.getConfigName());
				CCFileUtil.write(this.mGlobalContext, mAppKey,
						temp.getConfigName(), JSON.toJSONString(temp));
			} catch (Exception e) {
				LogUtil.Loge("ConfigContainer",
						"config to disk error,groupName:" + entry.getKey());

			} finally {
				// Runs whether or not the write succeeded, so the config's version is dequeued
				// from ConfigStatusUtil either way.
				ConfigStatusUtil.dequeue(mAppKey, temp.getConfigName(),
						String.valueOf(temp.getVersion()));
			}
		}
	}

	/**
	 * 发送广播消息
	 * @param intentActionName
	 */
	private void sendBroadcastMsg(String intentActionName) {
		// No context means no broadcast and no log.
		if (mGlobalContext == null) {
			return;
		}
		// 统一处理广播消息
		mIntent = new Intent();
		// A fresh Intent is built on each call and kept in mIntent; a blank action falls back to
		// the app-wide default.
		if (StringUtils.isBlank(intentActionName)) {
			String defaultIName = getDefaultIActionName(mAppKey);
			this.mIntent.setAction(defaultIName);
		} else {
			this.mIntent.setAction(intentActionName);
		}

		mGlobalContext.sendBroadcast(mIntent);
		// Logged at error level, so the action name is written even in release mode.
		LogUtil.Loge("ConfigContainer",
				"intent actionName:"
						+ mIntent.getAction());
	}

	/**
	 * 将配置具体内容设置到configMap中,并发送对应的广播消息
	 * 
	 * @param configs
	 */
	public void setConfigs(Map configs) {
		if (configs == null || configs.isEmpty()) {
			return;
		}
		// Entries are stored under the caller's keys before any broadcast, so receivers reading
		// back through getConfig see the new values.
		mConfigMap.putAll(configs);
		ValidConfig vcfg;
		String gNameKey; // 用于存储组名称key
		String iName;// 用于存储groupNamekey对应的IActionName
		String defaultIName;
		boolean sendDefault = false;
		// 是否需要进行默认的普通广播消息发送
		for (Iterator iter = configs.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (entry.getValue() == null) {
				continue;
			}
			vcfg = (ValidConfig) entry.getValue();
			if (vcfg == null) {
				continue;
			}
			// 抽取组名称，查询action
			gNameKey = EntityHelper.getConfigNameKey(mAppKey,
					vcfg.getConfigName());
			// 通过组名取出广播消息action
			iName = (String) mIntentNameMap.get(gNameKey);
			LogUtil.Logd("ConfigContainer", "send action:gName:" + gNameKey
					+ ",iName:" + iName);
			// Groups with no mapped action share one default broadcast after the loop: three
			// unmapped groups send it once, while each mapped group sends its own.
			if (StringUtils.isBlank(iName)) {
				sendDefault = true;
				continue;
			}
			sendBroadcastMsg(iName);
		}
		if (sendDefault) {
			// 发送默认的普通广播消息
			defaultIName = getDefaultIActionName(mAppKey);
			sendBroadcastMsg(defaultIName);
		}
	}

	/**
	 * 保存新的配置token
	 * @param configToken
	 * @param gNames
	 */
	public void setConfigToken(ConfigToken configToken,String[] gNames) {
		// A null token never replaces the stored one, because saveConfigToken also returns on
		// null.
		if (configToken == null && mCfgToken == null) {
			return;
		}
		saveConfigToken(configToken);
	}

	public void uninit() {

	}

	@Override
	public String toString() {
		// Prints the whole map, so output grows with every cached group.
		return "ConfigContainer [mConfigMap=" + mConfigMap + "]";
	}
}
