/*
 * Creates its NetworkMonitor once, when the JVM first initializes this class.
 */
package com.selrenix;

/**
 * Static holder of one NetworkMonitor, created on first class load.
 */
final class NetworkMonitorHolder {
    static NetworkMonitor monitor = new NetworkMonitor();

    private NetworkMonitorHolder() {
    }
}
