/*
 * Keeps package-wide keys in one static list; removeKey deletes the first entry equal to the given
 * key, if there is one.
 */
package com.taobao.statistic;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 全局KEY类
 * 
 */
final class KeyRegistry {
    /** KEY记录表 */
    private static ArrayList keys = new ArrayList();

    static {
        Pattern.compile("[a-zA-Z]+");
    }
    
    /**
     * 移除指定KEY
     */
    static void removeKey(String key) {
        if (keys.contains(key)) {
            keys.remove(key);
        }
    }
}
