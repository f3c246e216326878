package com.taobao.wswitch.net.request;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.ReflectUtil;

/**
 * Registers for a config center token through the gateway (data: appKey, groupNames as a JSON
 * array); TokenRequestListener takes the answer.
 */
public class ConfigTokenRequest {

	public static final String API_NAME = "mtop.configcenter.token.register";
	public static final String VERSION = "1.0";

	public static void synConfigTokenRequest(String[] groupNames, int loopTime) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("appKey", ConfigContainer.getInstance().getAppKey());
		data.put("groupNames", JSON.toJSONString(groupNames));
		MtopRequest request = new MtopRequest();
		request.setApiName(API_NAME);
		request.setVersion(VERSION);
		request.setData(ReflectUtil.converMapToDataStr(data));
		Mtop.instance(ConfigContainer.getInstance().mGlobalContext).build(request, null)
				.addListener(new TokenRequestListener(groupNames, loopTime)).asyncRequest();
	}
}
