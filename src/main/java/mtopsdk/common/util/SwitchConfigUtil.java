package mtopsdk.common.util;

/**
 * The SDK's remote switches. No switch source is joined yet, so every switch reads as its default.
 */
public final class SwitchConfigUtil {
    private SwitchConfigUtil() {
    }

    public static String getSwitchConfig(String groupName, String key, String defaultValue) {
        return defaultValue;
    }
}
