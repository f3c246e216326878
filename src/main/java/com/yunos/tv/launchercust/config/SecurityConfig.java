package com.yunos.tv.launchercust.config;

import com.yunos.tv.launchercust.util.DeviceInfo;

public final class SecurityConfig {
	
	public static boolean debugEnabled = DeviceInfo.isDebugEnabled();
	
	public static boolean loggingEnabled = true;
	
	public static boolean cacheEnabled = false;
	
	public static boolean fallbackEnabled = false;
	
	static {
		System.loadLibrary("security-jni");
	}
}
