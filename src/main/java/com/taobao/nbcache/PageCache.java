/*
 * Page-level byte cache backed by a CacheStorage file placed under the app's external cache
 * directory. The constructor builds that directory, converts the megabyte limit to bytes and opens
 * the storage, keeping the returned ByteBuffer handle, which every later storage call receives.
 * The opened flag, set only when that handle is non-null, gates most operations. Writes and reads
 * are timed and reported through BootAdDownloader.commitEvent.
 */
package com.taobao.nbcache;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.taobao.statistic.BootAdDownloader;
import mtopsdk.common.util.TBSdkLog;

/**
 * 提供页面级别的缓存能力.
 */
public class PageCache {
    /*** 开关标识 */
    private boolean opened;
    /**
     * Stays null when the no-argument constructor is used.
     */
    private CacheStorage storage;
    /*** 缓存句柄 */
    private ByteBuffer handle;
    /*** 缓存地址 */
    private String cacheDir;

    /**
     * Leaves opened false and storage null, so every isOpen-gated call returns false or null.
     */
    public PageCache() {

    }

    /**
     * @param name      缓存文件名.
     * @param path      缓存文件所在目录.
     * @param pkgName   包名.
     * @param cfgObject 配置项,内部字段未在初始化函数中限制,因此业务方需要保证内部字段在合理的范围.
     */
    public PageCache(String name, String path, String pkgName, ConfigObject cfgObject) {
        opened = false;
        // Resolves to <external storage>/Android/data/<pkgName>/cache/<path>.
        cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator +
                "Android" +
                File.separator +
                "data" +
                File.separator +
                pkgName +
                File.separator +
                "cache" +
                File.separator +
                path;

        //new倒入文件夹路径
        File file = new File(cacheDir);
        // Creates the directory and any missing parents only when nothing exists at that path.
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        // 第一次移位按int计算
        long maxSize = cfgObject.maxSizeMb << 10;
        // Two 10-bit shifts multiply by 1,048,576, so 5 MB gives 5,242,880 bytes.
        maxSize = maxSize << 10L;

        storage = new CacheStorage(name, cacheDir, maxSize, 1, cfgObject.storageOption);
        handle = storage.open();
        // A null handle means the storage did not open, so the cache stays closed.
        if (handle == null) {
            opened = false;
            Log.e("newCache", "cache open false");

        } else {
            opened = true;
            Log.e("newCache", "cache open true");
        }

    }




    /**
     * Returns false without touching storage when closed, and leaves the opened flag unchanged.
     */
    public final boolean destroy() {
        if (!isOpen()) {
            return false;
        }
        boolean ret = true;
        if (this.storage != null) {
            ret = this.storage.destory(this.handle);
        }
        return ret;
    }

    /**
     * 设置缓存的最大容量,单位为Mb,其最大值为100M.
     *
     * @param maxSize 容量大小.
     */
    public final boolean setMaxSize(long maxSize) {
        // Only values above 100 MB are rejected.
        if (!isOpen() || maxSize > 100) {
            return false;
        }
        boolean ret = true;
        // Same megabyte-to-byte conversion as the constructor, so 100 becomes 104,857,600 bytes.
        maxSize = maxSize << 10L;
        maxSize = maxSize << 10L;
        if (storage != null) {
            ret = this.storage.reMaxSize(maxSize, this.handle);
        }
        return ret;

    }

    /**
     * 插入数据.
     *
     * @param key  key.
     * @param val  val.
     * @param compress true 压缩.
     * @param maxSize 数据最大值.
     * @return 插入成功或失败.
     */
    public final boolean put(String key, byte[] val, boolean compress, int maxSize) {
        if (!isOpen()) {
            return false;
        }
        long startTime = System.nanoTime();
        // Keys are encoded with the platform default charset, and a null key throws
        // NullPointerException here.
        boolean b = this.storage.insert(key.getBytes(), val, compress, maxSize, this.handle);
        long endTime = System.nanoTime();
        String[] extendParas1 = new String[1];
        extendParas1[0] = "size=" + Integer.toString(val.length);
        // The event carries elapsed nanoseconds, a success flag of 1 or 0, and the value's length.
        if(b == true){
            BootAdDownloader.commitEvent("Page_Store",65101,"write",(endTime -startTime),1,extendParas1);
        }else {
            BootAdDownloader.commitEvent("Page_Store",65101,"write",(endTime -startTime),0,extendParas1);
        }
        return b;
    }

    /**
     * 获取数据.
     *
     * @param key the key
     * @return the byte []
     */
    public final byte[] get(String key) {
        // Null or empty keys return null without querying storage.
        if (!isOpen() || TextUtils.isEmpty(key)) {
            return null;
        }

        long startTime = System.nanoTime();
        byte[] select=null;
        if (this.storage != null) {
            select = this.storage.select(key.getBytes(), this.handle);
        }
        long endTime = System.nanoTime( );


        // A miss or empty result is reported as size=0, still with flag 1.
        if(select != null && select.length >0){
            String[] extendParas1 = new String[1];
            extendParas1[0] = "size=" + Integer.toString(select.length);
            BootAdDownloader.commitEvent("Page_Store",65101,"read",(endTime -startTime),1,extendParas1);
        }else{
            String[] extendParas1 = new String[1];
            extendParas1[0] = "size=0";
            BootAdDownloader.commitEvent("Page_Store",65101,"read",(endTime -startTime),1,extendParas1);
        }

        return select;
    }


    /**
     * 关闭缓存.
     */
    public final void close() {
        // The flag is cleared first, so later calls are refused even if storage close has no
        // effect.
        this.opened = false;
        if (this.storage != null) {
            this.storage.close(this.handle);
        }
    }

    /**
     * 删除key
     *
     * @param key the key
     * @return the boolean
     */
    public final boolean remove(String key) {
        if (!isOpen()) {
            return false;
        }
        // Uses the same default-charset key bytes as put, so a key removes the entry it stored.
        return this.storage.delete(key.getBytes(), this.handle);

    }

    /**
     * 获取key列表
     *
     * @return the string [ ]
     */
    public final String[] getAllKeys() {
        // Unlike the other operations this does not check isOpen, so it runs even with a null
        // handle.
        if (this.storage != null) {
            return this.storage.getAllKey(this.handle);
        }
        return null;

    }

    /*** 返回打开状态 */
    public final boolean isOpen() {
        return this.opened;
    }
}
