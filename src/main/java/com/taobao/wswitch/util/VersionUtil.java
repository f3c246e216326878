package com.taobao.wswitch.util;

import com.taobao.wswitch.model.ValidConfig;

/** Whether a cached config or token is out of date. */
public class VersionUtil {

	/** How long a config stays current, in seconds, when it names no sync period. */
	private static final long DEFAULT_SYNC_PERIOD = 24 * 60 * 60L;

	/**
	 * True when the config is missing or its sync period (seconds; the default when it has none)
	 * has passed since its last update.
	 */
	public static boolean isCurVersionMiss(ValidConfig vcfg) {
		if (vcfg == null) {
			return true;
		}
		Long syncPeriod = vcfg.getSyncPeriod();
		long period = syncPeriod != null && syncPeriod.longValue() > 0 ? syncPeriod.longValue() : DEFAULT_SYNC_PERIOD;
		return isCurVersionMiss(vcfg.getLastUpdateTime(), System.currentTimeMillis(), period);
	}

	/** True when more than cacheTime seconds lie between lastUpdateTime and now (milliseconds). */
	public static boolean isCurVersionMiss(long lastUpdateTime, long now, long cacheTime) {
		return now - lastUpdateTime > cacheTime * 1000L;
	}
}
