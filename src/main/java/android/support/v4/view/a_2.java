/*
 * Static helpers used across the SDK: an empty-string test, null-preserving conversions between
 * objects, strings and bytes, and reads of the device's active network through
 * ConnectivityManager. The two network methods share activeNetwork, which turns a null context or
 * a missing service into a null result rather than an exception.
 */
package android.support.v4.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;

/**
 * Shared string and network helpers.
 */
public class a_2 {

    /**
     * True for null and "".
     */
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The object's text; null for null.
     */
    public static String a(Object o) {
        return o == null ? null : o.toString();
    }

    /**
     * The value as four bytes, high byte first.
     */
    public static byte[] toBytes(int value) {
        // Unsigned shifts followed by casts keep the low eight bits of each shifted value;
        // 0x01020304 gives {1, 2, 3, 4}, and -1 gives four bytes of -1.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    /**
     * The string's bytes in the charset; null for a null string or an unknown charset.
     */
    public static byte[] getBytes(String s, String charset) {
        if (s == null) {
            return null;
        }
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * True when a network is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The active network as {type name, subtype name}, e.g. {"MOBILE", "LTE"} or {"WIFI", ""};
     * null when there is none.
     */
    public static String[] getNetworkTypes(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return null;
        }
        String type = info.getTypeName();
        String subtype = info.getSubtypeName();
        // Null names become empty strings, so callers can use both entries without null checks.
        return new String[] { type == null ? "" : type, subtype == null ? "" : subtype };
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can itself return null when no network is active; isConnected and
        // getNetworkTypes both test for that.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
