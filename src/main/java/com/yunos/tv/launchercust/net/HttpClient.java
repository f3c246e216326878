/*
 * Sends form-style HTTP GET or POST requests and returns the response body as text, or null on any
 * failure. request picks the method, buildQuery turns the parameter map into an encoded query
 * string, openConnection applies the shared timeouts and headers, and readStream collects the
 * body. Failures are logged and, when reportErrors is set, reported to AnalyticsReporter with an
 * ErrorCode for the kind of failure. No Exception escapes post or get.
 */
package com.yunos.tv.launchercust.net;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.config.ErrorCode;
import com.yunos.tv.launchercust.config.SecurityConfig;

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

public class HttpClient {

    /**
     * Controls whether failures are sent to AnalyticsReporter; both constructors overwrite this
     * initial value.
     */
    private boolean reportErrors  = SecurityConfig.debugEnabled;

    /**
     * The no-argument form turns error reporting on.
     */
    public HttpClient() {
        this(true);
    }

    public HttpClient(boolean reportErrors){
        this.reportErrors = reportErrors;
    }

    /**
     * Reads the body as UTF-8 line by line and ends every line with "\n". So "a\r\nb" comes back
     * as "a\nb\n", and an empty body comes back as an empty string.
     */
    private static String readStream(final InputStream inputStream) throws IOException {
        final InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
        final BufferedReader rd = new BufferedReader(isr);
        String line = null;
        final StringBuilder sb = new StringBuilder();
        while ((line = rd.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    /**
     * Sends queryString as the POST body over a fresh connection and returns the body only for
     * status 200. Any other status, including other 2xx codes, gives null, and a null queryString
     * sends an empty body.
     */
    private String post(final String targetUrl, final String queryString) {
        HttpURLConnection urlConnection = null;
        try {
            LauncherLog.debug("queryString:" + queryString, HttpClient.class);
            URL url = new URL(targetUrl);
            urlConnection = (HttpURLConnection) openConnection(url);

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            urlConnection.connect();
            // DataOutputStream.writeBytes keeps only the low byte of each char. That fits the
            // percent-encoded values from buildQuery, but keys are written as given.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            if (queryString != null) {
                wr.writeBytes(queryString);
            }
            wr.flush();
            wr.close();

            LauncherLog.debug("getResponseCode:" + urlConnection.getResponseCode(), HttpClient.class);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(urlConnection.getInputStream());
            } else {
                if (reportErrors) AnalyticsReporter.logSysError(ErrorCode.HTTP_SERVER_ERROR, "response code is " + urlConnection.getResponseCode(), null);
                return null;
            }
        }  catch (UnsupportedEncodingException e) {
            LauncherLog.debug("UnsupportedEncodingException:", HttpClient.class, e);
            if (reportErrors) AnalyticsReporter.logSysError(ErrorCode.HTTP_QUERY_PARAM_ERROR, e.getMessage(), null);
            return null;
        }  catch (MalformedURLException e) {
            LauncherLog.debug("MalformedURLException:", HttpClient.class, e);
            if (reportErrors) AnalyticsReporter.logSysError(ErrorCode.HTTP_URL_ERROR, e.getMessage(), null);
            return null;
        }  catch (IOException e) {
            LauncherLog.debug("IOException:", HttpClient.class, e);
            if (reportErrors) AnalyticsReporter.logSysError(ErrorCode.HTTP_CONNECT_ERROR, e.getMessage(), null);
            return null;
        }  catch (Exception e) {
            LauncherLog.debug("Exception:", HttpClient.class, e);
            if (reportErrors) AnalyticsReporter.logSysError(ErrorCode.HTTP_EXCEPTION, e.getMessage(), null);
            return null;
        }  finally {
            // The connection is released on every path, after any body has already been read into
            // a String.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Appends the encoded params after "?" only when buildQuery returns a query, so null or empty
     * params request targetUrl as is. Status and exception handling mirror post.
     */
    private String get(final String targetUrl, Map params) {
        HttpURLConnection urlConnection = null;
        try {
            String queryString = buildQuery(params);

            String finalUrl = targetUrl;
            if (queryString != null) {
                LauncherLog.debug("queryString:" + queryString, HttpClient.class);
                finalUrl = finalUrl + "?" + queryString;
            }
            LauncherLog.debug("doGet:" + finalUrl, HttpClient.class);
            URL url = new URL(finalUrl);
            urlConnection = (HttpURLConnection) openConnection(url);

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            urlConnection.connect();

            LauncherLog.debug("getResponseCode:" + urlConnection.getResponseCode(), HttpClient.class);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(urlConnection.getInputStream());
            } else {
                if (reportErrors) AnalyticsReporter.logSysError(ErrorCode.HTTP_SERVER_ERROR, "response code is " + urlConnection.getResponseCode(), null);
                return null;
            }
        }  catch (UnsupportedEncodingException e) {
            LauncherLog.debug("UnsupportedEncodingException:", HttpClient.class, e);
            if (reportErrors) AnalyticsReporter.logSysError(ErrorCode.HTTP_QUERY_PARAM_ERROR, e.getMessage(), null);
            return null;
        }  catch (MalformedURLException e) {
            LauncherLog.debug("MalformedURLException:", HttpClient.class, e);
            if (reportErrors) AnalyticsReporter.logSysError(ErrorCode.HTTP_URL_ERROR, e.getMessage(), null);
            return null;
        }  catch (IOException e) {
            LauncherLog.debug("IOException:", HttpClient.class, e);
            if (reportErrors) AnalyticsReporter.logSysError(ErrorCode.HTTP_CONNECT_ERROR, e.getMessage(), null);
            return null;
        }  catch (Exception e) {
            LauncherLog.debug("Exception:", HttpClient.class, e);
            if (reportErrors) AnalyticsReporter.logSysError(ErrorCode.HTTP_EXCEPTION, e.getMessage(), null);
            return null;
        }  finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Builds key=value pairs joined by "&" in the map's iteration order, encoding only the values
     * with URLEncoder, so {q: "a b"} gives "q=a+b". Keys and values must be Strings, otherwise the
     * cast throws ClassCastException. A null or empty map gives null rather than an empty string.
     */
    private static String buildQuery(Map params) {
        if(params == null || params.isEmpty()) return null;

        final StringBuilder buff = new StringBuilder();
        Iterator i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            try {
                buff.append((String)entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode((String)entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The separator is added only while more entries remain, so the result never ends with
            // "&".
            if (i.hasNext()) {
                buff.append("&");
            }
        }
        return buff.toString();
    }

    /**
     * Every request, GET included, gets a 2000 ms connect timeout, a 4000 ms read timeout, no
     * caching and the form content type.
     */
    private URLConnection openConnection(URL url) throws IOException {
        URLConnection conn = url.openConnection();

        conn.setConnectTimeout(2000);
        conn.setReadTimeout(4000);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        return conn;
    }

    /**
     * The method name is compared case-insensitively, and any type other than POST, including
     * null, is sent as GET. For POST the params go in the body; for GET they go in the URL.
     */
    public final String request(String url, Map params, String type) {
        if ("POST".equalsIgnoreCase(type)) {
            LauncherLog.debug("doPost:" + url, HttpClient.class);
            return post(url, buildQuery(params));
        } else {
            return get(url, params);
        }
    }
}
