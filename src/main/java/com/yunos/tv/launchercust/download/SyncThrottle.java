package com.yunos.tv.launchercust.download;

import static com.yunos.tv.launchercust.recommend.BootAdLoader.logInfo;

import com.yunos.tv.launchercust.constants.CommonConstants;

public final class SyncThrottle {

	private static long lastSyncTime = 0L;

	public synchronized static boolean tryAcquireSync() {
		if (!CommonConstants.sandboxMode) {
			long current = System.currentTimeMillis();
			if (current - lastSyncTime < 2 * 60 * 1000) {
				logInfo("Sync data too frequently, ignore this one!", null, null);
				return false;
			} else {
				lastSyncTime = current;
			}
		}

		return true;
	}
}
