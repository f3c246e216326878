package com.selrenix;

/**
 * Static holder of one NetworkMonitor, created on first class load.
 */
final class SettingsHolder {
    static NetworkMonitor settings = new NetworkMonitor();

    private SettingsHolder() {
    }
}
