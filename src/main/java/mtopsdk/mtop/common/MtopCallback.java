/*
 * Declares the finish callback as a nested interface; MtopFinishListener extends the MtopListener
 * marker, so it can be passed to addListener.
 */
package mtopsdk.mtop.common;

/** The callbacks of an asynchronous gateway call. */
public interface MtopCallback {

    /** Called once when the call has finished, with its response in the event. */
    interface MtopFinishListener extends MtopListener {
        void onFinished(MtopFinishEvent event, Object context);
    }
}
