/*
 * Blocking result that collects body chunks into a buffer and maps error codes and stream status
 * into a NetworkResponse status code. Each override updates the response only while the task is
 * not done, and only then calls AsyncResult. That order matters because AsyncResult sets done and
 * releases the latch. get waits on that latch for up to the given time, then finishes and returns
 * the response with the monitor's statistic attached.
 */
package anetwork.channel.spdy;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import anetwork.channel.config.RequestConfig;
import anetwork.channel.dispatch.RequestMonitor;
import anetwork.channel.dispatch.ResponseDispatcher;
import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdyStatusCode;

public final class SyncResult extends AsyncResult
{
    /**
     * Starts with status -10 until a callback sets another code.
     */
    private NetworkResponse response = new NetworkResponse(-10);
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public SyncResult(RequestConfig config, ResponseDispatcher dispatcher, RequestMonitor monitor) {
        super(config, dispatcher, monitor);
    }

    /**
     * Moves the buffered bytes into the response and nulls the buffer, so a second call skips the
     * work; e.g. chunks of 3 and 5 bytes give a body of 8 and a contentLength of 8.
     */
    private void takeBody()
    {
        if ((!this.done) && (this.buffer != null))
        {
            byte[] arrayOfByte = this.buffer.toByteArray();
            this.response.setBody(arrayOfByte);
            this.contentLength = arrayOfByte.length;
            try
            {
                this.buffer.close();
                this.buffer = null;
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public final Response get(long timeout, TimeUnit unit) throws InterruptedException
    {
        // Already finished: return the current response without waiting.
        if(this.done)
        {
            this.response.setStatistic(this.monitor.getStatistic());
            return this.response;
        }

        // The await result is ignored, so a timeout still goes on to finish, which turns a
        // resultCode of -1 into -10.
        latch.await(timeout, unit);
        finish();
        this.done = true;
        this.response.setStatistic(this.monitor.getStatistic());
        return this.response;
    }

    @Override
    public final void onErrorCode(int code)
    {
        if (!this.done)
        {
            // Maps -2035 to -13, -2005 to -5 and every other code to -11.
            if (code == -2035) {
                this.resultCode = -13;
            }
            else if(code == -2005)
            {
                this.resultCode = -5;
            }else{
                this.resultCode = -11;
            }

            this.response.setStatusCode(this.resultCode);
        }

        // Called last because AsyncResult sets done, which would block the status update above.
        super.onErrorCode(code);
    }

    @Override
    public final void onDataChunk(int pageIndex, int chunkLen, int contentLen, byte[] data)
    {
        // Chunks arriving after completion are dropped, and a write IOException is only printed.
        if (!this.done) {
            try {
                this.buffer.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        super.onDataChunk(pageIndex, chunkLen, contentLen, data);
    }

    @Override
    public final void onHeaders(int code, Map headers)
    {
        // The status comes from resultCode rather than the code argument.
        super.onHeaders(code, headers);

        if (!this.done)
        {
            this.response.setHeaders(headers);
            this.response.setStatusCode(this.resultCode);
        }
    }

    @Override
    public final void onStatusError(SpdyStatusCode statusCode)
    {
        if (!this.done && (null != statusCode)){
            TBSdkLog.i("ANet.AResult", "statusCode:" + statusCode);

            // SPDY_OK keeps the current status and takes the body, request-cancelled sets -5, and
            // any other status sets -9.
            switch (statusCode) {
            case SPDY_OK:
                takeBody();
                break;
            case SPDY_STREAM_REQUESTCANCELLED:
                this.response.setStatusCode(-5);
                break;
            default:
                this.response.setStatusCode(-9);
            }

        }

        super.onStatusError(statusCode);
    }

    @Override
    public final void finish()
    {
        TBSdkLog.i("ANet.AResult", "[doFinish]");

        if (!this.done)
        {
            // A resultCode still at -1 is reported as -10.
            if (this.resultCode == -1) {
                this.resultCode = -10;
            }
            this.response.setStatusCode(this.resultCode);
        }
        super.finish();
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning)
    {
        // The status is set to -5 before AsyncResult.cancel marks the task done.
        if (!this.done) {
            this.response.setStatusCode(-5);
        }
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    public final void onStreamFinished()
    {
        // Runs takeBody when the stream ends; it does nothing if the body was already taken.
        takeBody();
        super.onStreamFinished();
    }

    @Override
    public final Response get()
    {
        // Waits 20 seconds. Any exception yields null; an interrupt is kept on the thread.
        Response result = null;
        try
        {
            result = get(20L, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (Exception e)
        {
        }

        return result;
    }
}
