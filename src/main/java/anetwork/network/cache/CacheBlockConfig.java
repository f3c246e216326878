/*
 * Holds one cache block's settings as public fields that the constructor sets. Nothing here checks
 * them, so a zero or negative size is passed on as given.
 */
package anetwork.network.cache;

/**
 * The settings of one cache block: its size limit in MB and whether its entries are compressed,
 * encrypted and removable to make room.
 */
public class CacheBlockConfig {
    public String blockName;
    /**
     * A size in MB; at 1024 * 1024 bytes per MB, a value of 5 means 5242880 bytes.
     */
    public long blockSize;
    public boolean isCompress;
    public boolean isEncrypt;
    public boolean isRemovable;

    public CacheBlockConfig(String blockName, long blockSize, boolean isCompress, boolean isEncrypt, boolean isRemovable) {
        this.blockName = blockName;
        this.blockSize = blockSize;
        this.isCompress = isCompress;
        this.isEncrypt = isEncrypt;
        this.isRemovable = isRemovable;
    }

    @Override
    public String toString() {
        return "CacheBlockConfig [blockName=" + blockName + ", blockSize=" + blockSize + ", isCompress=" + isCompress + ", isEncrypt="
                + isEncrypt + ", isRemovable=" + isRemovable + "]";
    }
}
