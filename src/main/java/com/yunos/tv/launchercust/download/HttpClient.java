/*
 * Sends GET or POST requests through HttpURLConnection and returns the response body decoded as
 * UTF-8, or null on any failure. request picks the method, buildQuery turns the parameter map into
 * an encoded query string, and openConnection applies the shared timeouts and headers. Failures
 * are logged. When reportErrors is set they are also sent to Analytics, with an ErrorCode chosen
 * by the exception type or by a non-200 status. Nothing is thrown to the caller.
 */
package com.yunos.tv.launchercust.download;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.constants.CommonConstants;
import com.yunos.tv.launchercust.constants.ErrorCode;
import com.yunos.tv.launchercust.tracking.Analytics;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpClient {

    /**
     * Both constructors assign this field, so the debug-flag initializer is always replaced; the
     * no-argument constructor sets it to true.
     */
    private boolean reportErrors = CommonConstants.debugEnabled;

    public HttpClient() {
        this(true);
    }

    public HttpClient(boolean reportErrors) {
        this.reportErrors = reportErrors;
    }

    /**
     * Reads line by line and appends a newline after each line, so a non-empty result always ends
     * with a newline and CRLF endings become LF. An empty body yields an empty string.
     */
    private static String readStream(InputStream is) throws IOException {
        String line;
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }

        return sb.toString();
    }

    /**
     * The query string is appended only when buildQuery returns one, so null or empty params leave
     * the bare URL. Only status 200 returns a body; any other status or any exception yields null,
     * and the connection is disconnected in finally in every case.
     */
    private String doGet(String url, Map params) {
        HttpURLConnection conn = null;
        try {

            LauncherLog.debug("doGet:" + url, HttpClient.class);
            String queryString = buildQuery(params);
            if (queryString != null) {
                LauncherLog.debug("queryString:" + queryString, HttpClient.class);
                url = url + "?" + queryString;
            }

            conn = (HttpURLConnection) openConnection(new URL(url));
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // HttpURLConnection keeps the status after the first getResponseCode call, so the
            // repeated calls here and below do not send the request again.
            LauncherLog.debug("getResponseCode:" + conn.getResponseCode(), HttpClient.class);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(conn.getInputStream());
            } else {
                if (reportErrors) {
                    Analytics.commitErrorEvent(ErrorCode.HTTP_SERVER_ERROR,
                            "response code is " + conn.getResponseCode(), null);
                }
                
            }
        } catch (UnsupportedEncodingException e) {
            LauncherLog.debug("UnsupportedEncodingException:", HttpClient.class, e);
            if (reportErrors) {
                Analytics.commitErrorEvent(ErrorCode.HTTP_QUERY_PARAM_ERROR, e.getMessage(), null);
            }
        } catch (MalformedURLException e) {
            LauncherLog.debug("MalformedURLException:", HttpClient.class, e);
            if (reportErrors) {
                Analytics.commitErrorEvent(ErrorCode.HTTP_URL_ERROR, e.getMessage(), null);
            }
        } catch (IOException e) {
            LauncherLog.debug("IOException:", HttpClient.class, e);
            if (reportErrors) {
                Analytics.commitErrorEvent(ErrorCode.HTTP_CONNECT_ERROR, e.getMessage(), null);
            }
        } catch (Exception e) {
            LauncherLog.debug("Exception:", HttpClient.class, e);
            if (reportErrors) {
                Analytics.commitErrorEvent(ErrorCode.HTTP_EXCEPTION, e.getMessage(), null);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Joins key=value pairs with & in the map's iteration order. Only values are URL-encoded and
     * keys are appended as they are; for example {a="x y"} gives a=x+y. Null or empty maps return
     * null. Keys and values must be Strings, or the cast throws.
     */
    private static String buildQuery(Map params) {
        String queryString = null;
        if (params != null && !params.isEmpty()) {
            Set<Map.Entry> set = params.entrySet();
            StringBuilder builder = new StringBuilder();
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                try {
                    builder.append((String) entry.getKey()).append("=")
                            .append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Checking hasNext after the append puts & only between pairs, never at the end.
                if (iterator.hasNext()) {
                    builder.append("&");
                }
            }
            queryString = builder.toString();
        }
        return queryString;
    }

    /**
     * Every request, GET included, gets a 2 s connect timeout, a 4 s read timeout, caching turned
     * off and a form-encoded content type.
     */
    private URLConnection openConnection(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(2 * 1000);
        conn.setReadTimeout(4 * 1000);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return conn;
    }

    /**
     * Sends queryString as the raw request body; a null string sends an empty body. The body of
     * the response is returned only on status 200, and null otherwise.
     */
    public final String doPost(String url, String queryString) {
        HttpURLConnection conn = null;
        try {
            LauncherLog.debug("queryString:" + queryString, HttpClient.class);

            conn = (HttpURLConnection) openConnection(new URL(url));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            if (queryString != null) {
                // writeBytes keeps only the low byte of each char, so the body has to be ASCII, as
                // URL-encoded output from buildQuery is.
                dos.writeBytes(queryString);
            }
            dos.flush();
            dos.close();
            LauncherLog.debug("getResponseCode:" + conn.getResponseCode(), HttpClient.class);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(conn.getInputStream());
            } else {
                if (reportErrors) {
                    Analytics.commitErrorEvent(ErrorCode.HTTP_SERVER_ERROR, "response code is "
                            + conn.getResponseCode(), null);
                }
            }
        } catch (UnsupportedEncodingException e) {
            LauncherLog.debug("UnsupportedEncodingException:", HttpClient.class, e);
            if (reportErrors) {
                Analytics.commitErrorEvent(ErrorCode.HTTP_QUERY_PARAM_ERROR, e.getMessage(), null);
            }
        } catch (MalformedURLException e) {
            LauncherLog.debug("MalformedURLException:", HttpClient.class, e);
            if (reportErrors) {
                Analytics.commitErrorEvent(ErrorCode.HTTP_URL_ERROR, e.getMessage(), null);
            }
        } catch (IOException e) {
            LauncherLog.debug("IOException:", HttpClient.class, e);
            if (reportErrors) {
                Analytics.commitErrorEvent(ErrorCode.HTTP_CONNECT_ERROR, e.getMessage(), null);
            }
        } catch (Exception e) {
            LauncherLog.debug("Exception:", HttpClient.class, e);
            if (reportErrors) {
                Analytics.commitErrorEvent(ErrorCode.HTTP_EXCEPTION, e.getMessage(), null);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Any method other than POST, compared without case and including null, is sent as GET. For
     * POST the params become the form body instead of the URL query.
     */
    public final String request(String url, Map params, String method) {
        String result = null;
        if (!"POST".equalsIgnoreCase(method)) {
            result = doGet(url, params);
        } else {
            LauncherLog.debug("doPost:" + url, HttpClient.class);
            result = doPost(url, buildQuery(params));
        }
        return result;
    }
}
