/*
 * Responds to the cache-config broadcast by refreshing block configurations away from the
 * receiving thread. onReceive checks the action against the name ConfigContainer maps for the
 * group. A task on the SDK's default thread pool then reads block configs from the config center.
 * For each block whose v is newer than the one held by CacheConfigManager, it downloads the
 * ApiCacheDetailDo JSON and applies it in this order: storage settings, in-memory rules, then the
 * persisted copy that is read back at startup.
 */
package mtopsdk.mtop.cache.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import anetwork.channel.Response;
import anetwork.channel.config.UrlRequest;
import anetwork.channel.network.NetworkClient;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;

import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.cache.domain.ApiCacheBlockConfig;
import mtopsdk.mtop.cache.domain.ApiCacheDetailDo;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

public class CacheConfigReceiver extends BroadcastReceiver {

    private static final String TAG = "mtopsdk.CacheConfigReceiver";

    /**
     * 从CDN拉取apiCacheDetailDo配置
     */
    private ApiCacheDetailDo getApiCacheDetailFromCDN(String url) {

        // Returns null for a blank or malformed url, a missing or non-200 response, a missing
        // body, or JSON that fails to parse, so the caller needs only a null check. A url that
        // starts with neither the HTTP nor the HTTPSECURE protocol gets the HTTPSECURE prefix.
        ApiCacheDetailDo apiCacheDetailDo = null;

        if (StringUtils.isBlank(url)) {
            TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN] invalid cdn url");
            return null;
        }
        URL cacheDetailUrl = null;
        try {
            //url 不带协议头，默认添加https协议
            if (!url.startsWith(ProtocolEnum.HTTP.getProtocol()) && !url.startsWith(ProtocolEnum.HTTPSECURE.getProtocol())) {
                cacheDetailUrl = new URL(ProtocolEnum.HTTPSECURE.getProtocol() + url);
            } else {
                cacheDetailUrl = new URL(url);
            }
        } catch (Exception e) {
            TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN] generate URL address error.---"+e.toString());
            return apiCacheDetailDo;
        }
        // 获取
        NetworkClient network = new NetworkClient(SDKConfig.getInstance().getGlobalContext());
        // The send returns the Response directly, so it blocks the current thread; here that is
        // the pool task started by parseCacheConfigBroadcast. The body is decoded as UTF-8 before
        // parsing.
        Response response = network.send(new UrlRequest(cacheDetailUrl));
        if (null != response && response.getStatusCode() == 200 && null != response.getBytedata()) {
            try {
                apiCacheDetailDo = JSON.parseObject(new String(response.getBytedata(), "utf-8"), ApiCacheDetailDo.class);
            } catch (Throwable t1) {
                apiCacheDetailDo = null;
                TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN]parse apiCacheDetailDo json from cdn error ---"+t1.toString());
            }
        } else {
            apiCacheDetailDo = null;
            TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN] get apiCacheDetailDo "
                            + " from cdn failed.");
        }

        return apiCacheDetailDo;
    }

    /**
     * 处理MTOP开关上的缓存规则配置
     */
    private void parseCacheConfigBroadcast() {
        // The config-center read and the downloads run in this pool task, not in onReceive, which
        // runs on the main thread. If the submit is rejected, the error is logged and this
        // broadcast causes no update.
        Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                Map<String, ApiCacheBlockConfig> cacheBlockConfigMap = CacheConfigManager
                        .getInstance().queryCacheBlockConfigFromConfigCenter();

                if (cacheBlockConfigMap != null && !cacheBlockConfigMap.isEmpty()) {
                    updateApiCacheDetail(cacheBlockConfigMap);
                }
            }
        };
        try{
        	MtopSDKThreadPoolExecutorFactory.getDefaulThreadPoolExecutor().submit(updateTask);
            TBSdkLog.d(TAG, "submit parse CacheConfig task to ThreadPool");
        }catch (Exception e) {
        	TBSdkLog.e(TAG, "[updateApiCacheBlockSetting]submit updateTask to ThreadPool error ---"+e.toString());
        }
    }


    /**
     * Walks the blocks in map order. A block not yet in memory is always fetched. A known block is
     * skipped when its stored v is greater or equal: stored v=3 with new v=3 is skipped, new v=4
     * is fetched. The first failed download ends the whole walk, so blocks not yet reached stay as
     * they were until the next broadcast.
     */
    final void updateApiCacheDetail(Map<String, ApiCacheBlockConfig> cacheBlockConfigMap){
        if(null == cacheBlockConfigMap)
            return;

        CacheConfigManager cacheConfigManager = CacheConfigManager.getInstance();

        for (final Entry<String, ApiCacheBlockConfig> entry : cacheBlockConfigMap
                .entrySet()) {
            final String blockName = entry.getKey();
            ApiCacheBlockConfig oldBlockConfig = cacheConfigManager.getApiCacheBlockConfigByBlockName(blockName);
            ApiCacheBlockConfig newBlockConfig=entry.getValue();
            if (null != oldBlockConfig
                    && oldBlockConfig.v >= newBlockConfig.v) {
                continue;
            }
            //从cdn设定
            final ApiCacheDetailDo apiCacheDetailDo= getApiCacheDetailFromCDN(entry.getValue().url);
            if (null == apiCacheDetailDo) {
                //只要获取错误一个，直接返回
                return;
            }
            //设定缓存配置
            cacheConfigManager.setCacheBlockConfig(apiCacheDetailDo.cacheBlock);
            //更新内存缓存配置信息
            cacheConfigManager.updateRuntimeApiCache(blockName, apiCacheDetailDo, newBlockConfig);
            //更新本地文件缓存配置信息
            cacheConfigManager.saveApiCacheDetail(apiCacheDetailDo);
        }

    }

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			String actionName = intent.getAction();
			// Ignores a null intent, a blank action, and any action that differs, ignoring case,
			// from the action name mapped for mtopsdk_apicache_blockinfo.
			if (!StringUtils.isBlank(actionName)
                    && actionName.equalsIgnoreCase(
                            ConfigContainer.getInstance().getIntentActionName("mtopsdk_apicache_blockinfo"))) {
                TBSdkLog.i(TAG,
                        "[onReceive]  received cacheconfig broadcast. "
                                + "actionName=" + actionName);
                parseCacheConfigBroadcast();

			}
        }
	}

}
