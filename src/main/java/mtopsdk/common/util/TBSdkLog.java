/*
 * Wraps android.util.Log so that a null message is logged as the text "null" instead of being
 * passed through, and lets callers build a message piece by piece.
 */
package mtopsdk.common.util;

import android.util.Log;

/**
 * The SDK's log over android.util.Log. The static methods log one message; an instance gathers a
 * message through append and logs it with d() or i().
 */
public class TBSdkLog {

    private final String tag;
    /**
     * Never cleared: each d() or i() logs everything appended since construction, so calling them
     * again on one instance repeats the earlier parts.
     */
    private final StringBuilder message = new StringBuilder();

    public TBSdkLog(String tag) {
        this.tag = tag;
    }

    /**
     * Callers test this before building costly messages; the log is always on.
     */
    public static boolean isPrintLog() {
        return true;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public TBSdkLog append(Object part) {
        // StringBuilder.append(Object) writes "null" for a null part and otherwise the part's
        // toString().
        message.append(part);
        return this;
    }

    public void d() {
        d(tag, message.toString());
    }

    public void i() {
        i(tag, message.toString());
    }
}
