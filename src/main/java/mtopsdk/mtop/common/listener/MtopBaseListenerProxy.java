/*
 * Puts any MtopListener behind the finish-listener interface, so code that only calls onFinished
 * can drive listeners of any kind.
 */
package mtopsdk.mtop.common.listener;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;

/** Hands the finish callback on to the listener it wraps, when that one takes it. */
public class MtopBaseListenerProxy implements MtopCallback.MtopFinishListener {

    protected MtopListener listener;

    public MtopBaseListenerProxy(MtopListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished(MtopFinishEvent event, Object context) {
        // instanceof is false for null, so a null listener or one that is not a finish listener
        // makes the call do nothing; subclasses may replace the protected field.
        if (listener instanceof MtopCallback.MtopFinishListener) {
            ((MtopCallback.MtopFinishListener) listener).onFinished(event, context);
        }
    }
}
