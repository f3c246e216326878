/*
 * Compresses and restores byte arrays in gzip format using in-memory streams. gzip and unGzip are
 * inverses, and main runs a short text through both and prints the result. Stream errors in either
 * method are caught and logged or printed, and the method then returns null, so callers must check
 * the result.
 */
package mtopsdk.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    private final static String TAG = "GzipUtil";

    /**
     * gzip压缩
     * 
     * @param originByte
     * @return
     */
    public static byte[] gzip(byte[] originByte) {

        byte[] gzipByte = null;
        // 先判空
        if (originByte == null || originByte.length == 0) {
            // Null or empty input is returned unchanged. This also keeps the buffer size passed
            // below, the input length, positive, as GZIPOutputStream rejects a size of zero or
            // less.
            return originByte;
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gzip = null;

        TBSdkLog.d(TAG, "originByte length=" + originByte.length);

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(byteArrayOutputStream, originByte.length);
            gzip.write(originByte);
            // finish writes the remaining compressed data and the gzip trailer; reading the byte
            // array before it would give incomplete output.
            gzip.finish();
            gzip.flush();
            byteArrayOutputStream.flush();
            gzipByte = byteArrayOutputStream.toByteArray();
            TBSdkLog.d(TAG, "gzipedByte length=" + gzipByte.length);

        } catch (Exception e) {
            TBSdkLog.e(TAG, "[gzipByte]gzip originByte error ---" + e.toString());
        } finally {
            // Runs even after an error; a failure to close is only printed.
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return gzipByte;
    }

     public static void main(String[] args){
    	 byte[] originByte = null;
 		try {
 			// If encoding fails, originByte stays null: gzip returns it unchanged, unGzip then
 			// returns null and nothing is printed.
 			originByte = ("data={\"itemNumId\":\"1604398904\",\"skuId\":\"1\",\"areaId\":\"0\"}&_tproject=test").getBytes("utf-8");
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
    	 byte[] gzipByte = GzipUtil.gzip(originByte);
    	 byte[] UnGzipByte=GzipUtil.unGzip(gzipByte);
    	 if(UnGzipByte!=null ){
    		 // new String decodes with the platform default charset.
    		 System.out.print(new String(UnGzipByte));
    	 }
     }
    /**
     * 解压缩
     * 
     * @param zipByte
     * @return
     */
    public static byte[] unGzip(byte[] zipByte) {
        byte[] unZipByte = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPInputStream gunzip = null;

        try {
            // A null zipByte makes this constructor throw, so the exception is printed and null is
            // returned. Data that is not gzip fails in the GZIPInputStream constructor, which
            // reads the header at once.
            byteArrayInputStream = new ByteArrayInputStream(zipByte);
            gunzip = new GZIPInputStream(byteArrayInputStream);
            byte[] buffer = new byte[1024];
            int n;
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Copies up to 1024 bytes per read until -1 marks the end; a 3000-byte result takes
            // reads of 1024, 1024 and 952.
            while ((n = gunzip.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, n);
            }
            byteArrayOutputStream.flush();

            unZipByte = byteArrayOutputStream.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (gunzip != null) {
                try {
                    gunzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return unZipByte;
    }
}
