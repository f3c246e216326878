/*
 * Declares the seven calls the desktop configuration service answers, which the stub maps to codes
 * 1 to 7 as queryItems, storeItem, reportShortcut, removeItem, exposeItem, hasValue, commitEvent.
 */
package com.yunos.tv.launchercust.api;

import android.content.Intent;
import android.os.IInterface;

import java.util.Map;

public interface IDesktopConfigService extends IInterface {
    void commitEvent(LctsEvent lctsEvent);

    void exposeItem(String position, Intent intent, String traceId);

    boolean hasValue(String position, String packageName);

    void removeItem(String launcherCode);

    void reportShortcut(String launcherCode);

    Map queryItems(String position, int width, int height);

    void storeItem(String position, Intent intent);
}
