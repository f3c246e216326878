package anetwork.channel.monitor.speed;

import android.util.Log;

import com.yunos.tv.launchercust.config.SecurityConfig;

/**
 * The log statics the program calls: a logs verbose lines (only while debugging is on),
 * b logs errors and c logs information, each as "[Owner]:msg" under the tag LauncherCust.
 */
public final class d
{
    private d() {}

    private static String format(String msg, Class<?> owner) {
        StringBuilder data = new StringBuilder();
        if (owner != null) {
            data.append("[").append(owner.getSimpleName()).append("]:");
        }
        return data.append(msg).toString();
    }

    public static void a(String msg) {
        a(msg, null, null);
    }

    public static void a(String msg, Class<?> owner) {
        a(msg, owner, null);
    }

    public static void a(String msg, Class<?> owner, Throwable t) {
        if (SecurityConfig.debugEnabled) {
            Log.v("LauncherCust", format(msg, owner), t);
        }
    }

    public static void b(String msg) {
        b(msg, null);
    }

    public static void b(String msg, Class<?> owner) {
        Log.e("LauncherCust", format(msg, owner));
    }

    public static void c(String msg) {
        c(msg, null);
    }

    public static void c(String msg, Class<?> owner) {
        Log.i("LauncherCust", format(msg, owner));
    }
}
