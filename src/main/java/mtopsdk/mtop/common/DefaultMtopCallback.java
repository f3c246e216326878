/*
 * Gives finish listeners a base class that writes the response's toString summary to the debug
 * log.
 */
package mtopsdk.mtop.common;

import mtopsdk.common.util.TBSdkLog;

/** A finish listener that only logs; subclasses override onFinished and call it through super. */
public class DefaultMtopCallback implements MtopCallback.MtopFinishListener {
    private static final String TAG = "mtopsdk.DefaultMtopCallback";

    @Override
    public void onFinished(MtopFinishEvent event, Object context) {
        // Both checks keep a missing event or response from throwing; nothing is logged in that
        // case.
        if (event != null && event.getMtopResponse() != null) {
            TBSdkLog.d(TAG, "[onFinished] " + event.getMtopResponse());
        }
    }
}
