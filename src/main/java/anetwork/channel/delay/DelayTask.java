package anetwork.channel.delay;

import android.os.SystemClock;

public final class DelayTask {
	Runnable runnable;
	public long executeTime;
	public long repeatInterval;
    /**
     * cancel() only marks the task. The worker removes it on its next pass.
     */
    public volatile boolean cancelled;
    boolean repeat;

    public DelayTask(Runnable r) {
        // One-shot task with a zero interval.
        this(r, false, 0);
    }

    public DelayTask(Runnable r, boolean repeat, int interval) {
        this.cancelled = false;
        this.runnable = r;
        this.repeat = repeat;
        this.repeatInterval = interval;
        // Start time defaults to now. DelayTaskMgr.schedule overwrites it with now plus the delay.
        this.executeTime = SystemClock.elapsedRealtime();
    }

    public synchronized void cancel() {
        this.cancelled = true;
    }

    public String toString() {
        return "Task [runnable=" + this.runnable + ", excuteTime=" + this.executeTime + ", repeatInterval=" + this.repeatInterval
                + ", isCancel=" + this.cancelled + ", isRepeat=" + this.repeat + "]";
    }
}
