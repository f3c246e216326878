/*
 * Produces the signature string for resolve queries through the security-guard SDK, using a
 * Context stored once through setAppContext.
 */
package com.selrenix;

import android.content.Context;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class SecuritySigner
{
    /**
     * Static, so the first non-null Context passed to any instance is kept and setAppContext
     * ignores later ones.
     */
    private static Context appContext = null;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    
    public static SecuritySigner getInstance()
    {
        return SignerHolder.signer;
    }
    
    /**
     * Returns the first 32 characters of the SDK signature. The result is empty when the manager,
     * data, component or signature is missing, or the signature is shorter than 32. An empty
     * result, if passed to buildQueryParams, selects the v=1.0 form without mc.
     */
    public final String signData(String data)
    {
        String signedStr = "";
        
        SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(appContext);
        
        if (sgMgr != null && data != null) {
            ISecureSignatureComponent comp = sgMgr.getSecureSignatureComp();
            
            if (comp != null) {
                SecurityGuardParamContext spc = new SecurityGuardParamContext();
                spc.appKey = "YOUR_APP_KEY";
                spc.paramMap.put("INPUT", data);
                spc.requestType = 0;
                String ssStr = comp.signRequest(spc);
                
                if (ssStr == null) {
                    HttpDnsLogger.logError("httpdns", "#####################ssStr=null");
                    signedStr = "";
                } else {
                	StringBuilder sb = new StringBuilder("#######################black mc=");
                    sb.append(ssStr);
                    HttpDnsLogger.logDebug("httpdns", sb.toString());
                    signedStr = ssStr.length() >= 32 ? ssStr.substring(0, 32) : "";
                }
            }
        } else {
            if(sgMgr == null)
                HttpDnsLogger.logError("httpdns", "#######################sgMgr:null");
            else
                HttpDnsLogger.logError("httpdns", "#######################data:null");
            signedStr = "";
        }
        
        return signedStr;
    }
    
    public final void setAppContext(Context context)
    {
    	lock.writeLock().lock();
    	if(appContext == null) appContext = context;
    	lock.writeLock().unlock();
    }
}
