/*
 * Holds one shared HttpDnsConfig, created when the class loads.
 */
package com.selrenix;

final class ConfigHolder {
    static HttpDnsConfig config = new HttpDnsConfig();

    private ConfigHolder() {
    }
}
