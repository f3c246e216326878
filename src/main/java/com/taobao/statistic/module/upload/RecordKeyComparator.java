/*
 * Sorts record keys so that the highest single-digit tag comes first.
 */
package com.taobao.statistic.module.upload;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders record keys by their tag "_N_" (the first one a key holds), highest first, so "_9_" and
 * "_8_" records are packed before the others; keys without a tag come last. Keys of one tag keep
 * their text order.
 */
public class RecordKeyComparator implements Comparator<String> {
    private static final Pattern TAG = Pattern.compile("_(\\d)_");

    private static int tag(String key) {
        Matcher matcher = TAG.matcher(key);
        // Only a single digit between underscores counts: "a_12_b" has no tag and gives -1, while
        // "a_3_b_9_" gives 3.
        return matcher.find() ? matcher.group(1).charAt(0) - '0' : -1;
    }

    @Override
    public int compare(String left, String right) {
        // The arguments are swapped for descending order: tags 9 and 3 give a negative result, so
        // the key tagged 9 sorts first.
        int byTag = Integer.compare(tag(right), tag(left));
        return byTag != 0 ? byTag : left.compareTo(right);
    }
}
