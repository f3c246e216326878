package anetwork.channel.spdy;

/**
 * Adapts a callback's onTimeout so it can run as a Runnable.
 */
final class TaskRunnable implements Runnable
{
    private AbstractSpdyCallback callback;

    TaskRunnable(AbstractSpdyCallback paramSpdyRequest)
    {
        this.callback = paramSpdyRequest;
    }

    public final void run()
    {
        this.callback.onTimeout();
    }
}
