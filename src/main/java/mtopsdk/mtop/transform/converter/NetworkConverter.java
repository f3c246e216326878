/*
 * Provides the shared steps that concrete converters use to turn an Mtop call into a network
 * Request: URL-encoded query strings and POST bodies, header lists, the gzip threshold, the cache
 * and SSL decisions, and rewriting URLs and headers for unit routing. A parameter map can go
 * through createRequestParams and then into initUrl for a URL with a query, or into
 * createParamPostData for a body. Several decisions read the SwitchConfig and SDKConfig
 * singletons, so their results depend on that global state when called. Subclasses supply convert
 * and combine these helpers.
 */
package mtopsdk.mtop.transform.converter;

import anetwork.channel.QueryParam;
import anetwork.channel.Request;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.cache.CacheResponseSplitListener;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.global.SDKUtils;
import mtopsdk.mtop.global.SwitchConfig;
import mtopsdk.mtop.network.DefaultStringParam;
import mtopsdk.mtop.network.ssl.SslConfig;
import mtopsdk.mtop.protocol.ParamReader;
import mtopsdk.mtop.protocol.SdkPropertyParamReader;
import mtopsdk.mtop.unit.ApiInfo;
import mtopsdk.mtop.unit.ApiUnit;
import mtopsdk.mtop.unit.UserUnit;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Mtop request network model converter abstract class.
 */
public abstract class NetworkConverter {
    private static final String TAG                   = "mtopsdk.NetworkConverter";

    /**
     * Default gzip threshold, used when the global switch is not positive.
     */
    private static final int    DEFAULT_GZIP_THRESHOLD = 1024;

    /**
     * Constructor.
     */
    public NetworkConverter() {
    }

    /**
     * Convert mtopProxy to networkRequest.
     */
    public abstract Request convert(MtopProxy mtopProxy, Map<String, String> reqContext);

    /**
     * create http url query string.
     */
    public static String createParamQueryStr(List<QueryParam> params, String paramChartset) {
        // Returns null only when params is null; an empty list gives "". For example [(a,"x
        // y"),(b,"1")] becomes "a=x+y&b=1", because URLEncoder turns a space into "+".
        String queryStr = null;
        if (params != null) {
            if (StringUtils.isBlank(paramChartset)) {
                paramChartset = "utf-8";
            }
            StringBuilder queryDataSB = new StringBuilder();
            Iterator<QueryParam> it = params.iterator();
            while (it.hasNext()) {
                QueryParam param = it.next();
                try {
                    String key = URLEncoder.encode(param.getKey(), paramChartset);
                    // Concatenating with "" means a null value is encoded as the text "null"
                    // rather than throwing.
                    String value = URLEncoder.encode(param.getValue() + "", paramChartset);
                    queryDataSB.append(key).append("=").append(value);
                    // The separator is added only when another element follows, so no "&" trails a
                    // fully encoded list.
                    if (it.hasNext()) { //check is last param ,if not append &
                        queryDataSB.append("&");
                    }
                } catch (Throwable e) {
                    // A pair whose encoding throws, for example because of a null key or an
                    // unsupported charset, is logged and left out while the loop goes on.
                    TBSdkLog.e(TAG, "getQueryStr error ---" + e.toString());
                }
            }

            queryStr = queryDataSB.toString();
        }

        return queryStr;
    }

    /**
     * create http post data(if any).
     */
    public byte[] createParamPostData(List<QueryParam> params, String paramChartset) {
        // Stays null when params is null or the conversion to bytes fails.
        byte[] postData = null;
        if (params != null) {
            // The blank charset falls back here as well, so the bytes use the same charset that
            // createParamQueryStr used to encode.
            if (StringUtils.isBlank(paramChartset)) {
                paramChartset = "utf-8";
            }
            String dataStr = createParamQueryStr(params, paramChartset);
            if (dataStr != null) {
                try {
                    postData = dataStr.getBytes(paramChartset);
                } catch (Exception e) {
                    TBSdkLog.e(TAG, "getPostData error");
                }
            }
        }

        return postData;
    }

    /**
     * create basic requestParams.
     */
    public static List<QueryParam> createRequestParams(Map<String, ParamReader> params) {
        // A null or empty map gives null rather than an empty list; the order follows the map's
        // own iteration order.
        List<QueryParam> requestParams = null;
        if (params != null && params.size() > 0) {
            requestParams = new ArrayList<QueryParam>();

            for (ParamReader entry : params.values()) {
                // The parameter name comes from the reader's getKey, not from the map key.
                requestParams.add(new DefaultStringParam(entry.getKey(), entry.getValue()));
            }
        }
        return requestParams;
    }

    /**
     * create basic requestHeaders.
     */
    public List<Header> createRequestHeaders(Map<String, String> headers) {
        // Returns null for a null or empty map. Entries with blank keys are dropped, so the list
        // can still come back empty; null values are kept.
        List<Header> requestHeaders = null;
        if (headers != null && headers.size() > 0) {
            requestHeaders = new ArrayList<Header>();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry != null && StringUtils.isNotBlank(entry.getKey())) {
                    requestHeaders.add(new BasicHeader(entry.getKey(), entry.getValue()));
                }
            }
        }
        return requestHeaders;
    }

    protected int getGzipThreshold() {
        int threshold = SwitchConfig.getInstance().getGlobalGzipThresholdSwitch();
        // A switch value that is zero or negative falls back to 1024.
        if (threshold <= 0) {
            threshold = DEFAULT_GZIP_THRESHOLD;
        }
        return threshold;
    }

    /**
     * Decides from the callback type or the network property whether the cache is used.
     */
    protected boolean isUseCache(MtopProxy mtopProxy) {
        MtopNetworkProp deatilMtopNetworkProp = mtopProxy.getProperty();
        MtopListener listener = mtopProxy.getCallback();
        boolean isUseCache = false;

        // A cache listener callback turns the cache on whatever the network property says.
        // Otherwise the property's useCache flag decides, and a null property means no cache.
        if (listener != null && (
            listener instanceof MtopCallback.MtopCacheListener ||
                listener instanceof CacheResponseSplitListener
        )) {
            isUseCache = true;
        } else if (deatilMtopNetworkProp == null
                   || !deatilMtopNetworkProp.useCache) {
            isUseCache = false;
        } else {
            isUseCache = true;
        }
        return isUseCache;
    }

    /**
     * if need spdy use ssl?
     */
    protected static void decideSpdySSL(Request networkRequest, MtopProxy mtopProxy) {
        //check api use ssl
        String apiKey = mtopProxy.getMtopRequest().getKey();
        // The SSL callback is attached when the protocol is HTTPSECURE or when the switch enables
        // SSL for this API key; otherwise the request is left unchanged.
        if ((ProtocolEnum.HTTPSECURE == mtopProxy.getProperty().getProtocol())
            || (SwitchConfig.getInstance().isSpdyUseSsl(apiKey))) {
            networkRequest.setSslCallback(SslConfig.instance().getSslCallback(SDKConfig.getInstance().getGlobalContext()));
            TBSdkLog.d(TAG, "[NetworkConverter] setSslCallback - " + apiKey);
        }

    }

    /**
     * to add mtopsdk property.
     */
    public void appendMtopSdkProperty(Map<String, ParamReader> headers) {
        // Does nothing when the property switch is closed or there is no map to fill.
        if (!SwitchConfig.getInstance().isMtopsdkPropertySwitchOpen() || headers == null) {
            return;
        }
        Set<Map.Entry<String, String>> entrySet = SDKUtils.getMtopSdkProperties().entrySet();
        String key, value;
        for (Map.Entry<String, String> entry : entrySet) {
            try {
                key = entry.getKey();
                // Only keys with the "mtopsdk." prefix are copied, with the prefix removed;
                // "mtopsdk.foo" becomes "foo".
                if (StringUtils.isNotBlank(key) && key.startsWith("mtopsdk.")) {
                    String subKey = key.substring("mtopsdk.".length());
                    value = entry.getValue();
                    SdkPropertyParamReader sdkPropRader = new SdkPropertyParamReader(subKey, value);
                    // The reader's key is used as the map key, so an existing entry with the same
                    // key is replaced.
                    headers.put(sdkPropRader.getKey(), sdkPropRader);
                }
            } catch (Exception e) {
                // A failing entry is logged and skipped, and the remaining properties are still
                // added.
                TBSdkLog.e(TAG, "get mtopsdk properties error,key=" + entry.getKey() + ",value=" + entry.getValue());
            }
        }

    }

    /**
     * Auto add apiUnit protocol host prefix for apiUnit api.
     */
    protected static URL replaceApiUnitUrl(URL netUrl, String api, String v) {
        // Each early return hands back the URL unchanged. A rewrite needs all four: the global
        // unit switch on, a non-blank api and v, a UNIT-type user with a prefix, and this
        // api/version listed in the global api unit.
        if (!(SwitchConfig.getInstance().isGlobalUnitSwitchOpen())) {
            return netUrl;
        }
        if (netUrl == null || StringUtils.isBlank(api) || StringUtils.isBlank(v)) {
            return netUrl;
        }
        UserUnit unit = SDKConfig.getInstance().getGlobalUserUnit();
        if (unit == null || !UserUnit.UnitType.UNIT.getUnitType().equalsIgnoreCase(unit.unitType.getUnitType())
            || StringUtils.isBlank(unit.unitPrefix)) {
            return netUrl;
        }
        ApiUnit apiUnit = SDKConfig.getInstance().getGlobalApiUnit();
        // Membership depends on ApiInfo equality for the api and version pair.
        if (apiUnit == null || apiUnit.apilist == null || !apiUnit.apilist.contains(new ApiInfo(api, v))) {
            return netUrl;
        }

        try {

            // The unit prefix is prepended as a new host label: prefix "p" and host "h" become
            // "p.h". Protocol, port and file (path plus query) are kept.
            StringBuilder host = new StringBuilder(unit.unitPrefix);
            host.append('.').append(netUrl.getHost());

            netUrl = new URL(netUrl.getProtocol(), host.toString(), netUrl.getPort(), netUrl.getFile());
        } catch (Exception e) {
            // If building the new URL fails, the original URL is returned.
            TBSdkLog.e(TAG, "[replaceApiUnitUri]replace original uri to unit uri errir ---" + e.toString());
        }

        return netUrl;
    }

    /**
     * init
     */
    public static URL initUrl(String apiUrl, List<QueryParam> params) {
        //validate apiDomain
        URL url = null;
        // A blank base URL gives null and never builds a query.
        if (StringUtils.isBlank(apiUrl)) {
            TBSdkLog.e(TAG, "[initUrl]  baseUrl is blank,initUrl error");
            return url;
        }
        String charset = "utf-8";
        String paramStr = createParamQueryStr(params, charset);
        try {
            //Build http request url With query params
            StringBuilder httpUrl = new StringBuilder(apiUrl);
            if (StringUtils.isNotBlank(paramStr)
                && apiUrl.indexOf("?") == -1) {
                httpUrl.append("?").append(paramStr);
            }
            url = new URL(httpUrl.toString());
        } catch (Exception e) {
            TBSdkLog.e(TAG, "initUrl new URL error", e);
            // A malformed result is logged and reported as null, so callers must check for null.
            url = null;
        }
        return url;
    }

    /**
     * add apiUnit version header
     */
    protected void addApiUnitVersionHeader(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        String versionHeader = "x-m-unitapi-v";
        UserUnit unit = SDKConfig.getInstance().getGlobalUserUnit();
        // The header is only set for UNIT-type users. Unlike replaceApiUnitUrl, this needs neither
        // the global switch nor a prefix.
        if (unit == null || !UserUnit.UnitType.UNIT.getUnitType().equalsIgnoreCase(unit.unitType.getUnitType())) {
            return;
        }
        ApiUnit apiUnit = SDKConfig.getInstance().getGlobalApiUnit();
        if (apiUnit == null || StringUtils.isBlank(apiUnit.version)) {
            return;
        }
        // Any value already stored under this header name is overwritten.
        headers.put(versionHeader, apiUnit.version);
    }

}
