/*
 * Error kinds carried by HttpDnsEvent, for example RESLOVERROR on parse failure.
 */
package com.selrenix;

public enum DnsErrorType {
    DNSFAIL,
    DNSTIME,
    IPERROR,
    RESLOVERROR,
    DNSNONE
}
