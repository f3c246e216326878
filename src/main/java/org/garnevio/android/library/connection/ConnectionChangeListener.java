/*
 * Callback for network type changes, given as two plain strings.
 */
package org.garnevio.android.library.connection;

/**
 * Told the new network type and subtype when ConnectionChangeReceiver sees them change.
 */
public interface ConnectionChangeListener {
    void onConnectionChanged(String type, String subtype);
}
