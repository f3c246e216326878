/*
 * Converts Serializable objects to and from byte arrays with standard Java object streams, logging
 * errors instead of throwing them.
 */
package com.yunos.tv.launchercust.util;

import anetwork.channel.monitor.speed.LauncherLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

	/**
	 * Returns the decoded object, or null when the bytes cannot be read as a serialized object;
	 * callers must cast the result.
	 */
	public static Object deserialize(byte[] bytes) {
		Object obj = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(bais);
			obj = ois.readObject();
		} catch (Exception ex) {
			LauncherLog.debug("read serializable object from stream error", ObjectSerializer.class, ex);
		} finally {
			try {
				ois.close();
			} catch (Throwable ex) {
				LauncherLog.debug("close ObjectInputStream error", ObjectSerializer.class, ex);
			}
		}
		return obj;
	}

	/**
	 * Returns the buffer's bytes even when writing fails, so the result may be partial rather than
	 * null.
	 */
	public static byte[] serialize(Serializable object) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
		} catch (IOException ex) {
			LauncherLog.debug("write serializable object error", ObjectSerializer.class, ex);
		} finally {
			try {
				oos.close();
			} catch (Exception ex) {
				LauncherLog.debug("close ObjectOutputStream error", ObjectSerializer.class, ex);
			}
		}
		return baos.toByteArray();
	}

}
