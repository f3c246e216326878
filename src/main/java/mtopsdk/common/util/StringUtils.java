/*
 * Null-tolerant string tests, and a helper that builds lower-case lookup keys from two parts.
 */
package mtopsdk.common.util;

import java.util.Locale;

public class StringUtils {

    /**
     * True for null, "" and strings of whitespace only.
     */
    public static boolean isBlank(String str) {
        // trim removes every character up to and including the space, so strings of control
        // characters also count as blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * The two strings joined and lower-cased, as a key: ("Api.Name", "1.0") gives "api.name1.0".
     * Null when either is blank.
     */
    public static String concatStr2LowerCase(String str1, String str2) {
        if (isBlank(str1) || isBlank(str2)) {
            return null;
        }
        // Locale.US keeps the key the same on devices whose default locale lower-cases letters
        // differently, such as the Turkish dotted and dotless I.
        return (str1 + str2).toLowerCase(Locale.US);
    }
}
