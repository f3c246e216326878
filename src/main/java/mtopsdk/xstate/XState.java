/*
 * Holds a static, thread-safe string map and answers lookups from it; nothing in this class writes
 * to it.
 */
package mtopsdk.xstate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide state values the network SDK reads: "ua" (the user agent) and
 * "AppBackground" ("true" while the app is in the background), and the request parameters the
 * mtopsdk param readers read ("sid", "ttid", "netType", ...). Unset values read as null, and the
 * app counts as in the foreground.
 */
public final class XState {
    /**
     * Package-private, so only code in this package writes it directly; ConcurrentHashMap allows
     * reads from any thread.
     */
    static final Map<String, String> values = new ConcurrentHashMap<String, String>();

    private XState() {
    }

    public static String getValue(String key) {
        // ConcurrentHashMap rejects a null key, so null is answered with null instead of a
        // NullPointerException.
        return key == null ? null : values.get(key);
    }

    /** Whether the app is in the background. */
    public static boolean isAppBackground() {
        // Exact, case-sensitive match: "TRUE" or an absent value counts as foreground.
        return "true".equals(values.get("AppBackground"));
    }
}
