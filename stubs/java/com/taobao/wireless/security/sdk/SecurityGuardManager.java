// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Security component. App keys come from the JVM settings security.appkey (index 0) and
 * security.appkey.&lt;index&gt; (other indexes, falling back to security.appkey). A signature is
 * the lower-case hex HMAC-SHA256 of the parameters "K1=v1&amp;K2=v2.." sorted by key, keyed by
 * the JVM setting security.appsecret; with no secret set there is no signature (null).
 */
public class SecurityGuardManager {
    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    private final ISecureSignatureComponent signatureComp = new ISecureSignatureComponent() {
        @Override
        public String signRequest(SecurityGuardParamContext context) {
            return sign(context);
        }
    };

    private final IStaticDataStoreComponent dataStoreComp = new IStaticDataStoreComponent() {
        @Override
        public String getAppKeyByIndex(int index) {
            String key = index == 0 ? null : System.getProperty("security.appkey." + index);
            return key != null ? key : System.getProperty("security.appkey");
        }
    };

    public static SecurityGuardManager getInstance(Context context) {
        return INSTANCE;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return signatureComp;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return dataStoreComp;
    }

    static String sign(SecurityGuardParamContext context) {
        String secret = System.getProperty("security.appsecret");
        if (context == null || secret == null || secret.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (context.paramMap != null) {
            for (Map.Entry<String, String> e : new TreeMap<String, String>(context.paramMap).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
