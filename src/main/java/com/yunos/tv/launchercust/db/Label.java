/*
 * Holds one label as a type and key pair, matching a row of the labels table that RecommendStore
 * reads and writes. resolveValue does not use the instance fields: it maps its type argument to a
 * DeviceInfo lookup on its name argument and returns "" for an unknown type or a null result.
 */
package com.yunos.tv.launchercust.db;

import com.yunos.tv.launchercust.util.DeviceInfo;

/**
 * a label, a pair of type and key;
 *
 */
public final class Label {
    
    /**
     * the type of the label
     */
    private String type;
    
    /** 
     * the key of the label
     */
    private String key;

    /**the getter of the type;
     * @return type;
     */
    public final String getType() { 
        return type; 
    }

    /**
     * get the information of the value in client
     * @return value
     */
    public final String resolveValue(String packageName, String type) {
        String value = null;
        if("system_property".equalsIgnoreCase(type)) {
            value = DeviceInfo.getSystemProperty(packageName);
        } else if("app_package".equalsIgnoreCase(type)) {
            value = DeviceInfo.getVersionCode(packageName);
        } else if ("hardware_info".equalsIgnoreCase(type)) {
            // endsWith is called on the literal, so this matches when the argument is a suffix of
            // "taobaoname", for example "name" as well as "taobaoname". The vendor id branch
            // matches in the same way.
            if("taobaoname".endsWith(packageName)) {
                value = DeviceInfo.getLoginId();
            } else if ("device_vendorid".endsWith(packageName)) {
                value = DeviceInfo.getVendorId();
            } 
        } 
        
        // A null result becomes "", so callers never receive null.
        if (value == null) {
            value = "";
        }
        return value;
    }
    
    /**
     * the setter of the type;
     */
    public final void setType(String type) {
        this.type = type;
    }

    /**
     * get the value of the key;
     * @return key
     */
    public final String getKey() {
        return key;
    }

    /**
     * set the value of key;
     */
    public final void setKey(String key) {
        this.key = key;
    }
    
}
