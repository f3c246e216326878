/*
 * Splits a freshly received list of positions against the positions held in the store into
 * positions to add, update and delete, which the sync thread then applies.
 */
package com.yunos.tv.launchercust.sync;

import com.yunos.tv.launchercust.db.RecommendStore;

import java.util.ArrayList;
import java.util.Iterator;

public final class ConfigDiff {

    private ArrayList toAdd = new ArrayList();

    private ArrayList toDelete = new ArrayList();

    private final ArrayList toUpdate = new ArrayList();

    private final RecommendStore configDb;

    public ConfigDiff(RecommendStore configDb){
        this.configDb = configDb;
    }

    protected final ArrayList getToAdd() {
        return this.toAdd;
    }

    /**
     * Call this before the getters, which return empty lists until then. For example, new [a,b,c]
     * against stored [b,d] gives update [b], add [a,c] and delete [d]. Matches are removed from
     * the argument, and the argument list itself becomes the add list. A repeated position matches
     * only once, so its second copy lands in the add list.
     */
    protected final void diff(ArrayList newPositions) {
        ArrayList storedPositions=this.configDb.getPositions();
        Iterator iterator=newPositions.iterator();
        while (iterator.hasNext()) {
            String position = (String)iterator.next();
            if (storedPositions.contains(position)) {
                this.toUpdate.add(position);
                iterator.remove();
                storedPositions.remove(position);
            }
        }
        if (!newPositions.isEmpty())
            this.toAdd = newPositions;
        if (!storedPositions.isEmpty())
            this.toDelete = storedPositions;
    }

    protected final ArrayList getToDelete() {
        return this.toDelete;
    }

    protected final ArrayList getToUpdate() {
        return this.toUpdate;
    }
}
