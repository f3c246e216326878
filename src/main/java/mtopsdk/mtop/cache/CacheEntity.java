/*
 * Pairs the interface-level cache switch with the ResponseSource of a network response; both are
 * set once in the constructor and afterwards only read through the two getters.
 */
package mtopsdk.mtop.cache;

import mtopsdk.mtop.domain.ResponseSource;

/**
 * 缓存API配置开关和数据源基本单元
 * 
 */
public class CacheEntity {

	/**
	 * 接口级别缓存开关
	 */
	private boolean apiCacheSwitchOpen;

	/**
	 * 网络请求返回数据源
	 */
	private ResponseSource responseSource;


    public CacheEntity(boolean apiCacheSwitchOpen, ResponseSource responseSource) {
        this.apiCacheSwitchOpen = apiCacheSwitchOpen;
        this.responseSource = responseSource;
    }

    public ResponseSource getResponseSource() {
        return responseSource;
    }

    public boolean isApiCacheSwitchOpen() {
        return apiCacheSwitchOpen;
    }

}
