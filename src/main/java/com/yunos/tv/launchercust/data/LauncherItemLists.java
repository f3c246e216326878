/*
 * Splits launcher positions into three lists by comparing an incoming list with a RecommendStore's
 * positions: present in both, only incoming, or only stored.
 */
package com.yunos.tv.launchercust.data;

import com.yunos.tv.launchercust.db.RecommendStore;

import java.util.ArrayList;
import java.util.Iterator;

public final class LauncherItemLists {
    private ArrayList incoming = new ArrayList();
    private ArrayList stored = new ArrayList();
    private final ArrayList matched = new ArrayList();
    private final RecommendStore store;

    public LauncherItemLists(RecommendStore store) {
        this.store = store;
    }

    protected final ArrayList getIncoming() {
        return this.incoming;
    }

    // Positions found both in the incoming list and in the store are moved to the matched list.
    protected final void reconcile(ArrayList incomingPositions) {
        // Both incomingPositions and the list from getPositions are changed in place. Example:
        // incoming [A, B] and stored [B, C] give matched [B], incoming [A], stored [C]. An empty
        // leftover does not replace its field, which keeps its earlier value, and matched is never
        // cleared, so it grows across calls.
        ArrayList storedPositions = this.store.getPositions();
        Iterator it = incomingPositions.iterator();
        while (it.hasNext()) {
            String pos = (String) it.next();
            if (storedPositions.contains(pos)) {
                this.matched.add(pos);
                it.remove();
                storedPositions.remove(pos);
            }
        }
        if (!incomingPositions.isEmpty()) {
            this.incoming = incomingPositions;
        }
        if (!storedPositions.isEmpty()) {
            this.stored = storedPositions;
        }
    }

    protected final ArrayList getStored() {
        return this.stored;
    }

    protected final ArrayList getMatched() {
        return this.matched;
    }
}
