/*
 * Allows at most one sync per two minutes across the process, with no limit while debug is
 * enabled.
 */
package com.yunos.tv.launchercust.download;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.constants.CommonConstants;

public final class SyncThrottle {

	private static long lastSyncTime = 0L;

	public synchronized static boolean tryAcquireSync() {
		if (!CommonConstants.debugEnabled) {
			long current = System.currentTimeMillis();
			// lastSyncTime starts at 0, so the first call always passes. A refused call does not
			// move the window.
			if (current - lastSyncTime < 2 * 60 * 1000) {
				LauncherLog.info("Sync data too frequently, ignore this one!");
				return false;
			} else {
				lastSyncTime = current;
			}
		}

		return true;
	}
}
