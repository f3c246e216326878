package com.taobao.nbcache;

/**
 * A cache block's settings: a the size limit in MB (0 for none), b compress entries, c encrypt
 * entries, d entries may be removed, oldest first, to keep within the limit.
 */
public class ConfigObject {
    public int a;
    public boolean b;
    public boolean c;
    public boolean d;
}
