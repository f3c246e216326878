// Stand-in for the statistic upload server (an outside server that cannot be had): a small HTTP
// server on 127.0.0.1 taking the multipart POSTs of com.taobao.statistic.module.data.Yolanda and
// keeping what it took.
package com.yunos.tv.launchercust.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * A POST to /upload carries the form part "resources": four checksum bytes (CRC-32, high byte
 * first) and the records. The part is taken, and answered {"success":true}, when its checksum
 * holds and the stand-in is not told to refuse; else the answer is {"success":false}.
 */
public class UploadStandIn {
    private final List<byte[]> taken = new ArrayList<>();
    private volatile boolean refuse;
    private int posts;
    private HttpServer server;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The address the upload service is started with. */
    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public void setRefuse(boolean refuse) {
        this.refuse = refuse;
    }

    /** The records of each upload taken, without the checksum. */
    public synchronized List<byte[]> taken() {
        return new ArrayList<>(taken);
    }

    public synchronized int posts() {
        return posts;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] part = part(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
        boolean take = !refuse && part != null && part.length > 4 && checksumHolds(part);
        synchronized (this) {
            posts++;
            if (take) {
                taken.add(Arrays.copyOfRange(part, 4, part.length));
            }
        }
        byte[] body = ("{\"success\":" + take + "}").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean checksumHolds(byte[] part) {
        CRC32 crc = new CRC32();
        crc.update(part, 4, part.length - 4);
        long sent = (part[0] & 0xffL) << 24 | (part[1] & 0xffL) << 16 | (part[2] & 0xffL) << 8 | (part[3] & 0xffL);
        return crc.getValue() == sent;
    }

    /** The content of the form part named "resources"; null when there is none. */
    private static byte[] part(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String delimiter = "\r\n--" + contentType.substring(at + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("name=\"resources\"");
        int start = name < 0 ? -1 : text.indexOf("\r\n\r\n", name);
        int end = start < 0 ? -1 : text.indexOf(delimiter, start + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }
}
