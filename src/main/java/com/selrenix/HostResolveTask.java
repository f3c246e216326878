/*
 * Sends batches of host names to the HTTP DNS server and passes verified answers to
 * DnsResponseParser.parseResponse. The test and file request types do nothing. Each pass joins up
 * to 29 hosts with newlines into a POST body, signs the body, and sends the signature through the
 * "hdns" request header. A 2.0 answer is accepted only if the "hdns" response header holds "mc="
 * plus the signature of the answer. Failures call config.recordFailure and send a DNSNONE event to
 * listeners. A TIMEOUT request clears the config's timeout-running flag when it ends, which
 * getOrigin relies on to avoid sending duplicate refreshes.
 */
package com.selrenix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class HostResolveTask implements Runnable {
    private RequestType type;

    /**
     * The event argument is not kept; failure events are built inside run.
     */
    public HostResolveTask(RequestType type, HttpDnsEvent event) {
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.type != RequestType.SYSTEMDNSTEST && this.type != RequestType.SYSTEMHTTPTEST
                && this.type != RequestType.HTTPDNSFILE_READ && this.type != RequestType.HTTPDNSFILE_WRITE) {
            RequestType requestType = this.type;

            String requestUrl = null;
            boolean defaultUrlFailed = false;
            HttpDnsLogger.logError("httpdns", "启动新域名解析线程 \tname " + Thread.currentThread().getName() + " id:" + Thread.currentThread().getId());
            // A NEWADD run with fewer than 2 pending hosts waits 10 s first. collectHosts runs
            // after the wait, so hosts added in the meantime join this request.
            if (requestType == RequestType.HTTPDNSREQUEST_NEWADD) {
                try {
                    if (HostCacheHolder.hostCache.getPendingCount() < 2) {
                        Thread.sleep(10000L);
                    }
                } catch (InterruptedException e) {
                    if (HttpDnsConfig.isTestMode()) {
                        e.printStackTrace();
                    }
                }
            }

            HttpDnsConfig config = HttpDnsConfig.getInstance();
            ListenerList listeners = ListenerHolder.listeners;
            HttpDnsEvent event = new HttpDnsEvent(ServiceHolder.service, DnsErrorType.DNSNONE, 0L);
            ArrayList hosts = DnsResponseParser.collectHosts(requestType);
            if (hosts != null && !hosts.isEmpty()) {
                // hosts are sent in batches of 29, one per line
                for (int batch = 0; batch < hosts.size() / 29 + 2 && config.canSendQuery(); ++batch) {
                    int offset = 0;
                    // Below 29 hosts the offset stays 0, so a pass that ends with continue or a
                    // connection failure retries the same hosts.
                    if (hosts.size() >= 29) {
                        offset = batch * 29;
                    }

                    String body = "";

                    for (int index = 0; offset + index < hosts.size() && index < 29; ++index) {
                        if (index > 0) {
                            body = body + "\n";
                        }

                        body = body + hosts.get(offset + index);
                    }

                    // An empty body means the offset has passed the end of the list.
                    if (body.equals("")) {
                        return;
                    }

                    HttpDnsLogger.logDebug("httpdns", "Args is " + body + "----ThreadType--- " + requestType);

                    try {
                        String version = "2.0";
                        // defaultUrlFailed becomes true after a failed request to the default URL,
                        // and every later pass passes it to the builder.
                        requestUrl = config.buildRequestUrl(defaultUrlFailed);
                        URL url = new URL(requestUrl);
                        HttpDnsLogger.logDebug("httpdns", "httpdns url : " + url.toString());
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        if (connection != null) {
                            connection.setRequestMethod("POST");
                            connection.setConnectTimeout(config.getConnectTimeout());
                            connection.setReadTimeout(config.getReadTimeout());
                            connection.setRequestProperty("Connection", "close");
                            String signature = SecuritySigner.getInstance().signData(body);
                            // Only a signature of exactly 32 characters is used. Otherwise the
                            // request goes out unsigned as version 1.0, and the response checksum
                            // check below is skipped.
                            if (signature == null || signature.equals("") || signature.length() != 32) {
                                signature = null;
                                version = "1.0";
                            }

                            String queryParams = config.buildQueryParams(body, signature);
                            if (queryParams == null) {
                                // The return is inside try, so the finally block still clears the
                                // timeout flag; no failure is recorded.
                                return;
                            }

                            connection.setRequestProperty("hdns", queryParams);
                            connection.setDoOutput(true);
                            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                            writer.write(body);
                            writer.flush();
                            StringBuffer answer = new StringBuffer();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                            String line;
                            // readLine drops line breaks, so the checksum below is computed over
                            // the joined lines.
                            while ((line = reader.readLine()) != null) {
                                answer.append(line);
                            }

                            writer.close();
                            reader.close();
                            // getInputStream throws for statuses of 400 and above, so those
                            // responses reach the catch block and not the else branch below.
                            int responseCode = connection.getResponseCode();
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                String checksumHeader = connection.getHeaderField("hdns");
                                // A missing or short header counts as no answer, and the loop
                                // moves on to the next pass.
                                if (checksumHeader == null || checksumHeader.length() < 32) {
                                    continue;
                                }

                                checksumHeader.trim();
                                if (version.equals("2.0")) {
                                    // The header may carry several values separated by '&';
                                    // matching any one of them accepts the answer.
                                    String[] checksums = checksumHeader.split("&");
                                    if (checksums.length <= 0) {
                                        continue;
                                    }

                                    boolean matched = false;
                                    if (SecuritySigner.getInstance() == null) {
                                        HttpDnsLogger.logError("httpdns", "请先初始化httpdns");
                                        return;
                                    }

                                    String expected = "mc=" + SecuritySigner.getInstance().signData(answer.toString());

                                    for (int index = 0; index < checksums.length; ++index) {
                                        if (expected.equals(checksums[index])) {
                                            matched = true;
                                            break;
                                        }
                                    }

                                    // A checksum mismatch discards the answer and moves to the
                                    // next pass.
                                    if (!matched) {
                                        HttpDnsLogger.logError("httpdns", "校验码错误httpdns answer is : " + answer);
                                        continue;
                                    }
                                }

                                DnsResponseParser.parseResponse(answer.toString());
                                // Continues with the next batch when there are more than 29 hosts;
                                // otherwise the task ends after this answer.
                                if (hosts.size() > 29) {
                                    continue;
                                }
                            } else {
                                // A non-200 status records a failure and ends the task without
                                // notifying listeners.
                                config.recordFailure();
                                if (HttpDnsConfig.isTestMode()) {
                                    HttpDnsLogger.logError("httpdns", "httpdns error with response code :" + responseCode);
                                }
                            }

                            if (requestType == RequestType.HTTPDNSREQUEST_TIMEOUT) {
                                HttpDnsConfig.getInstance().setTimeoutRequestRunning(false);
                            }

                            return;
                        }

                        HttpDnsLogger.logError("httpdns", "httpdns error while request httpdns");
                        // defaultUrlFailed is set only when the URL that failed is the default
                        // one.
                        if (config.getDefaultRequestUrl().equals(requestUrl)) {
                            defaultUrlFailed = true;
                        }

                        config.recordFailure();
                        if (listeners != null && listeners.getListenerCount() > 0) {
                            listeners.notifyListeners(event);
                        }
                    } catch (Exception e) {
                        if (HttpDnsConfig.isTestMode()) {
                            e.printStackTrace();
                        }

                        if (config.getDefaultRequestUrl().equals(requestUrl)) {
                            defaultUrlFailed = true;
                        }

                        config.recordFailure();
                        if (listeners != null && listeners.getListenerCount() > 0) {
                            listeners.notifyListeners(event);
                        }
                    } finally {
                        // finally runs on every exit from the try block, including continue and
                        // return, so the flag is cleared after each pass.
                        if (requestType == RequestType.HTTPDNSREQUEST_TIMEOUT) {
                            HttpDnsConfig.getInstance().setTimeoutRequestRunning(false);
                        }

                    }
                }

            }
        }
    }
}
