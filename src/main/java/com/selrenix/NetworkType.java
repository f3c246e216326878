/*
 * Connection states returned by NetworkMonitor.getNetworkType and compared on broadcasts.
 */
package com.selrenix;

public enum NetworkType {
    HTTPDNS_NOTCONNECT,
    HTTPDNS_WIFI,
    HTTPDNS_MOBILE,
    HTTPDNS_CONNECTNOTYPE;
}
