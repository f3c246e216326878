package com.yunos.tv.launchercust.data;

import com.yunos.tv.launchercust.db.RecommendStore;

import java.util.ArrayList;
import java.util.Iterator;

public final class LauncherItemLists {
    private ArrayList incoming = new ArrayList();
    private ArrayList stored = new ArrayList();
    private final ArrayList matched = new ArrayList();
    private final RecommendStore dbHelper;

    public LauncherItemLists(RecommendStore dbHelper2) {
        this.dbHelper = dbHelper2;
    }

    protected final ArrayList getIncoming() {
        return this.incoming;
    }

    // Positions found both in the incoming list and in the store are moved to the matched list.
    protected final void reconcile(ArrayList mIncoming) {
        ArrayList mStored = this.dbHelper.getPositions();
        Iterator it = mIncoming.iterator();
        while (it.hasNext()) {
            String pos = (String) it.next();
            if (mStored.contains(pos)) {
                this.matched.add(pos);
                it.remove();
                mStored.remove(pos);
            }
        }
        if (!mIncoming.isEmpty()) {
            this.incoming = mIncoming;
        }
        if (!mStored.isEmpty()) {
            this.stored = mStored;
        }
    }

    protected final ArrayList getStored() {
        return this.stored;
    }

    protected final ArrayList getMatched() {
        return this.matched;
    }
}
