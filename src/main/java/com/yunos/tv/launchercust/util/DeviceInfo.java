/*
 * Gathers device and app facts from Android system properties (read through reflection), the
 * package manager, /proc/meminfo, the account manager, security guard and vendor services. Methods
 * using the package manager, account manager, security guard or vendor info depend on the static
 * context, so setAppContext must run before them. OS version, cloud UUID and memory size are
 * cached in static fields after the first non-empty read. An in-memory map also keeps a size per
 * launcher code.
 */
package com.yunos.tv.launchercust.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import anetwork.channel.monitor.speed.LauncherLog;

import com.aliyun.ams.tyid.TYIDException;
import com.aliyun.ams.tyid.TYIDManager;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;
import com.yunos.settings.SystemInfoApiFw;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public final class DeviceInfo
{
    private static String defaultValue = "";

    /**
     * Keys are launcher codes and values boxed Integers, written by setConfigEntrySize and read by
     * getConfigEntrySize.
     */
    private static HashMap configEntrySizes = new HashMap();

    private static String osVersion;

    private static String cloudUuid = "";

    private static String DEBUG_PROPERTY = "persist.lcts.debug";

    private static Context appContext;

    private static String memorySize;

    public static void setAppContext(Context appContext)
    {
        DeviceInfo.appContext = appContext;
    }

    /**
     * Returns the package and class name of the last matching activity joined by '#', for example
     * "pkg#pkg.Main"; with no match the result is just "#", and a null intent gives an empty
     * string.
     */
    public static String resolveActivity(Intent intent)
    {
        String activityPkgNameStr = "";
        String activitynameStr = "";
        String resultStr = "";
        
        if (intent != null) {
            List<ResolveInfo> infoList = appContext.getPackageManager().queryIntentActivities(intent,
                    PackageManager.GET_RESOLVED_FILTER);
            for (ResolveInfo info : infoList) {
                activityPkgNameStr = info.activityInfo.packageName;
                activitynameStr = info.activityInfo.name;
                LauncherLog.debug("getActivityInfoFromIntent: activityPackageName=" + activityPkgNameStr 
                        + ",activityName=" + activitynameStr);
            }
            resultStr = activityPkgNameStr + "#" + activitynameStr;
        }
        return resultStr;
    }

    
    /**
     * Falls back to defaultValue when the property is unset or empty; a reflection failure is
     * logged and the method still returns without throwing.
     */
    public static String getSystemProperty(String propName)
    {
        String systemPropertyVal = "";
        try {
            // android.os.SystemProperties is hidden, so it is reached by reflection
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            systemPropertyVal = (String)get.invoke(null, propName, null);
            if (StringUtils2.isEmpty(systemPropertyVal)) {
                systemPropertyVal = defaultValue;
            }
        }
        catch (Exception e) {
            LauncherLog.debug("Get property of " + propName
                          + " error", DeviceInfo.class, e);
        }
        return systemPropertyVal;
    }
    
    /**
     * A later call with the same code replaces the earlier size.
     */
    public static void setConfigEntrySize(String launcherCode, int newSize) {
        LauncherLog.debug("set Device NewSize:" + newSize);
        configEntrySizes.put(launcherCode, newSize);
    }

    public static String getModel()
    {
    	return Build.MODEL;
    }

    /**
     * Returns versionCode as a decimal string, or an empty string for an empty name or a package
     * that is not installed.
     */
    public static String getVersionCode(String apppackage)
    {
        if (!StringUtils2.isEmpty(apppackage)) {
            try {
                return String.valueOf(appContext.getPackageManager().getPackageInfo(apppackage,
                        0).versionCode);
            }
            catch (PackageManager.NameNotFoundException e) {
                LauncherLog.debug("packagename not found:" + apppackage);
            }
        }
        return "";
    }

    /**
     * Read from the build once and then served from the static field.
     */
    public static String getOsVersion()
    {
        if (StringUtils2.isEmpty(osVersion)) {
            osVersion = android.os.Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    /**
     * Same lookup as getVersionCode, but returns versionName.
     */
    public static String getVersionName(String packageName)
    {
        if (!StringUtils2.isEmpty(packageName)) {
            try {
                return appContext.getPackageManager().getPackageInfo(packageName,
                        0).versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                LauncherLog.debug("packagename not found:" + packageName);
            }
        }
        return "";
    }

    /**
     * Returns 0 for a launcherCode never passed to setConfigEntrySize.
     */
    public static int getConfigEntrySize(String launcherCode) {
        Integer val = (Integer) configEntrySizes.get(launcherCode);
        if (val != null) {
            return val;
        }
        else {
            return 0;
        }
    }

    /**
     * The value is kept only once non-empty, so an unset property is read again on every call.
     */
    public static String getCloudUuid()
    {
        if (StringUtils2.isEmpty(cloudUuid)) {
            cloudUuid = getSystemProperty("ro.aliyun.clouduuid");
        }
        return cloudUuid;
    }

    /**
     * Reads only the first line of /proc/meminfo, expected as "MemTotal: <kB> kB", so parts[1] is
     * the kB count. For 1999000 kB, 1999000 / 1024 = 1952 MB, which rounds up to 2048; anything
     * above 4096 MB becomes 8192. On an IOException memorySize stays unset and the next call tries
     * again.
     */
    public static String getMemorySize() {
        if (StringUtils2.isEmpty(memorySize)) {
            RandomAccessFile reader = null;
            try {
                reader = new RandomAccessFile("/proc/meminfo", "r");
                String load = reader.readLine();

                String[] parts = load.split("\\s+");

                // total memory in MB, rounded up to a standard size
                int memTotalSize = Integer.valueOf(parts[1]) / 1024;
    			if (memTotalSize <= 512) {
    				memTotalSize = 512;
    			} else if (memTotalSize <= 1024) {
    				memTotalSize = 1024;
    			} else if (memTotalSize <= 2048) {
    				memTotalSize = 2048;
    			} else if (memTotalSize <= 4096){
    			    memTotalSize = 4096;
    			}
    			else{
    			    memTotalSize = 8192;
    			}

                memorySize = String.valueOf(memTotalSize);
            } catch (IOException ex) {
                LauncherLog.debug("read memory info error", DeviceInfo.class, ex);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        LauncherLog.debug("close reader error", DeviceInfo.class, ex);
                    }
                }
            }
        }
        return memorySize;
    }

    /**
     * Returns null when the account manager throws TYIDException.
     */
    public static String getLoginId()
    {
        TYIDManager tyidmanager;
        String loginID = null;
        try {
            tyidmanager = TYIDManager.get(appContext);
            loginID = tyidmanager.yunosGetLoginId();
        }
        catch (TYIDException tidexception) {
            tidexception.printStackTrace();
        }
        return loginID;
    }

    /**
     * Reduces the property to one tag, tested in the order h265, dts, drm, dolby; "dts,h265"
     * yields h265 because h265 is checked first, and any other value yields an empty string.
     */
    public static String getMediaAbility()
    {
        String mediaAbility = getSystemProperty("ro.media.ability");
        if (StringUtils2.isEmpty(mediaAbility)) {
            mediaAbility = "";
        }
        else if (mediaAbility.contains("h265")) {
            mediaAbility = "h265";
        }
        else if (mediaAbility.contains("dts")) {
            mediaAbility = "dts";
        }
        else if (mediaAbility.contains("drm")) {
            mediaAbility = "drm";
        }
        else if (mediaAbility.contains("dolby")) {
            mediaAbility = "dolby";
        }
        else {
            mediaAbility = "";
        }
        return mediaAbility;
    }

    /**
     * The comparison ignores case, so "TRUE" also enables debug.
     */
    public static boolean isDebugEnabled()
    {
        return "true".equalsIgnoreCase(getSystemProperty(DEBUG_PROPERTY));
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    /**
     * Returns the app key at index 0 of the security guard static data store, or null when the
     * manager or component is unavailable.
     */
    public static String getAppKey() {
    	SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(DeviceInfo.getAppContext());
        if(securityGuardManager != null){
        	IStaticDataStoreComponent component = securityGuardManager.getStaticDataStoreComp();
            if(component != null){
            	return component.getAppKeyByIndex(0);
            }
        }
        return null;
    }
    
    /**
     * Returns the vendor ID as lowercase hex, so 255 becomes "ff"; if the lookup throws, the
     * result stays "0".
     */
    public static String getVendorId() {
        String vendorId = "0";
        try {
            int vid = SystemInfoApiFw.getInstance(appContext).getVendorID();
            vendorId = Integer.toHexString(vid);
            LauncherLog.info("VendorID return " + vendorId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendorId;
    }
}
