package mtopsdk.xstate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process's request state values (sid, ttid, netType, ...) by key, as the protocol parameter
 * readers read them. Nothing in this program stores one yet, so the readers fall back to their
 * own values.
 */
public class NetStateUtil {

    private static final Map<String, String> VALUES = new ConcurrentHashMap<String, String>();

    /** The value stored under the key; null when there is none. */
    public static String getValue(String key) {
        return key == null ? null : VALUES.get(key);
    }
}
