/*
 * Chooses the gateway endpoint and, as a side effect, sets the MTOP environment and the exchange
 * URL that getExchangeUrl later returns.
 */
package com.yunos.tv.launchercust.download;

import com.yunos.tv.launchercust.constants.CommonConstants;
import com.yunos.tv.launchercust.tracking.MtopConfig;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

public final class GatewayConfig {
    private static String exchangeUrl;

    /**
     * A non-blank redirect property other than the literal "null" selects plain HTTP to that host
     * and the test environment. Otherwise the method uses HTTPS to the host from the native
     * library and the online environment. getExchangeUrl returns null until this method has run
     * once.
     */
    public static String resolveGatewayUrl() {
        String path = null;
        String serverHost = CommonConstants.serverHost;
        String redirectUrl = DeviceInfo.getSystemProperty("persist.sys.url.redirect");
        if (!StringUtils2.isBlank(redirectUrl) && !"null".equals(redirectUrl)) {
            path = "http://" + redirectUrl + "/gateway.do";
            MtopConfig.switchEnv("test");
            exchangeUrl = "http://ecpm.tanx.com/ex";
        } else {
            path = "https://" + serverHost + "/gateway.do";
            MtopConfig.switchEnv("online");
            exchangeUrl = "http://p.tanx.com/ex";
        }
        return path;
    }

    public static String getExchangeUrl() {
        return exchangeUrl;
    }
}
