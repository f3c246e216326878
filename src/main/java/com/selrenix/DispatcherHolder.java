package com.selrenix;

final class DispatcherHolder {
    private DispatcherHolder() {
    }
    
    static HttpDnsService dispatcher = new HttpDnsService();
}
