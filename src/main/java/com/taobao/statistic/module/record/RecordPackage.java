package com.taobao.statistic.module.record;

import android.support.v4.view.a_2;

import org.garnevio.android.utils.ChecksumUtils;

import java.util.ArrayList;

public class RecordPackage {
    private ArrayList records = null;
    private byte[] payload = null;

    public RecordPackage() {
    }

    /**
     * 功能：构造函数
     * 
     * @param cache
     */
    public RecordPackage(anetwork.channel.dns.UploadRecordCache cache) {

    }

    /**
     * Converts a hexadecimal string to bytes.
     * 
     * @param hexString
     *            hexadecimal text
     * @return the bytes, or null for a null or empty string
     */
    public static byte[] hexStringToBytes(String hexString) {
        // A null or empty string returns null, not an empty array, so callers must check for null.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Each output byte takes two characters, and an odd trailing character is ignored: "ABC"
        // gives one byte.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character of each pair is the high four bits and the second the low four
            // bits, so "1f" becomes 0x1F after upper-casing.
            d[i] = (byte) ((byte) "0123456789ABCDEF".indexOf(hexChars[pos]) << 4 | (byte) "0123456789ABCDEF".indexOf(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * @return the records
     */
    public final ArrayList getRecords() {
        return records;
    }

    /**
     * @param records
     *            the records to set
     */
    public final void setRecords(ArrayList records) {
        this.records = records;
    }

    /**
     * @param payload
     *            the payload to set
     */
    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Builds the payload prefixed with four bytes computed from it.
     * 
     * @return Full payload byte array, or null when there is no payload.
     */
    public final byte[] buildPayload() {
        byte[] fullPayload = null;

        // An empty payload returns null rather than a bare four-byte header.
        if (this.payload == null || this.payload.length <= 0) {
            return fullPayload;
        }

        // The four computed bytes go first and the payload follows, so a 10-byte payload gives a
        // 14-byte result.
        fullPayload = new byte[this.payload.length + 4];

        System.arraycopy(a_2.toBytes(ChecksumUtils.checksum(this.payload)), 0, fullPayload, 0, 4);
        System.arraycopy(this.payload, 0, fullPayload, 4, this.payload.length);

        return fullPayload;
    }
}
