/*
 * Gates Android logging: calls with a blank tag or blank message are dropped, and debug and info
 * calls are also dropped while isRelease is true, which is the default until setIsRelease(false)
 * is called.
 */
package com.taobao.wswitch.api.util;

import android.util.Log;

import mtopsdk.common.util.StringUtils;

/**
 * 日志类
 */
public class LogUtil {
	private static boolean isRelease = true;

	public static void Logd(String tag, String msg) {
		if (!isRelease && isParamLegal(tag, msg)){
			Log.e(tag, msg);
		}
	}

	public static void Loge(String tag, String msg) {
		if (isParamLegal(tag, msg))
			Log.e(tag, msg);
	}

	public static void Logi(String tag, String msg) {
		if (!isRelease && isParamLegal(tag, msg)){
			Log.e(tag, msg);
		}
	}

	public static void Logw(String tag, String msg) {
		if (isParamLegal(tag, msg))
			Log.e(tag, msg);
	}

	/**
	 * 判断参数是否合法
	 */
	private static boolean isParamLegal(String tag, String msg) {
		return !StringUtils.isBlank(tag) && !StringUtils.isBlank(msg);
	}

	/**
	 * 设置是否为线上环境，线上环境不输出debug/info日志
	 */
	public static void setIsRelease(boolean isRelease) {
		LogUtil.isRelease = isRelease;
	}
}
