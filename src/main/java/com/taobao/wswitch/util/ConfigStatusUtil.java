package com.taobao.wswitch.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import mtopsdk.common.util.StringUtils;

/**
 * Tracks which configs are marked as being updated, keyed by EntityHelper.getConfigKey.
 */
public class ConfigStatusUtil {

	/**
	 * An entry older than this, in milliseconds, no longer blocks enqueueIfAbsent and is replaced.
	 */
	private static final long TIMEOUT=10*1000L;
	
	/**
	 * Maps a config key to the System.currentTimeMillis() value at which it was marked.
	 */
	private static final ConcurrentMap<String,Long> runningConfigs=new ConcurrentHashMap<String,Long>();
	
	
	/**
	 * 解除配置队列的“更新中”状态，即允许再次被更新
	 * 
	 * @param appKey
	 * @param configName
	 */
	public static void dequeue(String appKey,String configName,String uniqueCode){
		String config=EntityHelper.getConfigKey(appKey, configName, uniqueCode);
		if(!StringUtils.isEmpty(config)){
			runningConfigs.remove(config);
		}
	}
	
	
	/**
	 * 解除一组配置“更新中”状态
	 * 
	 * @param appKey
	 * @param configNames
	 */
	public static void dequeue(String appKey,String [] configNames,String uniqueCode){
		// A null or empty array is a no-op. Every name shares the same appKey and uniqueCode.
		if(configNames==null || configNames.length<=0){
			return;
		}
		
		for(String configName:configNames){
			ConfigStatusUtil.dequeue(appKey, configName, uniqueCode);
		}
	}
	
	
	/**
	 * 给配置设置“更新中”状态
	 * 
	 * @param appKey
	 * @param configName
	 * @return
	 */
	public static boolean enqueueIfAbsent(String appKey,String configName,String uniqueCode){
		String config=EntityHelper.getConfigKey(appKey, configName,uniqueCode);
		// An empty configName yields no key and is never marked.
		if(StringUtils.isEmpty(config)){
			return false;
		}
		
		long now=System.currentTimeMillis();
		Long handleTime=runningConfigs.get(config);
		if(handleTime==null || now-handleTime>TIMEOUT){
			// Marked when no entry was there, or when the stale entry read above is still there.
			return handleTime==null ? runningConfigs.putIfAbsent(config, now)==null : runningConfigs.replace(config, handleTime, now);
		}
		
		return false;
	}
	
	
}
