/*
 * Hostname verifier that hands every check to the default verifier of HttpsURLConnection; the
 * client passed to the constructor is not kept.
 */
package com.yunos.tv.launchercust.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {

    PlatformHostnameVerifier(HttpClient client) {
    }
    
    @Override
    public final boolean verify(String string, SSLSession sslsession) {
        // 使用系统默认的主机名校验
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(string, sslsession);
    }
}
