/*
 * A plain field holder; the flags are false and blockSize is zero until something sets them.
 */
package mtopsdk.mtop.cache.domain;

/** The storage settings of one cache block. */
public class ApiCacheBlockDo {
    public String blockName;
    public long blockSize;
    public boolean isCompress;
    public boolean isEncrypt;
    public boolean isRemovable;
}
