package mtopsdk.mtop.intf;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.MtopRequest;

/**
 * The process's gateway client: one instance per process, holding the context, the default
 * ttid and the environment mode. Requests are made through {@link #build}.
 */
public class Mtop {
    static final String TAG = "mtopsdk.Mtop";

    private static Mtop instance;
    private static volatile int onlineAppKeyIndex = 0;
    private static volatile int testAppKeyIndex = 0;
    private static volatile boolean logOn = false;

    private volatile Context context;
    private volatile String ttid;
    private volatile EnvModeEnum envMode = EnvModeEnum.ONLINE;

    private Mtop(Context context, String ttid) {
        this.context = context;
        this.ttid = ttid;
    }

    /**
     * Index of the app key in the static data store: online is used for ONLINE and PREPARE,
     * test for TEST.
     */
    public static void setAppKeyIndex(int online, int test) {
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
            if (context != null && instance.context == null) {
                instance.context = context;
            }
            if (ttid != null) {
                instance.ttid = ttid;
            }
        }
        return instance;
    }

    /** Drops the process instance; the next instance(..) call creates a new one. */
    public void unInit() {
        synchronized (Mtop.class) {
            if (instance == this) {
                instance = null;
            }
        }
        log("unInit");
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        if (envMode != null) {
            this.envMode = envMode;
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
        return envMode == EnvModeEnum.TEST ? testAppKeyIndex : onlineAppKeyIndex;
    }

    /**
     * The gateway address of the current mode: the JVM setting mtop.gateway.&lt;mode&gt;
     * (online, prepare, test), else mtop.gateway; null when neither is set.
     */
    String gateway() {
        String url = System.getProperty("mtop.gateway." + envMode.name().toLowerCase(Locale.ROOT));
        if (url == null || url.trim().isEmpty()) {
            url = System.getProperty("mtop.gateway");
        }
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    static void log(String msg) {
        if (logOn) {
            Log.d(TAG, msg);
        }
    }
}
