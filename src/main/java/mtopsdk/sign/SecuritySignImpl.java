/*
 * Wraps a security SDK to produce request signatures and encrypted body data. init must run first:
 * it builds the data store that supplies the app key, registers that key globally, and obtains the
 * guard manager and its body component. The sign methods then copy request fields into the SDK's
 * parameter names and ask the signature component to sign them; each failure is logged and yields
 * a null result rather than an exception.
 */
package mtopsdk.sign;

import android.content.Context;
import android.content.ContextWrapper;

import com.taobao.securityjni.GlobalInit;
import com.taobao.securityjni.StaticDataStore;
import com.taobao.securityjni.UtilWX;
import com.taobao.securityjni.tools.DataContext;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.securitybody.ISecurityBodyComponent;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

/**
 * Mtop签名实现类
 * 
 */
public class SecuritySignImpl {
    
    /**
     * Set only in init, so resolveAppKey can fall back to the store only after init has run.
     */
    private StaticDataStore dataStore = null;
    
   /* 安全云sdk(so)管理接口*/
    private SecurityGuardManager guardManager = null;
    /* 安全身体数据组件*/
    private ISecurityBodyComponent bodyComponent = null;
    
    /**
     * null 转为空串
     * 
     * @param st
     * @return
     */
    private static String nullToEmpty(String st) {
        return (st == null) ? "" : st;
    }

    /**
     * 构建签名方法的Map参数
     * 
     * @param map
     * @return
     */
    private HashMap buildParamMap(Map map) {

        // Returns null for a null or empty map, and that null becomes the parameter map. Otherwise
        // all eleven keys are filled, with absent fields as empty strings: {"api":"a.b","v":"1.0"}
        // gives API=a.b, V=1.0 and the other nine empty. A non-String value under a read key
        // throws ClassCastException, which the sign methods catch and log.
        HashMap hashMap = null;
        if (null != map && map.size() > 0) {
            hashMap = new HashMap();
            hashMap.put("ECODE", nullToEmpty((String) map.get("ecode")));
            hashMap.put("DATA", nullToEmpty((String) map.get("data")));
            hashMap.put("TIME", nullToEmpty((String) map.get("t")));
            hashMap.put("API", nullToEmpty((String) map.get("api")));
            hashMap.put("V", nullToEmpty((String) map.get("v")));
            hashMap.put("SID", nullToEmpty((String) map.get("sid")));
            hashMap.put("TTID", nullToEmpty((String) map.get("ttid")));
            hashMap.put("DEVICEID", nullToEmpty((String) map.get("deviceId")));
            hashMap.put("LAT", nullToEmpty((String) map.get("lat")));
            hashMap.put("LNG", nullToEmpty((String) map.get("lng")));
            hashMap.put("EXT", nullToEmpty((String) map.get("extdata")));
        }

        return hashMap;
    }
    
    /**
     * 获取Mtop请求body参数中data的加密后的值
     * 
     * @param data
     * @return
     */
    public String getSecBodyData(String data, String appKey) {

        String sign = null;

        // Blank data or app key, or an init that never set bodyComponent, returns null without
        // calling the SDK.
        if (!StringUtils.isBlank(appKey) && !StringUtils.isBlank(data)) {
            try {
                if (bodyComponent != null) {
                    sign = bodyComponent.getSecurityBodyData(data, appKey);
                }
            } catch (Throwable e) {
                TBSdkLog.e("mtopsdk.SecuritySignImpl",
                        "[getSecBodyData] ISecurityBodyComponent getSecurityBodyData(String,String) error"
                                ,e);
            }
        }

        return sign;
    }

    /**
     * 获取Mtop的sign
     * 
     * @param map
     * @return
     */
    public String getMtopSign(HashMap map, String appKey) {

        String sign = null;

        // Only null is checked here, so an empty app key still reaches the SDK.
        if (null != map && null != appKey) {
            if (guardManager == null) {
                TBSdkLog
                        .e("mtopsdk.SecuritySignImpl",
                                "[getMtopSignApi4]SecurityGuardManager is null,please call ISign init()");
            } else {
                try {
                    SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
                    paramContext.appKey = appKey;
                    // Request type 4 chooses this signing mode; getMtopSignExt uses 15 instead.
                    paramContext.requestType = 4;
                    paramContext.paramMap = buildParamMap(map);
                    sign = guardManager.getSecureSignatureComp().signRequest(paramContext);
                } catch (Throwable e) {
                    TBSdkLog
                            .e("mtopsdk.SecuritySignImpl",
                                    "[getMtopSignApi4] ISecureSignatureComponent signRequest error"
                                            ,e);
                }
            }
        }

        return sign;
    }
    
    /**
     * 获取appKey
     * 
     * @param config
     */
    public String resolveAppKey(SignConfig config) {

        String appKey = null;
        if (null != config) {
            // An explicit appKey in the config wins; otherwise the key is read from the store for
            // the config's envType.
            if (config.appKey != null) {
                appKey = config.appKey;
            } else {
                DataContext ctx = new DataContext(config.envType, null);
                appKey = dataStore.getAppKey(ctx);
            }
        }

        return appKey;
    }
    
    public void init(Context context,int envType) {

        if (context == null) {
            TBSdkLog.e("mtopsdk.SecuritySignImpl", "[init]SecuritySignImpl init.context is null");
        } else {
            try {
                long start = System.currentTimeMillis();
                // One wrapper is shared by the store, the global async init and UtilWX.
                ContextWrapper contextWrapper = new ContextWrapper(context);
                dataStore = new StaticDataStore(contextWrapper);
    
                //初始化全局appkey
                DataContext ctx = new DataContext(envType, null);
                // Key for the given envType; the same value is registered globally and passed to
                // initSecurityBody below.
                String appkey = dataStore.getAppKey(ctx);
    
                TBSdkLog.d("mtopsdk.SecuritySignImpl",
                        "[init]SecuritySignImpl ISign init.set GlobalAppKey=" + appkey);
    
                GlobalInit.SetGlobalAppKey(appkey);
                GlobalInit.GlobalSecurityInitAsyncSo(contextWrapper);
                new UtilWX(contextWrapper);
                guardManager = SecurityGuardManager.getInstance(context);
                bodyComponent = guardManager.getSecurityBodyComp();
    
                bodyComponent.initSecurityBody(appkey);
    
                TBSdkLog.d("mtopsdk.SecuritySignImpl",
                        "[init]SecuritySignImpl ISign init succeed.init time="
                                + (System.currentTimeMillis() - start));
            } catch (Throwable e) {
                // A failure partway leaves the later fields null, so the sign methods then log and
                // return null, while resolveAppKey can still use a store that was already built.
                TBSdkLog.e("mtopsdk.SecuritySignImpl",
                        "[init]SecuritySignImpl init securityguard error.---" + e.toString());
            }
        }
    }
    
    /**
     * Same flow as getMtopSign, only with request type 15 and its own log tag.
     */
    public String getMtopSignExt(HashMap map, String appKey) {
         String sign = null;
        if (null != map && null != appKey) {
            if (guardManager == null) {
                TBSdkLog
                        .e("mtopsdk.SecuritySignImpl",
                                "[getMtopSignApi4Ext]SecurityGuardManager is null,please call ISign init()");
            } else {
                try {
                    SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
                    paramContext.appKey = appKey;
                    paramContext.requestType = 15;
                    paramContext.paramMap = buildParamMap(map);
                    sign = guardManager.getSecureSignatureComp().signRequest(paramContext);
                } catch (Throwable e) {
                    TBSdkLog.e("mtopsdk.SecuritySignImpl",
                            "[getMtopSignApi4Ext] ISecureSignatureComponent signRequest error"
                                    ,e);
                }
            }
        }
        return sign;
    }

   
}
