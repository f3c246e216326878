/*
 * A one-field holder; blockName is null until set.
 */
package mtopsdk.mtop.cache.domain;

/** The cache settings of one API: the block it is cached in. */
public class ApiCacheDo {
    public String blockName;
}
