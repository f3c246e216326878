/*
 * Reads and writes whole files as byte arrays. Every failure is logged through TBSdkLog and
 * becomes a false or null return instead of an exception. readFile builds on readStream, and
 * CacheStore also calls readStream directly on a gzip stream.
 */
package com.taobao.nbcache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mtopsdk.common.util.TBSdkLog;

/**
 * Whole-file reads and writes.
 */
public final class FileUtils {

    /**
     * Returns false on a null buffer, a null file or any write error. It returns true only after
     * write and flush succeed.
     */
    public static boolean writeFile(byte[] buffer, File file) {
        boolean writeRet = false;
        if (buffer == null) {
            return writeRet;
        }
        if (file == null) {
            return writeRet;
        }

        // Any existing file is removed first, so the new content replaces it whole.
        if (file.exists()) {
            // The delete's result is not checked, and if opening or writing then fails, the path
            // holds no file or only part of one.
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            // FileOutputStream creates the file but not any missing parent directories, so callers
            // must make those first.
            fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();
            writeRet = true;
        } catch (Throwable e) {
            TBSdkLog.e("ANet.FileUtil", "write file error", e);
        } finally {
            // The close runs on every path, and a close failure is only printed; it does not
            // change the result already set.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return writeRet;
    }


    /**
     * Returns null when the file is missing or the read fails.
     */
    public static byte[] readFile(File file) {

        byte[] buffer = null;
        // A missing file gives null without logging, while a read error is logged; to the caller,
        // both look the same.
        if (file == null || !file.exists()) {
            return buffer;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // readStream leaves fis open, so the finally block below is what closes it.
            buffer = readStream(fis);

        } catch (Throwable e) {
            TBSdkLog.e("ANet.FileUtil", "FileInputStream error", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }


    /**
     * Reads to end of stream in 2048-byte chunks and leaves the stream open. An empty stream gives
     * an empty array, and an error gives null.
     */
    public static byte[] readStream(InputStream in) {
        byte[] buffer = null;
        if (in == null) {
            return buffer;
        }

        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            // For example, a 5000-byte stream takes reads of 2048, 2048 and 904 bytes, then -1.
            byte[] b = new byte[2048];
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            buffer = out.toByteArray();
        } catch (Throwable e) {
            TBSdkLog.e("ANet.FileUtil", "streamToByte error", e);
        } finally {
            if (out != null) {
                try {
                    // Closing a ByteArrayOutputStream has no effect, so any error here is ignored.
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return buffer;
    }
}
