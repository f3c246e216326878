package mtopsdk.common.util;

public class StringUtil {

    /**
     * True when the URL starts with "https://", in any case.
     */
    public static boolean isHttpsUrl(String url) {
        // Null, and any string shorter than eight characters, gives false, since regionMatches
        // fails when the range runs past the end.
        return url != null && url.regionMatches(true, 0, "https://", 0, 8);
    }
}
