// Stand-in for the HTTP-DNS resolver server (an outside server that cannot be had): a small HTTP
// server on 127.0.0.1 answering com.selrenix.HttpDnsService. Every answer comes from the hosts
// data file it is given, read anew for each request.
package com.yunos.tv.launchercust.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data file holds the answer in the shape DnsResponseParser reads:
 * {"errno": n (optional), "dns": [{"host": h, "ttl": seconds, "port": p, "sport": p,
 * "ips": [{"ip": "192.0.2.1", "spdy": 1}]}]}. A POST to /multi_dns_resolve (one host a line)
 * is answered with the file's object, its "dns" cut down to the hosts asked for. The answer's
 * checksum header hdns is "mc=" and the first 32 characters of the SecurityGuard stand-in's
 * signature of {INPUT=answer}, as the client checks it; without a signing secret (the client then
 * asks as version 1.0 and checks nothing) it is an unkeyed SHA-256 of the answer.
 */
public class ResolverStandIn {
    private final File hostsFile;
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    public ResolverStandIn(File hostsFile) {
        this.hostsFile = hostsFile;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/multi_dns_resolve", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** host:port, the value of the setting httpdns.server. */
    public synchronized String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The number of queries answered so far. */
    public int requests() {
        return requests.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            List<String> asked = Arrays.asList(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n"));
            JSONObject answer = new JSONObject(new String(Files.readAllBytes(hostsFile.toPath()), StandardCharsets.UTF_8));
            JSONArray all = answer.optJSONArray("dns");
            JSONArray dns = new JSONArray();
            for (int i = 0; all != null && i < all.length(); i++) {
                if (asked.contains(all.getJSONObject(i).optString("host"))) {
                    dns.put(all.getJSONObject(i));
                }
            }
            answer.put("dns", dns);
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.getResponseHeaders().set("hdns", "mc=" + checksum(answer.toString()));
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            requests.incrementAndGet();
            ex.close();
        }
    }

    private static String checksum(String answer) throws Exception {
        SecurityGuardParamContext context = new SecurityGuardParamContext();
        context.paramMap.put("INPUT", answer);
        String signature = SecurityGuardManager.getInstance(null).getSecureSignatureComp().signRequest(context);
        if (signature != null && signature.length() >= 32) {
            return signature.substring(0, 32);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(answer.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.substring(0, 32);
    }
}
