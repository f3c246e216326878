/*
 * A process-wide holder: Mtop init writes the values here, and other parts read them later, as
 * SwitchConfigUtil does with the app key. The fields are volatile, so a value written on one
 * thread is seen on others. Each field is set on its own, though, so a reader may find some fields
 * set while others are still null. Setters return the instance so calls can be chained.
 */
package mtopsdk.mtop.global;

import android.content.Context;

/**
 * What the SDK's init (Mtop) knows, for the SDK's other parts: the application context, the app
 * key, the app version, the device id and the root directory of the files it saves.
 */
public class SDKConfig {

    private static final SDKConfig INSTANCE = new SDKConfig();

    /**
     * Mtop init stores the application context here when it has one.
     */
    private volatile Context globalContext;
    /**
     * Rewritten when Mtop switches environment mode; null before init, and also when the data
     * store has no key.
     */
    private volatile String globalAppKey;
    private volatile String globalAppVersion;
    private volatile String globalDeviceId;
    /**
     * Set from the app's private files directory, as an absolute path.
     */
    private volatile String globalSaveFileRootDir;

    private SDKConfig() {
    }

    public static SDKConfig getInstance() {
        return INSTANCE;
    }

    public Context getGlobalContext() {
        return globalContext;
    }

    public SDKConfig setGlobalContext(Context globalContext) {
        this.globalContext = globalContext;
        return this;
    }

    public String getGlobalAppKey() {
        return globalAppKey;
    }

    public SDKConfig setGlobalAppKey(String globalAppKey) {
        this.globalAppKey = globalAppKey;
        return this;
    }

    public String getGlobalAppVersion() {
        return globalAppVersion;
    }

    public SDKConfig setGlobalAppVersion(String globalAppVersion) {
        this.globalAppVersion = globalAppVersion;
        return this;
    }

    public String getGlobalDeviceId() {
        return globalDeviceId;
    }

    public SDKConfig setGlobalDeviceId(String globalDeviceId) {
        this.globalDeviceId = globalDeviceId;
        return this;
    }

    public String getGlobalSaveFileRootDir() {
        return globalSaveFileRootDir;
    }

    public SDKConfig setGlobalSaveFileRootDir(String globalSaveFileRootDir) {
        this.globalSaveFileRootDir = globalSaveFileRootDir;
        return this;
    }
}
