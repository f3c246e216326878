/*
 * Holds one static reset for tests to call before building a new scenario. It uses reflection to
 * null two singletons and zero the last sync time, restores three SecurityConfig flags, and clears
 * recorded tracker hits.
 */
package com.yunos.tv.launchercust;

import com.ut.mini.UTTracker;
import com.yunos.tv.launchercust.config.SecurityConfig;
import com.yunos.tv.launchercust.db.RecommendStore;
import com.yunos.tv.launchercust.net.SyncThrottle;
import com.yunos.tv.launchercust.sync.AlarmScheduler;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader across tests while each test gets a new Application: this puts
 * the program's process-wide state back to a fresh start.
 */
public final class ProgramState {
    private ProgramState() {}

    public static void reset() throws Exception {
        set(RecommendStore.class, "instance", null);
        set(AlarmScheduler.class, "instance", null);
        set(SyncThrottle.class, "lastSyncTime", 0L);
        SecurityConfig.launcherInfoPending = true;
        SecurityConfig.bootAdReported = false;
        SecurityConfig.bootAdReporting = false;
        UTTracker.clearHits();
    }

    /**
     * Sets a static field by name, private ones included; null is the target because every field
     * reset here is static.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
