package com.yunos.tv.launchercust.api;

import android.content.Intent;

import java.util.Map;

/**
 * DesktopConfigServiceStub under the method names the service's binder implements: each
 * IDesktopConfigService call is handed to its counterpart.
 */
public abstract class LctsStub extends DesktopConfigServiceStub {

    public abstract Map getEntryMap(String position, int width, int height);

    public abstract void dispatchIntent(String position, Intent intent);

    public abstract void loadConfig(String launcherCode);

    public abstract void forceRefresh(String launcherCode);

    public abstract void handleMessage(String position, Intent intent, String traceId);

    public abstract boolean isValidPackage(String position, String packageName);

    public abstract void dispatchEvent(LctsEvent event);

    @Override
    public final Map queryItems(String position, int width, int height) {
        return getEntryMap(position, width, height);
    }

    @Override
    public final void storeItem(String position, Intent intent) {
        dispatchIntent(position, intent);
    }

    @Override
    public final void reportShortcut(String launcherCode) {
        loadConfig(launcherCode);
    }

    @Override
    public final void removeItem(String launcherCode) {
        forceRefresh(launcherCode);
    }

    @Override
    public final void exposeItem(String position, Intent intent, String traceId) {
        handleMessage(position, intent, traceId);
    }

    @Override
    public final boolean hasValue(String position, String packageName) {
        return isValidPackage(position, packageName);
    }

    @Override
    public final void commitEvent(LctsEvent event) {
        dispatchEvent(event);
    }
}
