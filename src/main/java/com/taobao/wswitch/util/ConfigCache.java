package com.taobao.wswitch.util;

import android.content.Context;

/** Keeps the config center's token (as JSON text) on the device. */
public class ConfigCache {

	private static final String STORE = "wswitch_config_cache";
	private static final String KEY_TOKEN = "config_token";

	/** The stored token; null without a context or a stored token. */
	public static String getConfigToken(Context context) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
	}

	public static void saveConfigToken(Context context, String token) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).commit();
	}
}
