/*
 * Wraps android.util.Log for the given tag and message: error and warning lines are always
 * written, while debug and info lines appear only after setIsRelease(false). Calls with a blank
 * tag or message write nothing.
 */
package com.taobao.wswitch.util;

import android.util.Log;

import mtopsdk.common.util.StringUtils;

public class LogUtil {

	/**
	 * Starts true, so debug and info output is off by default.
	 */
	private static boolean isRelease=true;
	
	
	public static void Logd(String tag,String msg){
		if(!isRelease){
			if(isParamLegal(tag, msg)){
				Log.d(tag, msg);
			}
		}
	}
	
	
	public static void Loge(String tag,String msg){
		if(isParamLegal(tag, msg)){
			Log.e(tag, msg);
		}
	}
	
	
	public static void Logi(String tag,String msg){
		if(!isRelease){
			if(isParamLegal(tag, msg)){
				Log.i(tag, msg);
			}
		}
	}
	
	
	public static void Logw(String tag,String msg){
		if(isParamLegal(tag, msg)){
			Log.w(tag, msg);
		}
	}
	
	
	private static boolean isParamLegal(String tag,String msg){
		if(StringUtils.isBlank(tag)
				|| StringUtils.isBlank(msg)){
			return false;
		}
		return true;
	}


	/**
	 * @param release the isRelease to set
	 */
	public static void setIsRelease(boolean release) {
		isRelease = release;
	}
	
	
}
