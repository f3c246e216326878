/*
 * Runnable that logs a retry attempt and asks PersistentEngine to create a session for the stored
 * host and key.
 */
package anetwork.channel.persistent;

import mtopsdk.common.util.TBSdkLog;

final class RetryTask implements Runnable {
	private String host;
	private String key;

	RetryTask(String host, String key) {
		this.host = host;
		this.key = key;
	}

	@Override
	public final void run() {

		TBSdkLog.i("ANet.PersistentEngine", "try to retry()");
		PersistentEngine.createSession(host, key);
	}

}
