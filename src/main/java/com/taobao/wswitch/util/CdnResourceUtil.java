/*
 * Downloads configuration text over HTTP with the anetwork NetworkClient, built on the container's
 * global context. syncCdnResource turns a path starting with "/" into a full URL and hands it to
 * syncCDN. It picks the production or daily host by ConfigContainer.mIsPrd and a random host
 * number from 1 to 4. syncCDN returns the body of a 200 response decoded as GBK, and "" when that
 * body is missing or longer than 20480 characters. It returns null for a blank URL, a null
 * response, any other status code or any exception.
 */
package com.taobao.wswitch.util;

import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.config.UrlRequest;
import anetwork.channel.network.NetworkClient;

import com.taobao.wswitch.business.ConfigContainer;

import java.net.URI;
import java.util.Random;

import mtopsdk.common.util.StringUtils;

public class CdnResourceUtil {

	/**
	 * 从cdn上拉取配置文本数据
	 * 
	 * @param url
	 * @return
	 */
	private static String syncCDN(String url,String configName){
		LogUtil.Logd("ConfigContainer", "[CdnResourceUtil] syncCDN start ");
		String result=null;
		if(StringUtils.isBlank(url)){
			return result;
		}
		
		LogUtil.Loge("ConfigContainer", "[CdnResourceUtil] syncCDN url:"+url);
		
		try{
			NetworkClient network=new NetworkClient(ConfigContainer.getInstance().mGlobalContext);
			Request request=new UrlRequest(null);
			request.setUri(URI.create(url));
			Response response=network.send(request);
			if(response==null){
				LogUtil.Loge("ConfigContainer", "get content by http error,result is null!url:"+url);
				String param="url="+url;
				UserTrackUtil.log("Page_ConfigCenter", 30001, configName, null, null, param);
				return result;
			}
			int responseCode=response.getStatusCode();
			
			if(responseCode==200){
				byte [] cont=response.getBytedata();
				// A 200 without a body gives "" rather than null, so callers can tell an empty
				// answer from a failed request.
				if(cont!=null){
					result=new String(cont,"GBK");
				}else{
					result="";
				}
				
				
				// Oversized text is replaced by "" and, unlike an accepted body, is not reported
				// to UserTrackUtil.
				if(result.length()>20480){
					result="";
				}else{
					String param="url="+url;
					UserTrackUtil.log("Page_ConfigCenter", 29005, configName, null, null, param);
				}
			}else{
				String detail=response.getStatusCode()+"::"+response.getStatisticData();
				LogUtil.Loge("ConfigContainer", "get content from cdn failed! url:"+url+",detail:"+detail);
				result=null;
			}
			
		}catch(Exception e){
			LogUtil.Loge("ConfigContainer", "get content from cdn exception,url:"+url+",detail:"+e.getMessage());
			result=null;
		}	

		return result;
	}
	
	
	/**
	 * 读取cdn上的资源数据
	 * 
	 * @param file
	 * @return
	 */
	public static String syncCdnResource(String file,String configName) {
		LogUtil.Logd("ConfigContainer", "[CdnResourceUtil] syncCdnResource start ");
		String result = null;        
        if(StringUtils.isBlank(file)){
        	return result;
        }
        
        LogUtil.Loge("ConfigContainer", "[CdnResourceUtil] syncCdnResource url:"+file);
        
        if (file.startsWith("/")) {
        	// Any other value, such as a full URL, is used unchanged.
        	file = String.format(ConfigContainer.getInstance().mIsPrd?"http://img%d.cdn.example/tfscom" + file:"http://img%d.daily.cdn.example/tfscom" + file, Math.abs(new Random().nextInt()) % 4 + 1);
        }
        
        result = syncCDN(file,configName);

		return result;
	}
	
}
