/*
 * Static wrappers over Android Log that print only after disableLogging(false), each message
 * prefixed with the calling thread's id; null tags or messages are dropped.
 */
package com.selrenix;

import android.util.Log;

public final class HttpDnsLogger {
    private static boolean loggingEnabled = false;
    
    public static void logDebug(String tag, String msg)
    {
        if ( loggingEnabled == true && tag != null && msg != null )  {
            Log.d(tag, Thread.currentThread().getId() + " - " + msg);
        }
    }
    
    public static void disableLogging(boolean disable) {
    	loggingEnabled = !disable;
    }
    
    public static void logError(String tag, String msg) {
        if ( loggingEnabled == true && tag != null && msg != null )  {
            Log.e(tag, Thread.currentThread().getId() + " - " + msg);
        }
    }
    
}
