/*
 * Delivers a finish event to a FinishListener as a Runnable, so the call can be posted to a
 * handler. The data object is attached to the event first, then the listener receives both, and
 * the event is logged.
 */
package anetwork.channel.aidl.proxy;

import anetwork.channel.FinishListener;
import anetwork.channel.aidl.DefaultFinishEvent;

import mtopsdk.common.util.TBSdkLog;

final class FinishNotifier implements Runnable{

    private DefaultFinishEvent event;
    private Object data;
    private FinishListener listener;

    FinishNotifier(ParcelableNetworkListenerWrapper parcelableNetworkListenerWrapper, DefaultFinishEvent event, Object data, FinishListener listener) {
        this.event = event;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A null event is still passed to the listener; only the setData step is skipped.
        if (this.event != null) {
            event.setData(this.data);
        }
        this.listener.onFinished(this.event, this.data);
        TBSdkLog.d("ANet.ParcelableNetworkListenerWrapper", "[onFinished]" + event);
    }
}
