/*
 * Holds the single HostCache shared by the parser, the task and the service.
 */
package com.selrenix;

final class HostCacheHolder {
    static HostCache hostCache = new HostCache();

    private HostCacheHolder() {
    }
}
