/*
 * Holds one API's configuration: its name, version, config version and a raw map of item values.
 * It is serializable so it can be written as JSON and parsed back.
 */
package mtopsdk.mtop.config;

import java.io.Serializable;
import java.util.Map;

import mtopsdk.common.util.StringUtils;

/**
 * Api配置类
 * 
 */
@SuppressWarnings("unchecked")
public class ApiConfig implements Serializable{
    private static final long serialVersionUID = -1470374845723085222L;
    public String apiName;
    public String apiVersion;
    public String configVersion;
    public Map    configItems;

    public ApiConfig() {

    }

    public ApiConfig(String apiName, String apiVersion) {
	this.apiName = apiName;
	this.apiVersion = apiVersion;
    }

    /**
     * Returns null when no map is loaded or the key is blank; any stored value is cast to String.
     */
    public String getConfigItem(final String apiConfigItem) {
	if (configItems == null || StringUtils.isBlank(apiConfigItem)) {
	    return null;
	}
	return (String) configItems.get(apiConfigItem);
    }

    @Override
    public String toString() {
        return "ApiConfig [configVersion=" + configVersion + ", apiName=" + apiName + ", apiVersion=" + apiVersion + ", configItems="
                + configItems + "]";
    }
}
