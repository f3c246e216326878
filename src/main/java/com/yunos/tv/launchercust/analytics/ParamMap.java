/*
 * Collects the string pairs for one analytics event and drops any pair whose key or value is
 * blank. getEntries returns the live map, so later put or clear calls change what a caller already
 * holds.
 */
package com.yunos.tv.launchercust.analytics;

import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;

/**
 * 日志参数对象
 */
public final class ParamMap
{

    private final HashMap entries = new HashMap();

    /**
     * 获取属性列表
     */
    public final HashMap getEntries()
    {
        return this.entries;
    }

    /**
     * 增加属性
     */
    public final void put(String key, String value)
    {
        if (StringUtils2.isBlank(key)||StringUtils2.isBlank(value))
        {
            return;
        }
        else
        {
            this.entries.put(key, value);
        }
    }

    public final void clear()
    {
        this.entries.clear();
    }
}
