/*
 * Runnable that, each time a scheduler runs it, asks the given PersistentHeartBeat to check its
 * heartbeat.
 */
package anetwork.channel.persistent;

final class HeartBeatTask implements Runnable {
	private PersistentHeartBeat callback;

	HeartBeatTask(PersistentHeartBeat callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.checkHeartBeat();
	}
}
