/*
 * Holds process-wide mutable static flags; initializing the class reads the debug property once
 * and loads the security-jni native library.
 */
package com.yunos.tv.launchercust.config;

import com.yunos.tv.launchercust.util.DeviceInfo;

public final class SecurityConfig {
	
	public static boolean debugEnabled = DeviceInfo.isDebugEnabled();
	
	public static boolean launcherInfoPending = true;
	
	public static boolean bootAdReported = false;
	
	public static boolean bootAdReporting = false;
	
	static {
		System.loadLibrary("security-jni");
	}
}
