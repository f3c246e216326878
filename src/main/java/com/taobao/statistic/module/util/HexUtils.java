package com.taobao.statistic.module.util;

/**
 * Hexadecimal text to bytes.
 */
public final class HexUtils {
    private HexUtils() {
    }

    /** Two characters a byte, either case; null for null or empty text, an odd last character is dropped. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}
