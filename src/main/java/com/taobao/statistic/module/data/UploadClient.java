/*
 * Sends one multipart POST with HttpURLConnection and reads the whole answer into memory. Every
 * failure, whether an I/O error or a non-200 status, comes back as null.
 */
package com.taobao.statistic.module.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts upload data to the upload server as a multipart form.
 */
final class UploadClient {
    private UploadClient() {
    }

    /**
     * Sends each param as a form part of its name (byte[] values as they are, others as their
     * text) and returns the answer's body; null when the server does not answer 200 or the post
     * fails. The type is kept for the caller's form.
     */
    static byte[] post(int type, String url, Map params) {
        // Adds the current time in hex to the boundary, so each post gets a fresh one; for
        // example, a time of 255 would give "ff".
        String boundary = "----UploadBoundary" + Long.toHexString(System.currentTimeMillis());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Sets 10 seconds to connect and 30 seconds to read, so a stalled server releases the
            // thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Object value = entry.getValue();
                // Sends each part as a file field named after the key, with the key also as its
                // filename.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + entry.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // A byte[] is sent as its raw bytes and anything else as String.valueOf text in
                // UTF-8, so a null value is sent as "null".
                out.write(value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary ends with "--" to mark the last part.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            // Closes the body stream before getResponseCode so the request is complete when the
            // status is read.
            out.close();
            // Any status other than 200, even another 2xx, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                // The disconnect runs on every path, including the early returns.
                connection.disconnect();
            }
        }
    }
}
