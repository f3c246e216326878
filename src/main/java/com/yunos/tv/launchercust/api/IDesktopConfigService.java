package com.yunos.tv.launchercust.api;

import android.content.Intent;
import android.os.IInterface;

import java.util.Map;

public interface IDesktopConfigService extends IInterface {
    void commitEvent(LctsEvent lctsEvent);

    void exposeItem(String key, Intent intent, String value);

    boolean hasValue(String key, String value);

    void removeItem(String key);

    void reportShortcut(String shortcut);

    Map queryItems(String key, int from, int count);

    void storeItem(String key, Intent intent);
}
