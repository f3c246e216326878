/*
 * Holds the single client for the process and prepares the rest of the SDK once it has a context.
 * instance(..) either creates the client or fills in a missing context and a new ttid on the
 * existing one. init then publishes the application context, app key, version, device id and files
 * path to SDKConfig and hands off to SwitchConfigManager. The environment mode picks both the app
 * key index and the gateway address, and switchEnvMode publishes the app key again. unInit clears
 * the process instance, so the next instance call builds a fresh one.
 */
package mtopsdk.mtop.intf;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.util.Locale;

import mtopsdk.mtop.cache.config.CacheConfigManager;
import mtopsdk.mtop.config.SwitchConfigManager;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.util.MtopConvert;

/**
 * The process's gateway client: one instance per process, holding the context, the default
 * ttid and the environment mode. Requests are made through {@link #build}. Once it has a context
 * it tells the SDK's other parts what it knows (SDKConfig) and starts the SDK's switch and cache
 * config receivers; unInit stops them.
 */
public class Mtop {
    static final String TAG = "mtopsdk.Mtop";

    /**
     * Guarded by the class lock: instance(..) and unInit both synchronize on Mtop.class.
     */
    private static Mtop instance;
    /**
     * Static and volatile, so setAppKeyIndex affects every later key lookup; both indexes default
     * to zero.
     */
    private static volatile int onlineAppKeyIndex = 0;
    private static volatile int testAppKeyIndex = 0;
    /**
     * Static, so logSwitch on any instance turns the debug log on or off for all of them.
     */
    private static volatile boolean logOn = false;

    private volatile Context context;
    private volatile String ttid;
    private volatile EnvModeEnum envMode = EnvModeEnum.ONLINE;

    /**
     * Only instance(..) calls this, under the class lock.
     */
    private Mtop(Context context, String ttid) {
        this.ttid = ttid;
        init(context);
    }

    /**
     * Takes the context and fills SDKConfig: the application context, the app key of the
     * current mode, the app's version name, the device's ANDROID_ID and the files directory;
     * then registers the config receivers and loads the stored configs.
     */
    private void init(Context context) {
        this.context = context;
        // A null context leaves the instance usable but SDKConfig untouched; instance(..) runs
        // init again once a context arrives.
        if (context == null) {
            return;
        }
        // Prefers the application context, so the process-wide instance does not hold on to a
        // shorter-lived context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SDKConfig config = SDKConfig.getInstance();
        config.setGlobalContext(app);
        // appKey reads the context field assigned above, so that assignment must come first.
        config.setGlobalAppKey(appKey());
        // A failed package lookup is only logged, and the version in SDKConfig stays as it was.
        try {
            config.setGlobalAppVersion(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        } catch (Exception e) {
            log("no version name: " + e);
        }
        // Settings.Secure.getString returns null when the setting is absent, and that null is
        // stored as given.
        config.setGlobalDeviceId(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        config.setGlobalSaveFileRootDir(app.getFilesDir().getAbsolutePath());
        SwitchConfigManager.getInstance().initConfigReceiverAndLoadLocalConfig();
    }

    /** The app key of the current mode from the security component's data store; null without one. */
    private String appKey() {
        // Uses the current mode's index, so after a mode change this returns the other mode's key.
        SecurityGuardManager sg = SecurityGuardManager.getInstance(context);
        IStaticDataStoreComponent store = sg == null ? null : sg.getStaticDataStoreComp();
        return store == null ? null : store.getAppKeyByIndex(appKeyIndex());
    }

    /**
     * Index of the app key in the static data store: online is used for ONLINE and PREPARE,
     * test for TEST.
     */
    public static void setAppKeyIndex(int online, int test) {
        // Affects only later lookups; the app key already in SDKConfig stays until init or
        // switchEnvMode runs again.
        onlineAppKeyIndex = online;
        testAppKeyIndex = test;
    }

    /** The existing instance, or a new one without a ttid. */
    public static Mtop instance(Context context) {
        return instance(context, null);
    }

    /** The existing instance (its ttid set when one is given), or a new one. */
    public static synchronized Mtop instance(Context context, String ttid) {
        if (instance == null) {
            instance = new Mtop(context, ttid);
        } else {
            // Only a missing context is filled in; a later, different context never replaces the
            // first one.
            if (context != null && instance.context == null) {
                instance.init(context);
            }
            // A null ttid keeps the existing one, so callers cannot clear it here.
            if (ttid != null) {
                instance.ttid = ttid;
            }
        }
        return instance;
    }

    /** Drops the process instance; the next instance(..) call creates a new one. */
    public void unInit() {
        synchronized (Mtop.class) {
            // Clears the slot only if it still holds this object, so an old instance cannot drop a
            // newer one.
            if (instance == this) {
                instance = null;
            }
        }
        // Unregisters with the application context that SDKConfig holds, which is null if no
        // context was ever given.
        Context app = SDKConfig.getInstance().getGlobalContext();
        SwitchConfigManager.getInstance().unRegisterSwitchConfigReceiver(app);
        CacheConfigManager.getInstance().unRegisterCacheConfigReceiver(app);
        log("unInit");
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        if (envMode != null) {
            this.envMode = envMode;
            // Without a context the key is left as it is; init reads it once a context is given.
            if (context != null) {
                SDKConfig.getInstance().setGlobalAppKey(appKey());
            }
        }
        return this;
    }

    public Mtop logSwitch(boolean open) {
        logOn = open;
        return this;
    }

    /** A builder for the request; a null ttid means the instance's ttid. */
    public MtopBuilder build(MtopRequest request, String ttid) {
        return new MtopBuilder(this, request, ttid);
    }

    /** A builder for the request the data object describes (MtopConvert.inputDoToMtopRequest). */
    public MtopBuilder build(IMTOPDataObject data, String ttid) {
        return new MtopBuilder(this, MtopConvert.inputDoToMtopRequest(data), ttid);
    }

    EnvModeEnum getEnvMode() {
        return envMode;
    }

    Context getContext() {
        return context;
    }

    String getTtid() {
        return ttid;
    }

    int appKeyIndex() {
        // PREPARE uses the online index, as ONLINE does.
        return envMode == EnvModeEnum.TEST ? testAppKeyIndex : onlineAppKeyIndex;
    }

    /**
     * The gateway address of the current mode: the JVM setting mtop.gateway.&lt;mode&gt;
     * (online, prepare, test), else mtop.gateway; null when neither is set.
     */
    String gateway() {
        // Example: in TEST mode this reads mtop.gateway.test; Locale.ROOT keeps the key the same
        // whatever the device's locale.
        String url = System.getProperty("mtop.gateway." + envMode.name().toLowerCase(Locale.ROOT));
        // A blank value counts as unset, so an empty mode setting falls back to the general one.
        if (url == null || url.trim().isEmpty()) {
            url = System.getProperty("mtop.gateway");
        }
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        // Trailing slashes are removed because MtopBuilder appends "/" and the api; a value ending
        // in "gw//" becomes one ending in "gw".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    static void log(String msg) {
        // Writes only after logSwitch(true); otherwise messages are dropped.
        if (logOn) {
            Log.d(TAG, msg);
        }
    }
}
