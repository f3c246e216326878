/*
 * Handles the reply to a config detail request for a set of group names. It first clears the
 * queued status for those groups. A failed reply is logged and tracked, and an unregistered token
 * triggers one token re-request. A successful reply becomes a list of ConfigFile entries, each
 * turned into a ValidConfig whose content is read inline or downloaded from a CDN and acknowledged
 * by a receipt. configsUpdate then pushes the results into the shared ConfigContainer and writes
 * every requested group to disk, falling back to in-memory configs.
 */
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ConfigFile;
import com.taobao.wswitch.model.ConfigMtopResponse;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.util.CdnResourceUtil;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.UserTrackUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;

class ConfigDetailRequestListener extends DefaultMtopCallback {
	
	private String[]  requestGroupNames;
	/**
	 * Counts token retries along one request chain; onFinished increments it on MC_BIZ_UNREGISTER
	 * and passes it on to the next token request.
	 */
	private int loopTime;
	
	public ConfigDetailRequestListener() {
		
	}
	
	public ConfigDetailRequestListener(String[] requestGroupNames, int loopTime) {
		this.requestGroupNames = requestGroupNames;
		this.loopTime = loopTime;
	}
	
	/**
	 * Does nothing when no group names were requested, so even a successful reply is neither
	 * applied nor saved in that case.
	 */
	private void configsUpdate(Map newConfigUnitsMap) {
		
		//no group need to be initialized
		if(requestGroupNames == null || requestGroupNames.length <= 0) {
			return;
		}
		
		//configMap是新的配置
		Map configMap = ConfigContainer
				.getInstance().getUpdatedConfigs(newConfigUnitsMap);
		
		// A null result from getUpdatedConfigs is treated as empty; only a non-empty result goes
		// to setConfigs, while the save below runs either way.
		if (configMap == null) {
			configMap = new HashMap();
		} else if(!configMap.isEmpty()) {
			ConfigContainer.getInstance().setConfigs(configMap);
		}
		
		// A separate copy, so groups added in the loop below reach disk without entering the map
		// passed to setConfigs.
		Map configMapToSave = new HashMap();
		configMapToSave.putAll(configMap);
		long now = System.currentTimeMillis();
		
		for (String groupName : requestGroupNames) {
			
			if (StringUtils.isBlank(groupName)) {
				continue;
			}
			
			String configMapKey = EntityHelper.getConfigNameKey(null, groupName);
			
			//拿新的内存map的值来初始化需要存储到本地的集合
			if(!StringUtils.isBlank(configMapKey) && configMapToSave.get(configMapKey) == null) {
				 //先从原有的内存中拿
				ValidConfig validConfig = ConfigContainer
						.getInstance().getValidConfigByGroupName(groupName);
				// Every group filled in this way gets the same timestamp, now; a requested group
				// with no config in memory is left out of the save.
				if (validConfig != null) {
					validConfig.setLastUpdateTime(now);
					configMapToSave.put(configMapKey, validConfig);
				}
			}
		}
		//保存到本地
		ConfigContainer.getInstance().saveConfigs2disk(configMapToSave);
	}
	
	/**
	 * Returns null whenever the content cannot be obtained or parsed, after a failure receipt on
	 * the download and parse paths; a success receipt goes out only once the parsed map is
	 * attached.
	 */
	private ValidConfig getConfigByConfigFile(ConfigFile configFile) {
		if (configFile == null) {
			return null;
		}
		ValidConfig validConfig = new ValidConfig(configFile.getId(),
				configFile.getName(), null, configFile.getRefer(),
				configFile.getVersion(), configFile.getStatus());
		validConfig.setSyncPeriod(configFile.getSyncPeriod());

		String cfgName = configFile.getName();
		try {
			String result = null;
			String refer = configFile.getRefer();
			// An empty refer means the content travels inline in the file's data; otherwise refer
			// is the CDN location to download.
			if (StringUtils.isEmpty(refer)) {
				result = configFile.getData();
			} else {
				LogUtil.Logd("ConfigContainer",
						"get content from cdn:cfgName:" + cfgName + ";refer:"
								+ refer);
				result = CdnResourceUtil.syncCdnResource(refer,
						"SyncReferFromCdn");
				if (result == null) {
					ConfigReceiptRequest.doReceipt(configFile,
							"CDN_FILE_DOWNLOAD_FAILED");
					return null;
				}
			}

			if (EntityHelper.isDefaultDecryptionNeeded(configFile.getStatus())) {
				LogUtil.Logd("ConfigContainer", "invoke security to decryption");
			}

			Map resultMap = EntityHelper.getConfigKeyValueDetailByJson(result);
			if (resultMap == null) {
				ConfigReceiptRequest.doReceipt(configFile,
						"CDN_FILE_PARSE_FAILED");
				return null;
			}
			validConfig.setKcfgWithTimerMap(resultMap);
			ConfigReceiptRequest.doReceipt(configFile, null);
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer",
					"getConfigByConfigFile failed," + e.getMessage()
							+ ",cfgName:" + cfgName + ",");
			return null;
		}
		
		return validConfig;
	}
	
	@Override
	public void onFinished(MtopFinishEvent finishEvent, Object context) {
		super.onFinished(finishEvent, context);
		
		if (finishEvent == null || finishEvent.getMtopResponse() == null) {
			LogUtil.Loge("ConfigContainer",
					"invalid MtopFinishEvent or MtopResponse ");
			return;
		}
		
		MtopResponse mtopResponse = finishEvent.getMtopResponse();
		LogUtil.Logd("ConfigContainer", "init config action on data arrive");
		
		// Runs on every path that passes the event check, before success is known, so a failed
		// reply also clears the queued status.
		ConfigStatusUtil.dequeue(null, requestGroupNames, null);
		
		if (mtopResponse == null) {
			LogUtil.Loge("ConfigContainer",
					"init config request result is null!");
			return;
		}
		
		if (!mtopResponse.isApiSuccess()) {
			String retError = mtopResponse.getRetCode() + "::" + mtopResponse.getRetMsg();
			UserTrackUtil.log("Page_ConfigCenter", 30001, "SyncConfigsFromApi", retError);
		
			String logMsg = "init config request fail,detail：";
			String reMsgCode = mtopResponse.getRetCode();
			if ("MC_BIZ_UNREGISTER".equalsIgnoreCase(reMsgCode)) {
				logMsg += "configToken is unregistered or has missed!";
				// Starting from 0, a first unregistered reply sets 1 and asks for a new token with
				// 1; a listener holding 1 reaches 2 here and returns at once, skipping the error
				// log, so the retry happens at most once.
				loopTime++;
				if (loopTime >= 2) {
					return;
				}
				LogUtil.Loge("ConfigContainer", "synConfigTokenRequest retry,loopTime:" + loopTime);
				ConfigTokenRequest.synConfigTokenRequest(requestGroupNames, loopTime);
			} else if ("MC_BIZ_NORESULTS".equalsIgnoreCase(reMsgCode)) {
				logMsg += "there is no available result matched on server side!";
			} else if ("MC_BIZ_EXCEPTION".equalsIgnoreCase(reMsgCode)) {
				logMsg += "there is something exception on server!";
			} else {
				logMsg += "unKnown error occured on server!";
			}
			LogUtil.Loge("ConfigContainer", logMsg + "; retError:" + retError);
			return;
		}
		
		try { //parse to configMtopResponse
			ConfigMtopResponse configMtopResponse = (ConfigMtopResponse) MtopConvert
					.mtopResponseToOutputDO(mtopResponse,
							ConfigMtopResponse.class);
			
			String result = EntityHelper.getMtopResultDetail(configMtopResponse);
			
			Map newConfigUnitsMap = new HashMap();
			
			// An empty result still runs configsUpdate with an empty map, so the requested groups
			// are re-saved from memory.
			if (StringUtils.isEmpty(result)) {
				configsUpdate(newConfigUnitsMap);
				return;
			}

			LogUtil.Logd("ConfigContainer", "mtop result content:" + result);
			List configFileList = EntityHelper.result2CfgFileList(result);
			//更新tmp configs
			if (null == configFileList || configFileList.isEmpty()) {
				configsUpdate(newConfigUnitsMap);
			} else{

				// Files that fail to convert or give an empty key are dropped; if two files share
				// a key, the later one wins.
				for (Iterator iterator = configFileList.iterator(); iterator.hasNext();) {
					ConfigFile configFile = (ConfigFile) iterator.next();
					
					ValidConfig config = getConfigByConfigFile(configFile);
					if (config != null) {
						String validConfigKey = EntityHelper.getConfigNameKey(null, config.getConfigName());
						if (!StringUtils.isEmpty(validConfigKey)) {
							newConfigUnitsMap.put(validConfigKey, config);
							String configData2Stat = "group=" + config.getConfigName() + ";version:"
									+ config.getVersion() + ";data=" + configFile.getData();
							UserTrackUtil.log("Page_ConfigCenter", 29005, "SyncConfigsFromApi", null, null, configData2Stat);
						}
					}
				}
				
				configsUpdate(newConfigUnitsMap);
			}
		} catch (Exception e) {
			LogUtil.Loge("ConfigContainer", e.getMessage());
			return;
		}
		
	}
}
