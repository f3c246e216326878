/*
 * Wraps java.util.zip.CRC32 for a one-shot checksum of a whole array.
 */
package org.garnevio.android.utils;

import java.util.zip.CRC32;

/**
 * Checksums of byte data.
 */
public final class ChecksumUtils {
    private ChecksumUtils() {
    }

    /** The CRC-32 of the data, as an int. */
    public static int checksum(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        // getValue is an unsigned 32-bit value held in a long; the cast keeps the low 32 bits, so
        // 0xFFFFFFFF gives -1. A null array throws NullPointerException at data.length.
        return (int) crc.getValue();
    }
}
