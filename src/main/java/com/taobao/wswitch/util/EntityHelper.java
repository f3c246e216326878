/*
 * Converts configuration data between JSON strings, Config objects and ValidConfig objects with
 * fastjson, and builds the string keys and broadcast action names that identify a configuration.
 * string2ValidConfig accepts either JSON form and goes through string2Config and cfg2vcfg when the
 * text is a plain Config; getConfigKeyValueDetailByJson and getMtopResultDetail both rely on
 * string2Map. The parsing helpers log failures and return null instead of throwing. string2Map and
 * getConfigKeyValueDetailByJson return an empty map for blank input, so callers can tell "nothing
 * there" from "unreadable". The flag helpers each test one bit of an int code.
 */
package com.taobao.wswitch.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.Config;
import com.taobao.wswitch.model.ConfigFile;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.ValidConfigUnit;
import com.taobao.wswitch.model.XcmdGroupEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.BaseOutDo;

public class EntityHelper {

	
	/**
	 * filter ValidConfig object from Config object
	 * 
	 * @param config
	 * @return
	 */
	public static ValidConfig cfg2vcfg(Config config){
		if(config==null){
			return null;
		}
		
		Map<String,String> configData=config.getData();
		
		//没数据要来干什么呢？
		if(configData==null || configData.isEmpty()){
			return null;
		}
		
		// Blank keys are skipped and values are copied unchecked; if every key was blank the
		// method returns null rather than an empty ValidConfig.
		Map<String,ValidConfigUnit> configUnits=new HashMap<String,ValidConfigUnit>();
		
		Iterator<Entry<String, String>> iter=configData.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, String> record=iter.next();
			String key=record.getKey();
			if(StringUtils.isBlank(key)){
				continue;
			}
			
			String value=record.getValue();
			ValidConfigUnit configUnit=new ValidConfigUnit(key, value);
			
			configUnits.put(key, configUnit);
		}
		
		if(configUnits.isEmpty()){
			return null;
		}
			
		// Only the data map is rebuilt; id, name, refer, version, status and last update time are
		// copied one by one, so a Config field not listed here is lost in the conversion, and
		// vcfg2cfg copies the same list back.
		ValidConfig validConfig=new ValidConfig();
		validConfig.setId(config.getId());
		validConfig.setConfigName(config.getConfigName());
		validConfig.setRefer(config.getRefer());
		validConfig.setVersion(config.getVersion());
		validConfig.setStatus(config.getStatus());
		validConfig.setLastUpdateTime(config.getLastUpdateTime());
		validConfig.setKcfgWithTimerMap(configUnits);
		
		return validConfig;
	}
	
	/**
	 * change a Config object to json string
	 * 
	 * @param config
	 * @return
	 */
	public static String config2string(Config config){
		return config==null?null:JSON.toJSONString(config);
	}
	
	/**
	 * 通过appKey,configName,uniqueCode 返回配置的key值
	 * 
	 * @param appKey	为空则用默认值代替
	 * @param configName	不能为空
	 * @return	返回appKey,configName字符串，中间用“,”隔开；如果configName为空，返回null
	 */
	public static String getConfigKey(String appKey,String configName,String uniqueCode){
		// Builds "appKey,configName[,uniqueCode]". For example, "a","c","r" gives "a,c,r", and
		// "a","c",null gives "a,c". An empty appKey takes the container's default key.
		if(StringUtils.isEmpty(configName)){
			return null;
		}
		
		StringBuffer sb=null;
		if(StringUtils.isEmpty(appKey)){
			sb=new StringBuffer(ConfigContainer.getInstance().getAppKey());
		}else{
			sb=new StringBuffer(appKey);
		}
		
		sb.append(","+configName);
		
		if(!StringUtils.isEmpty(uniqueCode)){
			sb.append(","+uniqueCode);
		}
		
		return sb.toString();
	}
	
	
	/**
	 * change json string to config fileds detail Map
	 * 
	 * @param content
	 * @return
	 */
	public static Map getConfigKeyValueDetailByJson(String content){
		// Gives an empty map for blank content but null when the content is not valid JSON,
		// because string2Map returns null then, so callers can tell the two apart.
		Map configUnits=new HashMap();
		if(StringUtils.isBlank(content)){
			return configUnits;
		}
		
		Map keyValueDetail=string2Map(content);
		
		if(keyValueDetail==null){ 
			return null;
		}else if(keyValueDetail.isEmpty()){
			return configUnits;
		}
		
		// extCfgAttrs holds a second JSON text that maps a key to a list of restore value, start
		// time and stop time; it is removed before the loop so it does not become a unit itself.
		String extAttribute=(String)keyValueDetail.get("extCfgAttrs");
		Map extAttributeMap=new HashMap();
		if(!StringUtils.isBlank(extAttribute)){
			try{
				extAttributeMap=JSON.parseObject(extAttribute, new TypeReference<Map>(){});
			}catch(Exception e){
				LogUtil.Loge("ConfigContainer", "config ext content to Map action fail!extContent:"+extAttributeMap+",detail:"+e.getMessage());
			}
		}
		
		keyValueDetail.remove("extCfgAttrs");
		
		//****************************begin:add ext attributes************************
		Iterator iter=keyValueDetail.entrySet().iterator();
		while(iter.hasNext()){
			Entry record=(Entry)iter.next();
			String key=(String)record.getKey();
			String value=(String)record.getValue();
			if(StringUtils.isBlank(key)
					|| StringUtils.isBlank(value)){
				continue;
			}
			
			ValidConfigUnit detail=new ValidConfigUnit(key, value);
			// A list with fewer than three entries leaves the unit without timer data. Example:
			// {"a":"1","extCfgAttrs":"{\"a\":[\"0\",\"100\",\"200\"]}"} gives unit a with value
			// "1", restore value "0", start 100 and stop 200; an entry whose value is blank is
			// skipped.
			List timerAttr=(List)extAttributeMap.get(key);
			if(timerAttr==null || timerAttr.isEmpty() || timerAttr.size()<3){
				configUnits.put(key, detail);
				continue;
			}
			
			detail.setRestoreValue((String)timerAttr.get(0));
			// string2Long gives null for a blank or non-numeric time, so that bound is left unset.
			detail.setStartTime(string2Long((String)timerAttr.get(1)));
			detail.setStopTime(string2Long((String)timerAttr.get(2)));
			
			configUnits.put(key, detail);
		}
		//****************************end:add ext attributes**************************
		
		
		return configUnits;
	}
	
	
	/**
	 * 通过featureKey获得configName
	 * 
	 * @param featureKey
	 * @return
	 */
	public static String getConfigNameByKey(String featureKey){
		if(StringUtils.isEmpty(featureKey)){
			return null;
		}
		
		// Takes the second comma-separated part, the configName of a key built by getConfigKey:
		// "a,c,r" gives "c", while "a" with no comma gives null.
		String [] splits=featureKey.split(",");
		return splits.length>=2?splits[1]:null;
	}
	
	
	/**
	 * 通过appKey,configName 返回配置的key值
	 * 
	 * @param appKey	为空则用默认值代替
	 * @param configName	不能为空
	 * @return	返回appKey,configName字符串，中间用“,”隔开；如果configName为空，返回null
	 */
	public static String getConfigNameKey(String appKey,String configName){
		if(StringUtils.isEmpty(configName)){
			return null;
		}
		
		// Same as getConfigKey without the uniqueCode part: "a","c" gives "a,c", and an empty
		// appKey takes the container's default key.
		StringBuffer sb=new StringBuffer();
		if(StringUtils.isEmpty(appKey)){
			sb.append(ConfigContainer.getInstance().getAppKey());
		}else{
			sb.append(appKey);
		}
		
		sb.append(","+configName);
		
		return sb.toString();
	}
	
	
	/**
	 * 根据appKey获得Intent Action名字，用于跨进行通信
	 * 
	 * @param appKey
	 * @return	失败直接返回配置的默认值
	 */
	public static String getIActionNameByAppKey(String appKey){
		// A blank appKey yields the shared action name; otherwise the appKey is appended after an
		// underscore.
		return StringUtils.isBlank(appKey)?"com.taobao.taobao.config.update.notify":"com.taobao.taobao.config.update.notify"+"_"+appKey;
	}
	
	
	public static String getIActionNameByGroupName(String appKey,String groupName){
		return "com.taobao.taobao.config.update.notify"+"_"+appKey+"_"+groupName;
	}
	
	
	/**
	 * get detail responded string by mtop return result
	 * 
	 * @param bod
	 * @return
	 */
	public static String getMtopResultDetail(BaseOutDo bod){
		if(bod==null){
			LogUtil.Loge("ConfigContainer", "mtop result is null!");
			return null;
		}
		
		// The mtop data is taken as JSON object text, and its "result" entry, itself a string, is
		// returned; a missing "result" gives null.
		String dataString=(String)bod.getData();
		
		if(StringUtils.isEmpty(dataString)){
			LogUtil.Loge("ConfigContainer", "mtop data result is null,api is:"+bod.getApi());
			return null;
		}
		
		Map dataMap=EntityHelper.string2Map(dataString);
		
		if(dataMap==null || dataMap.isEmpty()){
			LogUtil.Loge("ConfigContainer", "mtop data result map is null,api is:");
			return null;
		}
		
		String detailCont=(String)dataMap.get("result");
		return detailCont;
	}
	
	
	/**
	 * 判断是否需要使用统一的key做释放配置文件
	 * 
	 * @param code
	 * @return
	 */
	public static boolean isDefaultDecryptionNeeded(int code){
		// Tests the bit of value 2, as the next two methods test 4 and 1; a code of zero or below
		// returns false for all three. Example: code 5 has bits 1 and 4, so it needs a receipt and
		// a forced update but not this decryption.
		return code>0?(code&2)==2:false;
	}
	
	
	/**
	 * 判断是否需要强制更新配置文件
	 * 
	 * @param code
	 * @return
	 */
	public static boolean isForceUpdateNeeded(int code){
		return code>0?(code&4)==4:false;
	}
	
	
	/**
	 * 判断是否需要上报拉取结果到management
	 * 
	 * @param code
	 * @return
	 */
	public static boolean isReceiptedNeeded(int code){
		return code>0?(code&1)==1:false;
	}
	
	
	/**
	 * check if XcmdGroupEntity is com.taobao.wswitch.model.XcmdGroupEntity is usually parsed from xcmd content
	 * 
	 * @param entity
	 * @return
	 */
	public static boolean isXcmdGroupEntityLegal(XcmdGroupEntity entity){
		if(entity==null){
			return false;
		}
		
		if(StringUtils.isBlank(entity.getG())
				|| StringUtils.isBlank(entity.getR())
				|| StringUtils.isBlank(entity.getV())){
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * change mtop return value to a ConfigFile list
	 * 
	 * @param result
	 * @return
	 */
	public static List result2CfgFileList(String result){
		if(StringUtils.isEmpty(result)){
			return null;
		}
		
		
		List dataList=null;
		try{
			// Null for empty input or when fastjson cannot parse the text as an array of
			// ConfigFile; the failure is logged with the full result.
			dataList=JSON.parseArray(result,ConfigFile.class);
		}catch(Exception e){
			LogUtil.Loge("ConfigContainer", "mtop result to ConfigFile list error,result:"+result+",detail:"+e.getMessage());
		}
		
		return dataList;
	}
	
	
	public static Config string2Config(String content){
		Config res=null;
		
		if(StringUtils.isEmpty(content)){
			return res;
		}
		
		try{
			res=JSON.parseObject(content,Config.class);
		}catch(Exception e){
			LogUtil.Loge("ConfigContainer", "content to Config error,content:"+content+",error:"+e.getMessage());
		}
		
		return res;
	}
	
	
	/**
	 * convert String to Long
	 * 
	 * @param info
	 * @return
	 */
	private static Long string2Long(String info){
		Long res=null;
		
		if(StringUtils.isBlank(info)){
			return res;
		}
		
		try{
			// Long.valueOf rejects decimals and surrounding spaces; such failures are logged and
			// give null.
			res=Long.valueOf(info);
		}catch(Exception e){
			LogUtil.Loge("ConfigContainer", "string to Long value fail! value:"+info+",detail:"+e.getMessage());
		}
		
		return res;
	}
	
	
	/**
	 * 用于将json数据转换为map对象
	 * 
	 * @param value
	 * @return
	 */
	public static Map string2Map(String value){
		// Blank input gives an empty map while unparsable input gives null;
		// getConfigKeyValueDetailByJson passes this difference on to its callers.
		if(StringUtils.isBlank(value)){
			return new HashMap();
		}

		Map res=null;
			
		try{
			res=JSON.parseObject(value, new TypeReference<Map>(){});
		}catch(Exception e2){
			LogUtil.Loge("ConfigContainer", "string value to map action fail! content:"+value+",detail:"+e2.getMessage());
			res=null;
		}
		
		return res;
	}
	
	
	/**
	 * change json string to ValidConfig object
	 * 
	 * @param content
	 * @return
	 */
	public static ValidConfig string2ValidConfig(String content){
		ValidConfig res=null;
		
		if(!StringUtils.isEmpty(content)){
			Map tmp=string2Map(content);
			if(tmp==null || tmp.isEmpty()){
				return res;
			}
			
			// The presence of a kcfgWithTimerMap entry decides the format: without it the text is
			// read as a Config and filtered by cfg2vcfg, so a Config with no usable data still
			// gives null. The content is parsed twice, the first time here as a map.
			Object kcfgMap=tmp.get("kcfgWithTimerMap");
			if(kcfgMap==null){//实际上是config，需要转换成valid config
				Config config=EntityHelper.string2Config(content);
				res=EntityHelper.cfg2vcfg(config);
			}else{//本身就是valid config
				try{
					res=JSON.parseObject(content, ValidConfig.class);
				}catch(Exception e){
					LogUtil.Loge("ConfigContainer", "content to ValidConfig error,content:"+content+",error:"+e.getMessage());
				}
			}
		}
		
		return res;
	}
	
	
	/**
	 * 将对象转换为Long
	 * @param numObj
	 * @param defaultVal
	 * @return 
	 */
	public static Long toLong(Object numObj, Long defaultVal) {

		Long result = defaultVal;
		// Boxed integer types are widened directly; anything else goes through its string form.
		// Example: "12" gives 12, but a Double 1.5 gives "1.5", which parseLong rejects, so
		// defaultVal is returned, as it is for null.
		if (numObj != null) {
			if (numObj instanceof Long) {
				result = (Long)numObj;
			} else if (numObj instanceof Integer) {
				result = ((Integer)numObj).longValue();
			} else if (numObj instanceof Short) {
				result = ((Short) numObj).longValue();
			} else if (numObj instanceof Byte) {
				result = ((Byte)numObj).longValue();
			} else {
				// 其他类型可能性有多种，也可能是字符串，因此采用parseLong()方法处理
				try {
					result = Long.parseLong(String.valueOf(numObj));
				} catch (Exception e) {
					
				}
			}
		}
		
		return result;

    }
	
	
	/**
	 * change ValidConfig object to Config object
	 * 
	 * @param validConfig
	 * @return
	 */
	public static Config vcfg2cfg(ValidConfig validConfig){
		if(validConfig==null){
			return null;
		}
		
		Config config=new Config();
		config.setConfigName(validConfig.getConfigName());
		// Data is rebuilt from selectAllValues(); the other fields mirror those that cfg2vcfg
		// copies.
		config.setData(validConfig.selectAllValues());
		config.setId(validConfig.getId());
		config.setLastUpdateTime(validConfig.getLastUpdateTime());
		config.setRefer(validConfig.getRefer());
		config.setStatus(validConfig.getStatus());
		config.setVersion(validConfig.getVersion());
		
		return config;
	}
	
	
	/**
	 * change ValidConfig to json string
	 * 
	 * @param validConfig
	 * @return
	 */
	public static String vconfig2string(ValidConfig validConfig){
		return validConfig==null?null:JSON.toJSONString(validConfig);
	}
	
	
}
