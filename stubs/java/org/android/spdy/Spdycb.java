// Stand-in for outside code that cannot be had (a native SPDY transport no registry serves): only
// the members the program calls, written for this project. It carries each stream over plain HTTP.
package org.android.spdy;

import java.util.List;
import java.util.Map;

/** A stream's callbacks. */
public interface Spdycb {
    void spdyDataChunkRecvCB(SpdySession session, boolean fin, long streamId, byte[] data, int len, Object userData);

    void spdyDataRecvCallback(SpdySession session, boolean fin, long streamId, int len, Object userData);

    void spdyDataSendCallback(SpdySession session, boolean fin, long streamId, int len, Object userData);

    void spdyOnStreamResponse(SpdySession session, long streamId, Map<String, List<String>> headers, Object userData);

    void spdyRequestRecvCallback(SpdySession session, long streamId, Object userData);

    void spdyStreamCloseCallback(SpdySession session, long streamId, SpdyStatusCode status, Object userData, SuperviseData superviseData);
}
