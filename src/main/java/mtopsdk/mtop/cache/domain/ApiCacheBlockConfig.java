/*
 * Public fields only, with no checks; whoever parses the listing fills them, and cacheBlock may
 * stay null until the detail is applied.
 */
package mtopsdk.mtop.cache.domain;

/**
 * One cache block as the config center lists it: a version and the URL of the block's detail
 * (ApiCacheDetailDo); blockName is the config item's key, cacheBlock the detail's block once
 * applied.
 */
public class ApiCacheBlockConfig {
    public String blockName;
    public long v;
    public String url;
    public ApiCacheBlockDo cacheBlock;
}
