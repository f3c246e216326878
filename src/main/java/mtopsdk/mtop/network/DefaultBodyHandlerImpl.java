/*
 * Feeds a fixed request body to the network layer in buffer-sized chunks. read copies from the
 * current offset and marks completion once every byte is sent; isCompleted reports that once and
 * then rewinds, so the same body can be read again from the start.
 */
package mtopsdk.mtop.network;

import anetwork.channel.IBodyHandler;

public class DefaultBodyHandlerImpl implements IBodyHandler {
    private static final String TAG = "mtopsdk.DefaultHttpBodyHandler";

    private byte[] postData;
    private boolean isCompleted = false;
    private int postedLength = 0;

    public DefaultBodyHandlerImpl(byte[] postBody) {
        this.postData = postBody;
    }

    @Override
    public boolean isCompleted() {
        if (this.isCompleted) {
            this.isCompleted = false;
            this.postedLength = 0;
            return true;
        } else {
            return this.isCompleted;
        }
    }

    @Override
    public int read(byte[] buffer) {
        int ret = 0;
        // A null or empty buffer, or a null body, ends the body at once with 0 bytes.
        if (buffer == null || postData == null || buffer.length == 0) {
            this.isCompleted = true;
            return ret;
        }
        int remainPostingSize = postData.length;
        if (this.postedLength >= remainPostingSize) {// 已发送completed
            this.isCompleted = true;
            return ret;
        }

        int bufferSize = buffer.length;
        int maxCopySize = remainPostingSize - this.postedLength;

        // A 10-byte body read with a 4-byte buffer gives 4, 4 and 2 bytes, and the third read sets
        // isCompleted.
        if (maxCopySize >= bufferSize) {
            ret = bufferSize;
        } else {
            ret = maxCopySize;
        }
        System.arraycopy(this.postData, this.postedLength, buffer, 0, ret);

        this.postedLength += ret;
        if (this.postedLength >= remainPostingSize) {
            this.isCompleted = true;
        }
        return ret;
    }
}
