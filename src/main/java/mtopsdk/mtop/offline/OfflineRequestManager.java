/*
 * Keeps a queue of requests held while offline and decides when to replay them. The singleton
 * registers for network status callbacks through a_2.a, starts a looper thread that owns the
 * OfflineHandler, and waits until that handler exists; replay then runs on a dedicated
 * single-thread executor. Wake-ups come from a change from no network to a connected status
 * (delayed 3 seconds), from wakeUpTask, and from user status changes (delayed 2 minutes). Each
 * fires only when the queue is non-empty, and the handler rechecks the network itself.
 */
package mtopsdk.mtop.offline;

import android.os.Looper;

import anetwork.channel.status.a_2;
import anetwork.channel.status.c;
import anetwork.channel.network.d;
import anetwork.channel.network.h;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

public class OfflineRequestManager implements  c {
    private static final String TAG = "mtopsdk.OfflineRequestManager";
    static final int WAKE_UP_BY_NETWORK_STATUS = 1;
    static final int WAKE_UP_BY_TIMER = 2;
    private static final long WAKE_UP_TIMER_INTERVAL = 5 * 60 * 1000;//5分钟
    /**
     * 2 * 60 * 1000 = 120000 ms, the delay before replaying after a user status change.
     */
    private static final long WAKE_UP_USER_SWITCH_INTERVAL = 2 * 60 * 1000;//2分钟
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile OfflineRequestManager instance = null;
    /**
     * Last status seen, compared with each callback to detect a recovery from no network.
     */
    private d networkStatus;
    OfflineRequestQueue offlineRequestQueue = null;
    OfflineHandler handler;
    ExecutorService singleThreadExecutor = null;

    public static OfflineRequestManager getInstance() {
        if(instance == null) {
            synchronized(OfflineRequestManager.class) {
                if(instance == null) {
                    instance = new OfflineRequestManager();
                }
            }
        }

        return instance;
    }

    private OfflineRequestManager() {
        this.networkStatus = h.a();
        TBSdkLog.d(TAG, "OfflineRequestManager constructor");
        this.offlineRequestQueue = new OfflineRequestQueue();
        a_2.a(this);
        this.singleThreadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "[OfflineRequestThread]");
            }
        });
        // the handler is set before the constructor returns, so a status change may use it at once
        final CountDownLatch handlerSet = new CountDownLatch(1);
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                handler = new OfflineHandler(OfflineRequestManager.this);
                handlerSet.countDown();
                Looper.loop();
            }
        }).start();
        try {
            // An interrupt ends the wait early and restores the current thread's interrupt flag.
            handlerSet.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean isQueueEmpty() {
        return offlineRequestQueue.isEmpty();
    }

    /**
     * Exceptions from the queue are logged and reported as null, which ends the handler's drain
     * loop.
     */
    final MtopProxy retrieveOfflineRequest() {
        MtopProxy mtopProxy = null;
        try {
            mtopProxy = offlineRequestQueue.getRequest();
        } catch (Exception e) {
            TBSdkLog.e(TAG, "Exception happened in retrieve offline request", e);
        }
        return mtopProxy;
    }

    /**
     * Returns false when the queue rejects the request or throws.
     */
    public boolean addOfflineRequest(MtopProxy mtopProxy) {
        boolean isSuccess = false;
        try {
            isSuccess = offlineRequestQueue.addRequest(mtopProxy);
        } catch (Exception e) {
            TBSdkLog.e(TAG, "Exception happened in add offline request", e);
        }
        return isSuccess;
    }

    public void onNetworkQualityChanged() {
    }

    @Override
    public void onNetworkStatusChanged(d netType) {
        // Only a real change is acted on; for example, a move from NO to a connected status while
        // requests are queued posts WAKE_UP_BY_NETWORK_STATUS after 3000 ms.
        if(this.networkStatus != netType) {
            if(OfflineHelper.isNetworkRecover(this.networkStatus, netType) && !this.isQueueEmpty()) {
                this.handler.sendEmptyMessageDelayed(WAKE_UP_BY_NETWORK_STATUS, 3000L);
            }

            // The new status is stored whether or not a wake-up was posted.
            this.networkStatus = netType;
        }

    }

    /**
     * Posts an immediate timer wake-up, but only when requests are queued.
     */
    Runnable wakeUpTask = new Runnable() {
        public void run() {
            if(!OfflineRequestManager.this.isQueueEmpty()) {
                OfflineRequestManager.this.handler.sendEmptyMessage(WAKE_UP_BY_TIMER);
            }
        }
    };
    public void userStatusChange(){
        Runnable uiTask = new Runnable() {
            @Override
            public void run() {
                // 用户状态发生改变，离线请求队列不为空时延迟唤醒
                offlineRequestQueue.userStatusChanged();
                if(!isQueueEmpty()){
                    handler.sendEmptyMessageDelayed(WAKE_UP_BY_TIMER, WAKE_UP_USER_SWITCH_INTERVAL);
                }
            }
        };
        // The queue update and the emptiness check run on the SDK's default pool instead of the
        // caller's thread; if submission fails, the error is only logged and no wake-up is
        // scheduled.
        try {
            MtopSDKThreadPoolExecutorFactory.getDefaulThreadPoolExecutor().submit(uiTask);
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[init]submit userStatusChange to ThreadPool error ---" + e.toString());
        }
    }

}
