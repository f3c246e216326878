package com.yunos.tv.launchercust.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Utils {

    /**
     * MD5 hex of the file's content; "" when the file does not exist or cannot be read.
     */
    public static String fileMd5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != (-1)) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MD5 hex of the UTF-8 bytes of input; null when the digest is unavailable.
     */
    public static String md5(String input) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        // Two hex chars per byte, a leading zero kept, e.g. 0x0a gives "0a".
        StringBuilder builder = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            if ((bytes[i] & 0xFF) < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(bytes[i] & 0xFF));
        }
        return builder.toString();
    }
}
