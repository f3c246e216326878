/*
 * Builds a request signature. Sorted parameters are joined into a query-style string, a fixed
 * secret is appended, and the result is MD5-hashed into lowercase hex.
 */
package com.yunos.tv.launchercust.util;

import anetwork.channel.monitor.speed.LauncherLog;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

public class Signer {
	private static String md5Hex(String input)
	{
		String ret = null;
		byte[] inputBytes;
		// Any failure while hashing or encoding is only logged, and the method returns null.
		try {
			inputBytes = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
		} catch (Exception e) {
			LauncherLog.debug("md5", Signer.class);
			return ret;
		}

		StringBuilder builder = new StringBuilder(inputBytes.length << 1);
		for (int i = 0; i < inputBytes.length; i++)
		{
			byte b = inputBytes[i];
			// Pads values below 16 with a leading zero so each byte gives two hex digits; for
			// example 0x0A becomes "0a".
			if ((b & 0xFF) < 16) {
				builder.append("0");
			}
			builder.append(Integer.toHexString(b & 0xFF));
		}
		ret = builder.toString();
		return ret;
	}

	/**
	 * Joins the parameters sorted by key as key=value pairs with '&',
	 * appends the signing secret and returns the MD5 hex of the result.
	 */
	public static String sign(Map params)
	{
		Object[] keys = params.keySet().toArray();
		// Keys are sorted by natural ordering, so they must be mutually comparable.
		Arrays.sort(keys);
		String value = "";
		for (int i = 0; i < keys.length; i++)
		{
			Object objTemp = params.get(keys[i]);
			String[] valueArray = new String[1];
			// For a String[] value, only its first element is signed.
			if (objTemp instanceof String[]) {
				valueArray = (String[])objTemp;
			}
			else {
				valueArray[0] = objTemp.toString();
			}
			String keyName = String.valueOf(keys[i]);
			value = value + keyName + "=" + valueArray[0];
			value = value + "&";
		}
		// Drops the trailing '&' added after the last pair.
		value = value.substring(0, value.length() - 1);
		value = value + "SIGN_SECRET_PLACEHOLDER";

		return md5Hex(value);
	}
}
