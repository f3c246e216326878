/*
 * Single-method callback that receives a SessionEvent as its result.
 */
package anetwork.channel.spdy;

public abstract interface ResultCallback
{
    public abstract void onResult(SessionEvent event);
}
