package com.yunos.tv.launchercust.constants;

import com.yunos.tv.launchercust.util.DeviceInfo;

public class CommonConstants {
    
    public static boolean sandboxMode = DeviceInfo.isDebugEnabled();
    public static boolean strictMode = true;
    public static boolean forceUpdate = false; 
    public static boolean debugMode = false; 
    
    static {
        System.loadLibrary("security-jni");
    }
    
    public static final String serverHost = serverFromJNI();
    
    public static native String serverFromJNI();
}
