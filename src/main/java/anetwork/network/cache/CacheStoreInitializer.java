/*
 * Opens the CacheStore once and reopens it whenever it reports itself closed. checkInit uses
 * double-checked locking on the volatile isInit flag, so only one caller opens the store and
 * starts ApiCacheStatistics with the usertrack uploader. checkReInit reuses the stored dir and
 * context and logs any error instead of throwing it.
 */
package anetwork.network.cache;

import android.content.Context;

import com.taobao.nbcache.CacheStore;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import mtopsdk.common.util.TBSdkLog;

/**
 * 1、初始化CacheStore, 2、检查CacheStore是否健在
 *
 */
public class CacheStoreInitializer {

    private static final String TAG = "mtopsdk.CacheStoreInitializer";
    /**
     * 初始化CacheStore需要的上下文
     */
    public static Context context;

    /**
     * CacheStore是否初始化化，初始化以后此标记为true
     */
    public static volatile boolean isInit = false;
    /**
     * 初始化CacheStore需要的锁
     */
    private static Lock lock = new ReentrantLock();


    public static void checkInit(Context initContext, String dir) {
        if (!isInit) {
            lock.lock();
            try {
                // The flag is checked again under the lock, so a caller that waited behind another
                // initializer does not run init a second time.
                if (!isInit) {
                    CacheStoreInitializer.dir = dir;
                    CacheStoreInitializer.context = initContext;
                    init(initContext, dir);
                }
            } finally {
                lock.unlock();
            }

        }
    }

    /**
     * 初始化CacheStore需要的目录
     */
    public static String dir = "";

    /**
     * 检查CacheStore进程是否健在
     */
    public static void checkReInit() {
        try {
            // 检查进程是否活着
            if (!CacheStore.isOpen()) {
                // 进程不在时重新初始化
                boolean initReslt = CacheStore.open(dir, context);
                TBSdkLog.i(TAG, "[checkReInit] checkReInit initReslt=" + initReslt);
            }
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[checkReInit]  reInit error.---" + e.toString());
        }
    }

    /**
     * 初始化CacheStore
     */
    private static void init(Context context, String dir) {
        try {
            boolean initResult = CacheStore.isOpen();
            if (!initResult) {
                initResult = CacheStore.open(dir, context);
            }
            // Statistics are started here, once the store is open, with usertrack as the uploader.
            ApiCacheStatistics.init(context, new UsertrackUploadStatistics());
            // isInit becomes true only if no step above threw, even when open returned false. A
            // throwing init leaves the flag false, so the next checkInit tries again.
            isInit = true;
            if (TBSdkLog.isPrintLog()) {
                TBSdkLog.d(TAG, "[init]CacheStore init. initResult=" + initResult);
            }
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[init] init CacheStore error.", e);
        }
    }
}
