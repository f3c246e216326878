/*
 * Applies pushed config updates in the background. For each entity in the list it downloads
 * content from the CDN location in the entity's r and parses it into a unit map. If the entity is
 * newer than, or replaces, the group's current config, it updates that config and sends a success
 * receipt. Updated groups are handed to ConfigContainer and saved to disk in one batch, and then
 * the queued status of every entity is cleared.
 */
package com.taobao.wswitch.net.request;

import android.os.AsyncTask;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.XcmdGroupEntity;
import com.taobao.wswitch.util.CdnResourceUtil;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.common.util.StringUtils;

 public class XcmdSyncRequest extends AsyncTask{
	
	private final List xcmdResEntities; 
	
	public XcmdSyncRequest(List xcmdResEntities) {
		this.xcmdResEntities = xcmdResEntities;
	}
	
	/**
	 * Dequeues each entity by group and version, whether it was applied, skipped or failed.
	 */
	private void removeRequestRecord() {
		
		if (xcmdResEntities == null || xcmdResEntities.size() <= 0) {
			return;
		}
		
		for (Iterator iterator = xcmdResEntities.iterator(); iterator.hasNext();) {
			XcmdGroupEntity xcmdGroupEntity = (XcmdGroupEntity) iterator.next();
			ConfigStatusUtil.dequeue(null, xcmdGroupEntity.getG(), xcmdGroupEntity.getV());
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		
		if (xcmdResEntities == null || xcmdResEntities.isEmpty()) { 
			return null;
		}
		
		//本次请求成功的X命令更新集合
		Map xcCfgItems = new ConcurrentHashMap();
		
		for (Iterator iterator = xcmdResEntities.iterator(); iterator.hasNext();) {
			XcmdGroupEntity xcmdGroupEntity = (XcmdGroupEntity)iterator.next();
			int status = xcmdGroupEntity.getS();
			String result = CdnResourceUtil.syncCdnResource(xcmdGroupEntity.getR(), "SyncXcommandFromCdn");
			// A null result sends a failure receipt; an empty string is neither receipted nor
			// applied.
			if (result == null) {
				//send failed receipt for server to retry
				ConfigReceiptRequest.doReceipt(xcmdGroupEntity, "CDN_FILE_DOWNLOAD_FAILED");
				continue;
			}
			
			if (!StringUtils.isEmpty(result)) {
				
				if(EntityHelper.isDefaultDecryptionNeeded(status)){
					LogUtil.Logd("ConfigContainer", "invoke security to decryption");
				}
				
				Map resultMap = EntityHelper.getConfigKeyValueDetailByJson(result);
				
				if(resultMap == null){
					LogUtil.Loge("ConfigContainer", "content map is empty!" + "groupName:" + xcmdGroupEntity.getG()
							+ ",version:" + xcmdGroupEntity.getV() + ",uri:" + xcmdGroupEntity.getR());
					//send failed receipt for server to retry
					ConfigReceiptRequest.doReceipt(xcmdGroupEntity,"CDN_FILE_PARSE_FAILED");
					continue;
				}
				
				ValidConfig curConfig = ConfigContainer.getInstance().getValidConfigByGroupName(
				        xcmdGroupEntity.getG());
				// A group not yet in memory starts as a fresh config named after the entity. An
				// existing one is skipped, with no receipt, when the entity's id is 0 or equals
				// the current id and the current version is not lower: current id 5, version 10
				// skips i=5 v="10" but applies i=7 v="3".
				if (curConfig == null) {
					curConfig = new ValidConfig();
					curConfig.setConfigName(xcmdGroupEntity.getG());
				} else if (!(xcmdGroupEntity.getI() != 0 && xcmdGroupEntity.getI() != curConfig.getId().longValue())
						    && curConfig.getVersion() >= Long.valueOf(xcmdGroupEntity.getV())) {
		            // same config id and no newer version: skip
		            continue;
				}
				
				//send receipt success
				ConfigReceiptRequest.doReceipt(xcmdGroupEntity, null);
				
				//组装下一次需要保存的全量配置集合
				curConfig.setKcfgWithTimerMap(resultMap);
				curConfig.setLastUpdateTime(System.currentTimeMillis());
				curConfig.setVersion(Long.valueOf(xcmdGroupEntity.getV()));
				curConfig.setStatus(xcmdGroupEntity.getS());
				curConfig.setId(xcmdGroupEntity.getI());
				
				String configItemKey = EntityHelper.getConfigNameKey(null, curConfig.getConfigName());
				if (!StringUtils.isEmpty(configItemKey)) {
					xcCfgItems.put(configItemKey, curConfig);
				}
				
			}
		}
		
		// Nothing is pushed or saved when every entity failed or was skipped.
		if (!xcCfgItems.isEmpty()) {
			ConfigContainer.getInstance().setConfigs(xcCfgItems);
			ConfigContainer.getInstance().saveConfigs2disk(xcCfgItems);
		}
		
		//清除同步队列的状态
		removeRequestRecord();
		
		return null;
	}

}
