/*
 * A plain settings holder that CacheStore reads on each get and put. The fields default to 0 and
 * false, which means no limit and plain storage.
 */
package com.taobao.nbcache;

/**
 * A cache block's settings: the size limit in MB (0 for none), whether entries are compressed and
 * encrypted, and whether entries may be removed, oldest first, to keep within the limit.
 */
public class ConfigObject {
    public int maxSizeMb;
    public boolean compress;
    public boolean encrypt;
    public boolean removable;
}
