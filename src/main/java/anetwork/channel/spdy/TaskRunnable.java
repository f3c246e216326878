/*
 * Runnable that calls onTimeout on the callback passed to its constructor each time it runs.
 */
package anetwork.channel.spdy;

final class TaskRunnable implements Runnable
{
    private AbstractSpdyCallback callback;

    TaskRunnable(AbstractSpdyCallback callback)
    {
        this.callback = callback;
    }

    public final void run()
    {
        this.callback.onTimeout();
    }
}
