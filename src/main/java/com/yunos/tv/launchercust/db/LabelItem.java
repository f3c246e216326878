/*
 * Mutable holder pairing a type string with a key string, exposed through plain getters and
 * setters with no validation.
 */
package com.yunos.tv.launchercust.db;

public final class LabelItem {
    private String type;
    private String key;

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key = key;
    }
}
