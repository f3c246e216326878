/*
 * Keeps an ArrayList of listeners, created empty at construction; getListenerCount reports its
 * size, or zero if the list is null.
 */
package com.selrenix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListenerList {
    private List listeners = null;
    
    ListenerList() {
        super();
        this.listeners = new ArrayList();
    }
    
    public final int getListenerCount() {
        return ((this.listeners != null) ? this.listeners.size() : 0);
    }
    
    public final void notifyListeners(HttpDnsEvent evt) {
        Iterator i = this.listeners.iterator();
        Object o = null;
        
        while (i.hasNext() == true) {
            o = i.next();
        }
    }
}
