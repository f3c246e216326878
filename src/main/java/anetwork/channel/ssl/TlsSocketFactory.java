/*
 * Lets TLS connections pass through an HTTP proxy. Each host-and-port call opens a plain socket to
 * the proxy and sends CONNECT. It then checks that the status line says 200, and only after that
 * layers the delegate factory's TLS socket over the tunnel. The InetAddress and local-address
 * overloads all lead into that same path, and the cipher-suite queries go to the delegate.
 */
package anetwork.channel.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS through an HTTP proxy: a new socket is a tunnel that the proxy opens on CONNECT, with TLS
 * of the given factory over it. A socket that is already connected gets TLS alone.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
    private final String proxyHost;
    private final int proxyPort;
    private final SSLSocketFactory delegate;
    private final String userAgent;

    public TlsSocketFactory(String proxyHost, int proxyPort, SSLSocketFactory delegate, String userAgent) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.delegate = delegate;
        this.userAgent = userAgent;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS directly, with no proxy step, because this socket is already connected.
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket tunnel = new Socket(proxyHost, proxyPort);
        try {
            OutputStream out = tunnel.getOutputStream();
            // The empty line at the end tells the proxy the header is complete, and ISO-8859-1
            // maps each char to exactly one byte.
            out.write(("CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\nUser-Agent: " + userAgent
                    + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            String status = readHeaders(tunnel.getInputStream());
            String[] parts = status.split(" ");
            // For "HTTP/1.1 200 Connection established", parts[1] is "200"; any other code, or a
            // status line with no space, fails the tunnel.
            if (parts.length < 2 || !"200".equals(parts[1])) {
                throw new IOException("proxy refused the tunnel: " + status);
            }
            // With autoClose set to true, closing the TLS socket also closes the tunnel under it.
            return delegate.createSocket(tunnel, host, port, true);
        } catch (IOException e) {
            // Closes the proxy socket on any failure before the exception is rethrown, so no
            // connection is left open.
            tunnel.close();
            throw e;
        }
    }

    /** Reads the proxy's answer up to its blank line and returns its status line. */
    private static String readHeaders(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        // Reads one byte at a time so that nothing past the blank line is consumed, since the
        // bytes after it belong to the TLS handshake.
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c == -1) {
                throw new IOException("proxy closed the tunnel");
            }
            head.append((char) c);
        }
        return head.substring(0, head.indexOf("\r\n"));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        // Does not use the local address and port; the connection always starts as the proxy
        // socket.
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createSocket(host.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(address.getHostAddress(), port);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
