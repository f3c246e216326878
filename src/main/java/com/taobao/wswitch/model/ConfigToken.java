package com.taobao.wswitch.model;

/**
 * The config center's token and how long it stays valid (cacheTime, in seconds) from
 * lastUpdateTime, the time it was made.
 */
public class ConfigToken {

	private String token;
	private long cacheTime;
	private long lastUpdateTime;

	public ConfigToken() {

	}

	public ConfigToken(String token, long cacheTime) {
		this.token = token;
		this.cacheTime = cacheTime;
		this.lastUpdateTime = System.currentTimeMillis();
	}

	public String getToken() {
		return token;
	}

	public long getCacheTime() {
		return cacheTime;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override
	public String toString() {
		return "ConfigToken [token=" + token + ", cacheTime=" + cacheTime
				+ ", lastUpdateTime=" + lastUpdateTime + "]";
	}
}
