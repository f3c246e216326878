/*
 * Holds one HttpDnsService, which is built when the class is first initialized.
 */
package com.selrenix;

final class ServiceHolder {
    private ServiceHolder() {
    }
    
    static HttpDnsService service = new HttpDnsService();
}
