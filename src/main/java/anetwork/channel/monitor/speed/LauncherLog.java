/*
 * Log wrappers around android.util.Log under the fixed tag LauncherCust. Shorter overloads pass
 * null for the owner and throwable. Only debug checks SecurityConfig.debugEnabled; error and info
 * always log.
 */
package anetwork.channel.monitor.speed;

import android.util.Log;

import com.yunos.tv.launchercust.config.SecurityConfig;

/**
 * The log statics the program calls: debug logs verbose lines (only while debugging is on),
 * error logs errors and info logs information, each as "[Owner]:msg" under the tag LauncherCust.
 */
public final class LauncherLog
{
    private LauncherLog() {}

    /**
     * With an owner, the class's simple name is prefixed: owner Foo and msg "hi" give "[Foo]:hi";
     * without an owner, msg is returned unchanged.
     */
    private static String format(String msg, Class<?> owner) {
        StringBuilder data = new StringBuilder();
        if (owner != null) {
            data.append("[").append(owner.getSimpleName()).append("]:");
        }
        return data.append(msg).toString();
    }

    public static void debug(String msg) {
        debug(msg, null, null);
    }

    public static void debug(String msg, Class<?> owner) {
        debug(msg, owner, null);
    }

    public static void debug(String msg, Class<?> owner, Throwable t) {
        // The flag is read on every call, so switching it takes effect at the next line logged.
        if (SecurityConfig.debugEnabled) {
            // t may be null, as the shorter overloads pass.
            Log.v("LauncherCust", format(msg, owner), t);
        }
    }

    public static void error(String msg) {
        error(msg, null);
    }

    public static void error(String msg, Class<?> owner) {
        Log.e("LauncherCust", format(msg, owner));
    }

    public static void info(String msg) {
        info(msg, null);
    }

    public static void info(String msg, Class<?> owner) {
        Log.i("LauncherCust", format(msg, owner));
    }
}
