// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.ut.mini;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps every hit it is sent (readable through sentHits()) and logs it. */
public class UTTracker {
    private static final String TAG = "UTTracker";
    private static final List<Map<String, String>> HITS = new ArrayList<Map<String, String>>();

    public void send(Map<String, String> hit) {
        if (hit == null) {
            return;
        }
        Map<String, String> copy = new HashMap<String, String>(hit);
        synchronized (HITS) {
            HITS.add(copy);
        }
        Log.i(TAG, "hit " + copy);
    }

    /** Copies of all hits sent in this process, oldest first. */
    public static List<Map<String, String>> sentHits() {
        synchronized (HITS) {
            return new ArrayList<Map<String, String>>(HITS);
        }
    }

    public static void clearHits() {
        synchronized (HITS) {
            HITS.clear();
        }
    }
}
