/*
 * A plain holder; apiInfo stays null, not empty, until something assigns a map.
 */
package mtopsdk.mtop.cache.domain;

import java.util.Map;

/** A cache block's detail: its storage settings and the APIs cached in it, by api+version key. */
public class ApiCacheDetailDo {
    public ApiCacheBlockDo cacheBlock;
    public Map<String, ApiCacheDo> apiInfo;
}
