/*
 * Adapts a local callback object to the cross-process listener stub. The constructor checks which
 * listener interfaces the callback's runtime class implements. It records a switch per interface
 * and a bit mask that getState reports. Each remote callback wraps its event in a notifier
 * Runnable, which runs on the given handler or inline. onFinished clears the listener, token and
 * handler, so progress or header calls that arrive afterwards find a null listener and are
 * dropped.
 */
package anetwork.channel.aidl.proxy;

import android.os.Handler;

import anetwork.channel.FinishListener;
import anetwork.channel.HeaderListener;
import anetwork.channel.ProgressListener;
import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.NetworkListenerStub;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.StatisticsCallback;

public final class ParcelableNetworkListenerWrapper extends NetworkListenerStub{

    private android.support.v4.content.NetworkCallback listener;
    Object callbackToken;
    private Handler callbackHandler;
    /**
     * These switches gate the casts in the callbacks; statistics has only a bit in flags and no
     * switch.
     */
    private boolean hasFinishListener;
    private boolean hasProgressListener;
    private boolean hasHeaderListener;
    /**
     * Bit mask returned by getState: 1 finish, 2 progress, 4 header, 8 statistics. For example, a
     * callback implementing FinishListener and ProgressListener gives 1 | 2 = 3.
     */
    private byte flags = 0;
    private byte finishFlag = 1;
    private byte progressFlag = 2;
    private byte headerFlag = 4;
    private byte statisticsFlag = 8;

    public ParcelableNetworkListenerWrapper(android.support.v4.content.NetworkCallback listener, Handler handler, Object token) {
        android.os.Process.myPid();
        this.listener = listener;
        if (listener != null) {
            // Each interface is tested on its own, so one callback can set several bits.
            if (FinishListener.class.isAssignableFrom(listener.getClass())) {
                this.hasFinishListener = true;
                this.flags = (byte)(this.flags | this.finishFlag);
            }
            if (ProgressListener.class.isAssignableFrom(listener.getClass())) {
                this.hasProgressListener = true;
                this.flags = (byte)(this.flags | this.progressFlag);
            }
            if (HeaderListener.class.isAssignableFrom(listener.getClass())) {
                this.hasHeaderListener = true;
                this.flags = (byte)(this.flags | this.headerFlag);
            }
            if (StatisticsCallback.class.isAssignableFrom(listener.getClass())) {
                this.flags = (byte)(this.flags | this.statisticsFlag);
            }
        }
        this.callbackHandler = handler;
        this.callbackToken = token;
    }

    // Runs on the given handler if there is one, else on the calling thread.
    private static void post(Runnable runnable, Handler handler) {
        if (runnable != null) {
            if (handler != null) {
                handler.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    @Override
    public final byte getState() {
        return flags;
    }

    @Override
    public final void onFinished(DefaultFinishEvent event, ParcelableObject parcelableObject) {
        if (this.hasFinishListener) {
            // The fields are copied to locals before they are cleared below, so a notifier posted
            // to the handler keeps its references even if it runs later.
            FinishListener finishListener = (FinishListener)this.listener;
            Handler handler = this.callbackHandler;
            Object token = this.callbackToken;
            if (finishListener != null) {
                // The callback token is passed as the data argument, so the finish listener
                // receives the token both as its second argument and inside the event.
                post(new FinishNotifier(this, event, token, finishListener), handler);
            }
        }
        // These fields are cleared even without a finish listener, which ends delivery for this
        // wrapper.
        this.listener = null;
        this.callbackToken = null;
        this.callbackHandler = null;
    }

    @Override
    public final void onProgress(DefaultProgressEvent event, ParcelableObject parcelableObject) {
        if (this.hasProgressListener)
        {
            // After onFinished this is null, so the null check drops late progress events.
            ProgressListener progressListener = (ProgressListener)this.listener;
            if (progressListener != null) {
                post(new ProgressNotifier(this, event, progressListener), this.callbackHandler);
            }
        }
    }

    @Override
    public final boolean onResponseHeader(int code, ParcelableHeader header, ParcelableObject parcelableObject) {
        if (this.hasHeaderListener)
        {
            HeaderListener headerListener = (HeaderListener)this.listener;
            if (headerListener != null) {
                post(new HeaderNotifier(this, headerListener, header), this.callbackHandler);
            }
        }
        // Returns false whether or not a header listener exists.
        return false;
    }

    @Override
    public final boolean onRedirect(int code, String host, String ip, int port)
    {
        return false;
    }
}
