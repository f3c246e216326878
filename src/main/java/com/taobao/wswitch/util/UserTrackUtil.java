/*
 * Forwards tracking events to BootAdDownloader.commitEvent; the shorter overload passes null for
 * the last two arguments.
 */
package com.taobao.wswitch.util;

import com.taobao.statistic.BootAdDownloader;

public class UserTrackUtil {

    public static void log(String module, int eventId, String module2, Object arg2, Object arg3, String arg4) {
        BootAdDownloader.commitEvent(module, eventId, module2, arg2, arg3, arg4);
    }

    public static void log(String module, int eventId, String module2, String arg2) {
        BootAdDownloader.commitEvent(module, eventId, module2, arg2, null, null);
    }
}
