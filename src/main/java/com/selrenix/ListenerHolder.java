/*
 * Holds the shared ListenerList that parse and request failures notify.
 */
package com.selrenix;

final class ListenerHolder {
    static ListenerList listeners = new ListenerList();

    private ListenerHolder() {
    }
}
