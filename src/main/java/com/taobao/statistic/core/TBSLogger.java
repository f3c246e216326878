/*
 * Filters and prints tagged log lines through android.util.Log. logInfo and logError take a
 * caller-chosen level, which decides whether the line prints, and pass a fixed method that picks
 * Log.i or Log.e. Each printed text gets the TBSEngine: prefix.
 */
package com.taobao.statistic.core;

import android.util.Log;

public final class TBSLogger {
    
    private static String tagPrefix = "TBSEngine:";
    private static boolean debugEnabled = false;
    private static boolean verboseEnabled = false;
    
    /**
     * level gates output and method selects the Log call, independently of each other;
     * logError(LOG_LEVEL_VERBOSE, ...) prints with Log.e, but only when a flag allows verbose
     * output.
     */
    private static void log(int level,
                            int method,
                            String tag,
                            Object msg,
                            Throwable thro) {
        String text = android.support.v4.view.a_2.a(msg);

        if (android.support.v4.view.a_2.a(text) || android.support.v4.view.a_2.a(tag)) {
            return;
        }

        // VERBOSE prints when either flag is set, DEBUG only when debugEnabled is set, and INFO,
        // WARN and ERROR levels always print. For example, with both flags false, the debug-level
        // error logged by the event handler is dropped.
        if (level == LOG_LEVEL_VERBOSE) {
            if (!debugEnabled && !verboseEnabled) {
                return;
            }
        } else if (level == LOG_LEVEL_DEBUG) {
            if (!debugEnabled) {
                return;
            }
        }

        String message = tagPrefix + text;
        switch (method) {
        case LOG_LEVEL_VERBOSE:
            Log.v(tag, message);
            break;
        case LOG_LEVEL_DEBUG:
            Log.d(tag, message);
            break;
        case LOG_LEVEL_INFO:
            Log.i(tag, message);
            break;
        case LOG_LEVEL_WARN:
            Log.w(tag, message);
            break;
        case LOG_LEVEL_ERROR:
            Log.e(tag, message);
            break;
        // A method value outside 1 to 5 prints nothing; the two public entry points pass only INFO
        // or ERROR.
        default:
            break;
        }
    }
    
    
    
    /** Flag will VERBOSE level of log */
    public static final int LOG_LEVEL_VERBOSE = 1;
    /** Flag will DEBUG level  of log */
    public static final int LOG_LEVEL_DEBUG   = 2;
    /** Flag will INFO    level  of log */
    public static final int LOG_LEVEL_INFO    = 3;
    /** Flag will WARN    level  of log */
    public static final int LOG_LEVEL_WARN    = 4;
    /** Flag will ERROR   level  of log */
    public static final int LOG_LEVEL_ERROR   = 5;
    
    
    public static void logInfo(int level, String tag, Object info) {
        log(level, LOG_LEVEL_INFO, tag, info, null);
    }
    
    public static void setDebugEnabled(boolean enabled) {
        TBSLogger.debugEnabled = enabled;
    }

    public static void logError(int level, String tag, Object info) {
        log(level, LOG_LEVEL_ERROR, tag, info, null);
    }

}
