// Stand-in for outside code that cannot be had (a native SPDY transport no registry serves): only
// the members the program calls, written for this project. It carries each stream over plain HTTP.
package org.android.spdy;

/** How a stream ended. */
public enum SpdyStatusCode {
    SPDY_OK, SPDY_CANCEL, SPDY_STREAM_REQUESTCANCELLED, SPDY_FLOW_CONTROL_ERROR, SPDY_FRAME_TOO_LARGE,
    SPDY_INVALID_STREAM, SPDY_INTERNAL_ERROR, SPDY_REFUSED_STREAM, SPDY_STREAM_ALREADY_CLOSED,
    SPDY_STREAM_IN_USE, SPDY_STREAM_TIMEOUT
}
