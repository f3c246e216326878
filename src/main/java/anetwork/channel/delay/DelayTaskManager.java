/*
 * Schedules a DelayTask by stamping its due time on the elapsed-realtime clock and adding it to
 * the task list it shares with DelayTaskMgr. Under the shared lock it then makes sure a
 * DelayTaskThread exists and has been started.
 */
package anetwork.channel.delay;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * 延时任务管理器
 */
public final class DelayTaskManager {

  /**
   * 没有任务时线程自动销毁等待时间, 默认为1分钟
   */
  static               long   threadIdleLimit  = 60 * 1000;
  /**
   * 每次扫描时间间隔,默认为200毫秒
   */
  static               long   pollInterval     = 200;
  /**
   * The queue and lock are DelayTaskMgr's, and so is the worker: DelayTaskThread scans
   * DelayTaskMgr.tasks.
   */
  static               Object lock             = DelayTaskMgr.lock;
  static               DelayTaskThread thread           = null;
  static               ArrayList<DelayTask> tasks          = DelayTaskMgr.tasks;

  /**
   * 添加执行任务
   */
  @SuppressWarnings("unused")
  public static void addTask(DelayTask task) {
    addTask(task, 0);
  }

  public static void addTask(DelayTask task, long delay) {
    // The due time is on the monotonic clock, so wall-clock changes do not shift it; for example,
    // now 5000 ms plus a delay of 300 gives 5300, and a delay of 0 makes the task due at once.
    task.executeTime = SystemClock.elapsedRealtime() + delay;
    synchronized (tasks) {
      tasks.add(task);
    }
    synchronized (lock) {
      if (DelayTaskMgr.thread == null) {
        DelayTaskMgr.thread = new DelayTaskThread();
      }
      // The running flag is set before start() while the lock is held, so callers racing here do
      // not start the same thread twice.
      if (!DelayTaskMgr.thread.running) {
        DelayTaskMgr.thread.running = true;
        DelayTaskMgr.thread.start();
      }
    }
  }
}
