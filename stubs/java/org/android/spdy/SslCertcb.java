// Stand-in for outside code that cannot be had (a native SPDY transport no registry serves): only
// the members the program calls, written for this project. It carries each stream over plain HTTP.
package org.android.spdy;

/** Certificate callbacks of an SSL session; this stand-in speaks plain HTTP and does not call them. */
public interface SslCertcb {
    SslPublickey getPublicKey(SpdySession session);

    int putCertificate(SpdySession session, byte[] cert, int type);

    void getPerformance(SpdySession session, SslPermData data);
}
