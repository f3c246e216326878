package com.taobao.wswitch.util;

import android.content.Context;

/** The context and app key the config center's receipts are sent with. */
public class ReceiptUtil {

	private static volatile Context context;
	private static volatile String appKey;

	public static void init(Context context, String appKey) {
		ReceiptUtil.context = context;
		ReceiptUtil.appKey = appKey;
	}

	public static Context getContext() {
		return context;
	}

	public static String getAppKey() {
		return appKey;
	}
}
