package mtopsdk.xstate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide state values the network SDK reads: "ua" (the user agent) and
 * "AppBackground" ("true" while the app is in the background), and the request parameters the
 * mtopsdk param readers read ("sid", "ttid", "netType", ...). Unset values read as null, and the
 * app counts as in the foreground.
 */
public final class c {
    static final Map<String, String> values = new ConcurrentHashMap<String, String>();

    private c() {
    }

    public static String a(String key) {
        return key == null ? null : values.get(key);
    }

    /** Whether the app is in the background. */
    public static boolean h() {
        return "true".equals(values.get("AppBackground"));
    }
}
