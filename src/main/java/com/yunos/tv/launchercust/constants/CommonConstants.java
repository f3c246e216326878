/*
 * Holds process-wide flags that other classes read and write, and the server host that a native
 * library supplies once when the class loads.
 */
package com.yunos.tv.launchercust.constants;

import com.yunos.tv.launchercust.util.DeviceInfo;

public class CommonConstants {
    
    public static boolean debugEnabled = DeviceInfo.isDebugEnabled();
    public static boolean launcherInfoPending = true;
    public static boolean bootAdReported = false; 
    public static boolean bootAdReporting = false; 
    
    static {
        System.loadLibrary("security-jni");
    }
    
    /**
     * Static initializers run in textual order, so the library is already loaded by the static
     * block above when serverFromJNI runs here.
     */
    public static final String serverHost = serverFromJNI();
    
    public static native String serverFromJNI();
}
