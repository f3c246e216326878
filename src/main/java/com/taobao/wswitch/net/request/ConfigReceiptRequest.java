package com.taobao.wswitch.net.request;

import com.taobao.wswitch.model.ConfigFile;
import com.taobao.wswitch.model.XcmdGroupEntity;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.ReceiptUtil;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.ReflectUtil;

/**
 * Tells the config center through the gateway how fetching a config went (data: appKey,
 * configName, configId, version, result = SUCCESS or the failure reason), for the configs whose
 * status asks for it (EntityHelper.isReceiptedNeeded). Nothing waits for the answer.
 */
class ConfigReceiptRequest {

	static final String API_NAME = "mtop.configcenter.config.receipt";
	static final String VERSION = "1.0";

	static void doReceipt(ConfigFile configFile, String failReason) {
		if (configFile != null && EntityHelper.isReceiptedNeeded(configFile.getStatus())) {
			send(configFile.getName(), configFile.getId(), String.valueOf(configFile.getVersion()), failReason);
		}
	}

	static void doReceipt(XcmdGroupEntity entity, String failReason) {
		if (entity != null && EntityHelper.isReceiptedNeeded(entity.getS())) {
			send(entity.getG(), entity.getI(), entity.getV(), failReason);
		}
	}

	private static void send(String configName, Long configId, String version, String failReason) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("appKey", ReceiptUtil.getAppKey());
		data.put("configName", configName);
		data.put("configId", configId == null ? null : String.valueOf(configId));
		data.put("version", version);
		data.put("result", failReason == null ? "SUCCESS" : failReason);
		MtopRequest request = new MtopRequest();
		request.setApiName(API_NAME);
		request.setVersion(VERSION);
		request.setData(ReflectUtil.converMapToDataStr(data));
		Mtop.instance(ReceiptUtil.getContext()).build(request, null).asyncRequest();
	}
}
