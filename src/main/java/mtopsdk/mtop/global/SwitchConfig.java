/*
 * A process-wide registry of switch values shared across threads; both collections are concurrent,
 * so they can be changed and read at the same time. setApiConfig ignores a null key or value,
 * which ConcurrentHashMap would reject with an exception.
 */
package mtopsdk.mtop.global;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.config.ApiConfig;

/**
 * The SDK's switches at run time: the per-API configs (by lower-cased api+version key) and the
 * set of API names (lower case) that may use the security app key.
 */
public class SwitchConfig {

    private static final SwitchConfig INSTANCE = new SwitchConfig();

    private final Map<String, ApiConfig> apiConfigs = new ConcurrentHashMap<String, ApiConfig>();
    /**
     * A concurrent key set that holds names and rejects null, as ConcurrentHashMap does.
     */
    private final Set<String> securityApiSets = ConcurrentHashMap.newKeySet();

    private SwitchConfig() {
    }

    public static SwitchConfig getInstance() {
        return INSTANCE;
    }

    public void setApiConfig(String apiKey, ApiConfig apiConfig) {
        if (apiKey != null && apiConfig != null) {
            apiConfigs.put(apiKey, apiConfig);
        }
    }

    /** The live set; callers add and remove names in it. */
    public Set<String> getSecurityApiSets() {
        return securityApiSets;
    }
}
