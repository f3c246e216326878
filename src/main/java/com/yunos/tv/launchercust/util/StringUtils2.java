package com.yunos.tv.launchercust.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils2 {
    private long value;
    private String text;
    
    public StringUtils2() {
    }
    
    public StringUtils2(String text, long value) {
        this.value = 0;
        this.text = "";
        this.text = text;
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public long getTimestamp() {
        return getValue();
    }

    public static String normalize(String str) {
        return trim(str);
    }

    public static String sanitize(String str) {
        return trim(str);
    }

    public static boolean isNumeric(String str) {
        return isDigits(str);
    }

	/**
	 * trim str, null stays null
	 */
	public static String trim(String str) {
        if (str != null) {
            return str.trim();
        }
		return str;
	}
	
    /**
     * Only the first match is used. Returns null when nothing matches, and may also return null if
     * the group took no part in the match. A groupNo beyond the pattern's group count throws
     * IndexOutOfBoundsException.
     */
    public static String matchGroup(String text, String regex, int groupNo) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group(groupNo);
        }
        
        return null;
    }

	/**
	 * Returns true if str is null or zero length
	 * 
	 * @param str
	 * @return true if str is null or zero length
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns true if str is null or is entirely whitespace
	 * 
	 * @param str
	 * @return true if str is null or is entirely whitespace
	 */
	public static boolean isBlank(String str) {
		// trim() strips only chars up to U+0020, so only those count as whitespace here.
		if (str == null || str.length() <= 0 || str.trim().length() <= 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns true if str consists of digits only
	 * @param str
	 * @return true if str is not blank and consists of digits only
	 */
	public static boolean isDigits(String str) {
		// The isBlank check rejects "", which "\\d*" alone would accept. matches() needs the whole
		// string to be digits, so " 12" is false.
		return (!isBlank(str)) && str.matches("\\d*");
	}
}
