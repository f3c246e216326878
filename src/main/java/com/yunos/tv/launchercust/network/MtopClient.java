/*
 * Sends one MTOP API call and builds signed parameter maps, plus static file helpers. The
 * three-argument constructor stores one data key/value pair and the API name, which sendRequest
 * posts and buildSignedParams signs. The static writeFile and readPlaylist are both synchronized
 * on the class, so they never run at the same time.
 */
package com.yunos.tv.launchercust.network;

import anetwork.channel.monitor.speed.LauncherLog;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.yunos.tv.launchercust.analytics.MtopConfig;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.util.ReflectUtil;

public class MtopClient {
	private ISecureSignatureComponent mSignatureComp;
	private java.util.Map params;
	private String apiName;
	public MtopClient(){
	}
	
	public MtopClient(String dataKey,String dataValue,String apiName){
		params = new HashMap<String, String>();
		params.put(dataKey,dataValue);
		this.apiName = apiName;
		
	}
	
	/**
	 * Starts the platform chmod command with the given mode and path; an IOException from starting
	 * it is only printed, and the command's exit status is not checked.
	 */
	public static void setFilePermissions(String filePath,String modeBit){
		try {
			Runtime.getRuntime().exec("chmod "+modeBit+" "+ filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Appends content when isAppend is true, otherwise replaces the file; errors are printed, not
	 * thrown.
	 */
	public synchronized static void writeFile(String filePath,String content,boolean isAppend){
		FileWriter fileWriter = null;
		try {
		    fileWriter = new FileWriter(filePath,isAppend);
			fileWriter.write(content);
		}catch(Exception ex){
			ex.printStackTrace();
		} finally{
			try {
				fileWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each half of a tab-split line keeps the text between its first and second colon, so
	 * "name:a\turl:b" maps a to b. A line containing FAILED adds FAILED->FAILED instead; malformed
	 * lines are skipped silently, and an open or read failure returns null.
	 */
	public synchronized static HashMap readPlaylist(String filePath){
		HashMap<String,String> playlist = new HashMap<String, String>();
		try {
			FileReader fileReader = new FileReader(filePath);
			BufferedReader reader = new BufferedReader(fileReader);
			String line = null;
			while((line = reader.readLine())!=null){
				LauncherLog.debug("read from playlist:"+line);
				try{
					if(line.contains("FAILED")){
						playlist.put("FAILED","FAILED");
						continue;
					}
					// line format: "<key label>:<key>\t<value label>:<value>"
					if(!StringUtils2.isEmpty(line)){
						playlist.put(line.split("\t")[0].split(":")[1], line.split("\t")[1].split(":")[1]);
					}
				}catch(Exception ex){
					
				}
			}
			fileReader.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return playlist;
		
	}

	public final String sendRequest() {
		MtopConfig.switchEnvByProperty();
		MtopRequest request = new MtopRequest();
		request.setApiName(this.apiName);
		request.setVersion("1.0");
		request.setNeedEcode(true);
		// The single key/value pair from the constructor becomes the request's data string.
		request.setData(ReflectUtil.converMapToDataStr(params));
		MtopBuilder builder = MtopConfig.getMtop().build(request, "6000000@lcts_2.2.0");
		MtopResponse response = builder.reqMethod(MethodEnum.POST).syncRequest();
		// Any outcome other than API-level success returns null, so callers must handle null.
		if (response.isApiSuccess()) {
			return response.getDataJsonObject().toString();
		}

		return null;
	}

	/**
	 * Uses only the apiName field, not params; the returned map carries the request fields plus a
	 * sign value computed over API, version, time, data and both device ids under upper-case keys.
	 */
	public final Map buildSignedParams(String data) {
		Map params = new HashMap();
		params.put("ttid", "6000000@lcts_2.2.0");
		params.put("v", "1.0");
		params.put("imei", "D1C91C6EA9E79D50F209D8DCB1359D81");
		params.put("imsi", "D1C91C6EA9E79D50F209D8DCB1359D81");
		params.put("appKey", DeviceInfo.getAppKey());
		params.put("api", this.apiName);
		// the current time in seconds, the same value is signed below
		params.put("t", String.valueOf(System.currentTimeMillis() / 1000L));
		params.put("data", data);
		LauncherLog.debug(" -- initParams, data:"+data);

		String api = this.apiName;
		String v = "1.0";
		String t = (String) params.get("t");
		String imei = "D1C91C6EA9E79D50F209D8DCB1359D81";
		String imsi = "D1C91C6EA9E79D50F209D8DCB1359D81";
		String appKey = DeviceInfo.getAppKey();

		// The signature component is fetched once per instance and reused by later calls.
		if (mSignatureComp == null) {
			mSignatureComp =  SecurityGuardManager.getInstance(DeviceInfo.getAppContext()).getSecureSignatureComp();			
		}
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("API", api);
		paramsMap.put("V", v);
		paramsMap.put("TIME", t);
		paramsMap.put("DATA", data);
		paramsMap.put("IMEI", imei);
		paramsMap.put("IMSI", imsi);
		
	    SecurityGuardParamContext context = new SecurityGuardParamContext();
		context.appKey = appKey;
		context.paramMap = paramsMap;
		context.requestType = 3;
		params.put("sign", mSignatureComp.signRequest(context));
		LauncherLog.debug(" -- initParams:"+params.toString());
		return params;
	}
}
