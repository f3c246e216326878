/*
 * Computes a file's CRC32 by streaming it through a CheckedInputStream. One overload takes a File,
 * the other a path, and their logic is otherwise the same. Any exception is logged and yields 0,
 * and callers treat 0 as failure.
 */
package mtopsdk.mtop.upload.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import mtopsdk.common.util.TBSdkLog;

public class FileUtil {
	private static final String TAG="mtopsdk.FileUtil";
	public static long getFileCRC32(File file){
		FileInputStream fis = null;
		CheckedInputStream cis = null;
		long crc = 0;
		try{
			fis =new FileInputStream(file);
			cis = new CheckedInputStream(fis,new CRC32());
			// Reads in 128-byte chunks. Only the checksum matters, so the buffer contents are
			// discarded.
			byte[] x = new byte[128];
			// read through the whole stream so the checksum covers every byte
			while(cis.read(x)>=0){
				
			}
			
			// CRC32.getValue fits the unsigned 32-bit result in a long, so it lies in 0 to
			// 4294967295 and is never negative.
			crc = cis.getChecksum().getValue();
		}catch(Exception e){
			TBSdkLog.e(TAG,"file is invald,getFileCRC32 error");
		}finally{
			// Both streams are closed separately, and each close error is only logged, so one
			// failure does not skip the other close.
			if (fis != null){
				try {
					fis.close();
				}catch (IOException e) {
					TBSdkLog.e(TAG,"close fis error");
				}
			}
			if (cis!= null){
				try {
					cis.close();
				}catch (IOException e) {
					TBSdkLog.e(TAG,"close cis error");
				}
			}
		}
		
		return crc;
	}
	/**
	 * Same as the File overload, but opens by path. A null or missing path throws inside the try
	 * and returns 0.
	 */
	public static long getFileCRC32(String path){
		FileInputStream fis = null;
		CheckedInputStream cis = null;
		long crc =0;
		try {
			fis = new FileInputStream(path);
			cis = new CheckedInputStream(fis,new CRC32());
			byte[] x = new byte[128];
			// read through the whole stream so the checksum covers every byte
			while(cis.read(x)>=0){
			}
			crc = cis.getChecksum().getValue();
		} catch (Exception e) {
			TBSdkLog.e(TAG,"filePath=" + path + " invalid,getFileCRC32 error");
		}finally {
			if (fis != null){
				try {
					fis.close();
				}catch (IOException e) {
					TBSdkLog.e(TAG,"close fis error");
				}
			}
			if (cis!= null){
				try {
					cis.close();
				}catch (IOException e) {
					TBSdkLog.e(TAG,"close cis error");
				}
			}
		}
		return crc;
	}
}
