/*
 * Reads one named switch for this app from the remote config container, keyed by the app key that
 * SDKConfig holds.
 */
package mtopsdk.common.util;

import com.taobao.wswitch.business.ConfigContainer;

import mtopsdk.mtop.global.SDKConfig;

/**
 * The SDK's remote switches: the config center's value of the key in the group, for the SDK's app
 * key; the default while there is none.
 */
public final class SwitchConfigUtil {
    private SwitchConfigUtil() {
    }

    public static String getSwitchConfig(String groupName, String key, String defaultValue) {
        // The app key is read on every call, so a key that Mtop init or switchEnvMode sets later
        // is used from then on.
        return (String) ConfigContainer.getInstance().getConfig(SDKConfig.getInstance().getGlobalAppKey(),
                groupName, key, defaultValue);
    }
}
