/*
 * Collects string event parameters, dropping any pair whose key or value StringUtils2.isBlank
 * rejects, and hands out the live map, which Analytics.commitEvent then extends.
 */
package com.yunos.tv.launchercust.tracking;

import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;

public final class EventParams {
    private final HashMap map = new HashMap();

    public final HashMap getMap() {
        return this.map;
    }

    public final void put(String key, String value) {
        if (!StringUtils2.isBlank(key) && !StringUtils2.isBlank(value)) {
            this.map.put(key, value);
        }
    }

    public final void clear() {
        this.map.clear();
    }
}
