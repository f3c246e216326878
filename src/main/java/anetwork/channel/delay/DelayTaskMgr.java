package anetwork.channel.delay;

import android.os.SystemClock;

import java.util.ArrayList;

public final class DelayTaskMgr
{
	static ArrayList tasks = new ArrayList();

	/***
	 * 线程最大空闲时间
	 */
	static long idleTimeout = 1 * 60 * 1000;
	/***
	 * 检查任务时间间隔
	 */
	static long checkInterval = 200;
	static Object lock = new Object();
	static DelayTaskThread thread;

	/***
	 * 计划执行一个指定任务
	 * 
	 * @param task
	 */
	public static void schedule(DelayTask task) {
		schedule(task, 0L);
	}

	/***
	 * 计划执行一个指定任务
	 * 
	 * @param task
	 * @param delay
	 */
	public static void schedule(DelayTask task, long delay) {
		// delay is in ms on the elapsedRealtime clock, which keeps counting during deep sleep and
		// ignores wall-clock changes.
		task.executeTime = SystemClock.elapsedRealtime() + delay;
        synchronized (tasks) {
            tasks.add(task);
        }
        // The same lock the worker takes to clear thread, so this check cannot interleave with
        // that exit step.
        synchronized (lock) {
            if(thread == null){
            	thread = new DelayTaskThread();
            }
            if (!thread.running) {
            	thread.running = true;
            	thread.start();
            }
        }
	}
}
