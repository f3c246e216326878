/*
 * Base for codecs that collect output in a growable byte buffer. Subclasses implement encode or
 * processChunk to append into buffer after ensureCapacity. encodeString and encodeBytes reset the
 * state, feed the whole input once, call again with a length of -1, and then copy out the buffered
 * bytes. It works in units of 3 input bytes to 4 output bytes and estimates encoded length
 * including per-chunk overhead.
 */
package org.garnevio.codec;

import android.support.v4.view.a_2;

public abstract class BaseCodec {
	protected byte[] buffer;
	protected int bufferLength;
	private int readPos;
	protected int lineCount;
	private final int inputUnit;
	private final int outputUnit;
	protected final int chunkSize;
	private final int chunkOverhead;
	protected boolean finished;
	protected int blockPos;
	protected BaseCodec(int unitSize, int blockSize,int rawChunkSize, int chunkOverhead) {
	    inputUnit = 3;
	    outputUnit = 4;
	    // chunkSize is rounded down to a multiple of 4, so 78 becomes 76; a non-positive size or
	    // overhead sets it to 0, which disables chunk overhead.
	    chunkSize = (rawChunkSize <= 0 || chunkOverhead <= 0) ? 0 : (rawChunkSize / outputUnit) * outputUnit;
	    this.chunkOverhead = chunkOverhead;
	}
	private void reset() {
		buffer = null;
		bufferLength = 0;
		readPos = 0;
		blockPos = 0;
		lineCount = 0;
		finished = false;
	}
	/**
	 * Copies up to bytesToRead unread bytes into b from index 0 and drops buffer once everything
	 * has been taken. Without a buffer it returns -1 if finished is set, else 0.
	 */
	private int drainBuffer(byte[] b, int bOffset, int bytesToRead) {
		int bytesRead = 0;
		if (buffer != null) {
			int available = buffer != null ?  bufferLength - readPos : 0;
			if (bytesToRead >= available) {
				System.arraycopy(buffer, readPos, b, 0, available);
				bytesRead = available;
				buffer = null;
	        } else {
	        	System.arraycopy(buffer, readPos, b, 0, bytesToRead);
	        	bytesRead = bytesToRead;
	        	readPos += bytesToRead;
	        }
	    } else if (finished) {
	    	bytesRead = -1;
	    }
	    return bytesRead;
	}
	/**
	 * Allocates 8192 bytes on first use; later growth doubles the array and keeps its existing
	 * content.
	 */
	protected final void ensureCapacity(int minCapacity) {
		if ((buffer == null) || (buffer.length < bufferLength + minCapacity)) {
			if (buffer == null) {
				buffer = new byte[8192];
		        bufferLength = 0;
		        readPos = 0;
		    } else {
		    	byte[] tmp = new byte[buffer.length * 2];
		        System.arraycopy(buffer, 0, tmp, 0, buffer.length);
		        buffer = tmp;
		    }
		}
	}
	abstract void encode(byte[] in, int inPos, int inAvail);
	protected abstract boolean isAlphabetByte(byte value);
	public final byte[] encodeString(String source) {
		byte[] encodeData = a_2.getBytes(source, "UTF-8");
		reset();
		// Null or empty input is returned unchanged.
		if (encodeData == null || encodeData.length == 0) {
			return encodeData;
		}
		processChunk(encodeData, 0, encodeData.length);
		processChunk(encodeData, 0, -1);
		byte[] result = new byte[bufferLength];
		drainBuffer(result, 0, result.length);
		return result;
	}
	public final byte[] encodeBytes(byte[] data) {
		reset();
		if (data == null || data.length == 0) {
			return data;
		}
		encode(data, 0, data.length);
		encode(data, 0, -1);
		byte[] result = new byte[bufferLength - readPos];
		drainBuffer(result, 0, result.length);
		return result;
	}
	abstract void processChunk(byte[] in, int inPos,int inAvail);
	
	/**
	 * True when any byte is '=' (61) or belongs to the subclass alphabet; null or empty input
	 * gives false.
	 */
	protected final boolean isValidData(byte[] d) {
		boolean dataThere = false;
		if (d != null) {
			for (byte temp : d) {
				if ((61 == temp) || (isAlphabetByte(temp))) {
					dataThere = true;
		            break;
				}
			}
			
		}
		return dataThere;
	}
	public final long getEncodedLength(byte[] pArray) {
	    // For example, 10 bytes round up to 4 units, giving 16; with chunkSize 76 and overhead 2,
	    // one chunk adds 2, for a total of 18.
	    long len = (long) ((pArray.length + inputUnit - 1) / inputUnit) * outputUnit;
	    if (chunkSize > 0) {
	    	len += (len + chunkSize - 1) / chunkSize * chunkOverhead;
	    }
	    return len;
	}
}
