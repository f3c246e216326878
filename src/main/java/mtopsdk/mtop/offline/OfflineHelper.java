/*
 * Decides whether a request should be held for later: only when the network status from h.a() is
 * d.NO and the API's cache config has offlineOp set, so an API without a config entry is never
 * held.
 */
package mtopsdk.mtop.offline;

import anetwork.channel.network.d;
import anetwork.channel.network.h;

import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.cache.config.CacheConfigManager;
import mtopsdk.mtop.cache.domain.ApiCacheDo;

public class OfflineHelper {
    private static boolean isApiSupportOffline(MtopProxy mtopProxy) {
        String apiKey = mtopProxy.getMtopRequest().getKey();
        ApiCacheDo apiCacheDo = CacheConfigManager.getInstance().getApiCacheDoByKey(apiKey);
        return apiCacheDo != null && apiCacheDo.offlineOp;
    }

    public static boolean isNeedOffline(MtopProxy mtopProxy) {
        return isNetworkOffline() && isApiSupportOffline(mtopProxy);
    }

    public static boolean isNetworkOffline() {
        return h.a() == d.NO;
    }

	// 从无网络状态变为有网络状态
	public static boolean isNetworkRecover(d previous, d current){
        // Compares enum order: a recovery is any change from NO, or a constant declared before it,
        // to a constant declared after it.
        return previous.ordinal() <= d.NO.ordinal() && current.ordinal() > d.NO.ordinal();
    }

}
