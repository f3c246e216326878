package anetwork.channel.delay;

import android.os.SystemClock;

import java.util.ArrayList;

import mtopsdk.common.util.TBSdkLog;

/**
 * Worker that scans DelayTaskMgr.tasks every checkInterval ms. It exits after idleTimeout ms with
 * an empty list.
 */
final class DelayTaskThread extends Thread {
	boolean running = false;
	private long idleTime = 0L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		try {
			ArrayList cancelList = null;
			while (running) {
				if (DelayTaskMgr.tasks.size() > 0) {
					// A non-empty check resets the idle count, so exit needs an unbroken empty
					// stretch. For example, 60000 / 200 = 300 empty checks.
					idleTime = 0L;
					cancelList = null;

					for (int i = 0; i < DelayTaskMgr.tasks.size(); i++) {
						DelayTask task;
						// Read under the list's lock, as schedule() adds under it; only this worker
						// removes, so index i stays valid.
						synchronized (DelayTaskMgr.tasks) {
							task = (DelayTask) DelayTaskMgr.tasks.get(i);
						}
						synchronized (task) {
							if (task.cancelled) {
								if (cancelList == null) {
									cancelList = new ArrayList();
								}
								cancelList.add(task);
							} else if (task.executeTime <= SystemClock.elapsedRealtime()) {
								// Runs on this thread while holding the task's lock, so a slow
								// runnable delays every later task. A throw is logged and the task
								// handled as if it had run.
								try {
									task.runnable.run();
								} catch (Throwable e) {
									TBSdkLog.e("ANet.DelayTaskMgr", "task run error", e);
								}
								// The next run is timed from the end of this run, so the run time
								// adds to each interval.
								task.executeTime = SystemClock.elapsedRealtime() + task.repeatInterval;
								if (!task.repeat) {
									if (cancelList == null) {
										cancelList = new ArrayList();
									}
									cancelList.add(task);
								}

							}
						}
					}

					if ((cancelList != null) && (cancelList.size() > 0)) {
						// Removal is done after the scan so indices stay stable during the loop.
						synchronized (DelayTaskMgr.tasks) {
							DelayTaskMgr.tasks.removeAll(cancelList);
						}
					}

					try {
						Thread.sleep(DelayTaskMgr.checkInterval);
					} catch (InterruptedException e) {
						TBSdkLog.e("ANet.DelayTaskMgr", "thread sleep error", e);
					}

				} else {
					try {
						Thread.sleep(DelayTaskMgr.checkInterval);
						idleTime += DelayTaskMgr.checkInterval;
					} catch (InterruptedException e) {
						// An interrupted sleep adds nothing to idleTime.
						e.printStackTrace();
					}
				}
				if (idleTime >= DelayTaskMgr.idleTimeout) {
					// Decided under the lock schedule() takes, and only with no task queued; the
					// reference is cleared at once, so schedule() finds this worker running or none,
					// and the next schedule() creates a fresh thread.
					synchronized (DelayTaskMgr.lock) {
						synchronized (DelayTaskMgr.tasks) {
							running = !DelayTaskMgr.tasks.isEmpty();
						}
						if (!running) {
							DelayTaskMgr.thread = null;
						}
					}
				}
			}
		} catch (Throwable e) {
			TBSdkLog.e("ANet.DelayTaskMgr", "task thread error", e);
		}
	}
}
