package com.taobao.wswitch.net.request;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.ReflectUtil;

/**
 * Asks the config center through the gateway for the content of config groups (data: appKey,
 * token, groupNames as a JSON array); ConfigDetailRequestListener takes the answer.
 */
public class ConfigDetailInitRequest {

	public static final String API_NAME = "mtop.configcenter.config.detail";
	public static final String VERSION = "1.0";

	private final String[] groupNames;
	private final String token;
	private final int loopTime;

	public ConfigDetailInitRequest(String[] groupNames, String token, int loopTime) {
		this.groupNames = groupNames;
		this.token = token;
		this.loopTime = loopTime;
	}

	public void syncByDefault() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("appKey", ConfigContainer.getInstance().getAppKey());
		data.put("token", token);
		data.put("groupNames", JSON.toJSONString(groupNames));
		MtopRequest request = new MtopRequest();
		request.setApiName(API_NAME);
		request.setVersion(VERSION);
		request.setData(ReflectUtil.converMapToDataStr(data));
		Mtop.instance(ConfigContainer.getInstance().mGlobalContext).build(request, null)
				.addListener(new ConfigDetailRequestListener(groupNames, loopTime)).asyncRequest();
	}
}
