package com.taobao.wswitch.constant;

public class ConfigConstant {

	/** How long a token stays valid, in seconds, when the answer names no time. */
	public static final long LOCAL_TOKEN_CACHE_TIME = 24 * 60 * 60L;
}
