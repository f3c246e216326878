/*
 * Turns an error message, and a throwable when there is one, into a string map for an error event.
 */
package com.taobao.nbcache;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the argument map that an error event carries.
 */
public class ExceptionUtil {

    /**
     * {"errMsg": message, "exception": the throwable's class and message}; no "exception" entry
     * when the throwable is null.
     */
    public static Map<String, String> buildMessage(String message, Throwable t) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("errMsg", message);
        if (t != null) {
            // toString gives the class name, then ": " and the message if there is one, for
            // example "java.io.IOException: disk full".
            args.put("exception", t.toString());
        }
        return args;
    }
}
