/*
 * Turns one MtopRequest into a signed HTTP form call, and turns the gateway's reply into an
 * MtopResponse. syncRequest checks the request, asks Mtop for the gateway of the current mode and
 * builds the form through formBody. It then sends the form as a query string or a POST body and
 * passes the answer text to MtopResponse.parse. asyncRequest runs the same syncRequest on the
 * SDK's thread pool and reports to the listener. The builder's settings are plain unsynchronized
 * fields; asyncRequest copies the listener when it submits, but method and headers are read when
 * the task runs.
 */
package mtopsdk.mtop.intf;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.common.ApiID;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

/**
 * Sends one request to the gateway of the current mode: POST (or GET) to
 * &lt;gateway&gt;/&lt;api&gt;/&lt;version&gt;/ with the form fields api, v, data, ttid, appKey, t, sign.
 * The sign is the security component's signature over API, V, TIME and DATA. Headers given
 * through headers(..) go with the call as HTTP request headers.
 */
public class MtopBuilder {
    /**
     * Timeouts in milliseconds: connecting may take up to 10 s, and each read of the answer up to
     * 15 s.
     */
    static final int CONNECT_TIMEOUT_MS = 10000;
    static final int READ_TIMEOUT_MS = 15000;

    private final Mtop mtop;
    protected final MtopRequest request;
    protected final MtopNetworkProp mtopProp = new MtopNetworkProp();
    /**
     * Set by addListener; only finish listeners are called, and other listeners are accepted but
     * never notified.
     */
    protected MtopListener listener;
    private MethodEnum method = MethodEnum.POST;
    /**
     * Insertion-ordered, so headers are set on the connection in the order they were given.
     */
    private Map<String, String> headers = new LinkedHashMap<String, String>();

    MtopBuilder(Mtop mtop, MtopRequest request, String ttid) {
        this.mtop = mtop;
        this.request = request;
        // Null here means formBody falls back to the Mtop instance's ttid when the call is sent.
        this.mtopProp.ttid = ttid;
    }

    /** A builder on the process's Mtop instance. */
    public MtopBuilder(MtopRequest request, String ttid) {
        // Passes a null context, so this reuses the existing instance, or creates one that has no
        // context and fills nothing in SDKConfig.
        this(Mtop.instance(null), request, ttid);
    }

    /** A builder for the request the data object describes (MtopConvert.inputDoToMtopRequest). */
    public MtopBuilder(IMTOPDataObject data, String ttid) {
        this(Mtop.instance(null), MtopConvert.inputDoToMtopRequest(data), ttid);
    }

    /** The HTTP request headers of the call (replacing those given before). */
    public MtopBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            // Copies the map, so later changes to the caller's map do not affect the call; a null
            // map keeps the previous headers.
            this.headers = new LinkedHashMap<String, String>(headers);
        }
        return this;
    }

    public MtopBuilder addListener(MtopListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sends the call on the SDK's pool and returns at once; when it has finished, a listener that
     * is a finish listener gets the response on that pool thread.
     */
    public ApiID asyncRequest() {
        // Captured now, so a later addListener does not change who hears about this call.
        final MtopListener callListener = listener;
        MtopSDKThreadPoolExecutorFactory.getDefaulThreadPoolExecutor().submit(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = syncRequest();
                if (callListener instanceof MtopCallback.MtopFinishListener) {
                    try {
                        ((MtopCallback.MtopFinishListener) callListener).onFinished(new MtopFinishEvent(response), null);
                    } catch (Throwable t) {
                        // A listener that throws is logged and its exception swallowed, so the
                        // pool thread goes on working.
                        TBSdkLog.e(Mtop.TAG, "[asyncRequest] listener failed", t);
                    }
                }
            }
        });
        // The returned id carries nothing; the result arrives only through the listener.
        return new ApiID();
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        // A null method is ignored, and the method stays as it was (POST by default).
        if (method != null) {
            this.method = method;
        }
        return this;
    }

    /**
     * Blocks until the gateway answers. Without a gateway setting, or on an I/O failure, the
     * response is a failure (FAIL_SYS_NO_GATEWAY, FAIL_SYS_NETWORK_ERROR).
     */
    public MtopResponse syncRequest() {
        String api = request == null ? null : request.getApiName();
        String v = request == null ? null : request.getVersion();
        // Checked before any signing or network work, so such a request never reaches the gateway.
        if (api == null || api.isEmpty() || v == null || v.isEmpty()) {
            return new MtopResponse(api, v, "FAIL_SYS_PARAM_MISSING", "api or version missing");
        }
        String gateway = mtop.gateway();
        if (gateway == null) {
            Mtop.log("no gateway set for " + mtop.getEnvMode());
            return new MtopResponse(api, v, "FAIL_SYS_NO_GATEWAY",
                    "no gateway set for mode " + mtop.getEnvMode());
        }
        HttpURLConnection conn = null;
        try {
            String form = formBody(api, v);
            // Example: api "mtop.demo.get" with version "1.0" gives the gateway followed by
            // "/mtop.demo.get/1.0/"; URLEncoder escapes any reserved characters in either part.
            String url = gateway + "/" + URLEncoder.encode(api, "UTF-8") + "/"
                    + URLEncoder.encode(v, "UTF-8") + "/";
            if (method == MethodEnum.GET) {
                // For GET the same signed form goes into the query string, and no body is sent.
                url = url + "?" + form;
            }
            Mtop.log(method + " " + url + " data=" + request.getData());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod(method.name());
            // Caller headers are set before the POST Content-Type, so a caller's own Content-Type
            // is replaced by the form type.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == MethodEnum.POST) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The fixed length is the UTF-8 byte count, not the character count, so non-ASCII
                // data is framed correctly.
                conn.setFixedLengthStreamingMode(body.length);
                // try-with-resources closes the stream, which finishes the body before the
                // response is read.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // getInputStream throws on 4xx and 5xx codes, so the error stream is read instead and
            // the gateway's error answer still gets parsed.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream is null when the server sent no body; the empty answer then parses to
            // FAIL_SYS_BAD_ANSWER.
            String answer = in == null ? "" : readAll(in);
            MtopResponse response = MtopResponse.parse(api, v, code, answer);
            // Copies the headers into the response's case-insensitive map.
            response.setHeaderFields(conn.getHeaderFields());
            Mtop.log("answer " + response);
            return response;
        } catch (IOException e) {
            // Timeouts, refused connections and stream errors all end here as a failure response
            // instead of an exception, as does UnsupportedEncodingException from URLEncoder, which
            // is an IOException.
            Mtop.log("request failed: " + e);
            return new MtopResponse(api, v, "FAIL_SYS_NETWORK_ERROR", String.valueOf(e));
        } finally {
            if (conn != null) {
                // Runs on every path, after a response or a failure, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }

    private String formBody(String api, String v) throws IOException {
        // A null data string is sent as an empty JSON object, so both the signature and the form
        // still carry a DATA value.
        String data = request.getData() == null ? "{}" : request.getData();
        // Whole seconds since the epoch, as text: 1700000000123 ms gives "1700000000".
        String t = String.valueOf(System.currentTimeMillis() / 1000L);
        // appKey and sign stay null when the security component or its parts are missing; null
        // fields are then left out of the form.
        String appKey = null;
        String sign = null;
        SecurityGuardManager sg = SecurityGuardManager.getInstance(mtop.getContext());
        if (sg != null) {
            IStaticDataStoreComponent store = sg.getStaticDataStoreComp();
            if (store != null) {
                // Uses the same index as Mtop.appKeyIndex, so the key follows the current mode.
                appKey = store.getAppKeyByIndex(mtop.appKeyIndex());
            }
            ISecureSignatureComponent signer = sg.getSecureSignatureComp();
            if (signer != null) {
                SecurityGuardParamContext ctx = new SecurityGuardParamContext();
                // The signed values must match what is sent: the same api, v, t and data strings
                // go into both the signature and the form.
                ctx.appKey = appKey;
                ctx.paramMap.put("API", api);
                ctx.paramMap.put("V", v);
                ctx.paramMap.put("TIME", t);
                ctx.paramMap.put("DATA", data);
                ctx.requestType = 0;
                sign = signer.signRequest(ctx);
            }
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("api", api);
        form.put("v", v);
        form.put("data", data);
        // A per-call ttid takes precedence over the instance's; when both are null the field is
        // left out.
        form.put("ttid", mtopProp.ttid != null ? mtopProp.ttid : mtop.getTtid());
        form.put("appKey", appKey);
        form.put("t", t);
        form.put("sign", sign);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // Skipping null values keeps the text "null" out of the form.
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only values are URL-encoded, since the keys are fixed ASCII names; for example, data
            // {"a":1} is sent as %7B%22a%22%3A1%7D.
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        // Takes ownership of the stream and closes it, even when a read fails.
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until the end of the stream; the whole answer is held in
            // memory.
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The answer is decoded as UTF-8, whatever charset the server declared.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
