/*
 * Forwards the system's low-memory callback to ServiceManager with the application it was built
 * for; configuration changes are ignored.
 */
package com.taobao.android.service;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

final class LowMemoryListener implements ComponentCallbacks {

    private Application application;

    LowMemoryListener(Application application) {
        this.application = application;
    }
    @Override
    public final void onLowMemory() {
        ServiceManager.handleLowMemory(application);
    }
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    }
}
