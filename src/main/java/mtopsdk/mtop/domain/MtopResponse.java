/*
 * Turns a gateway HTTP answer into a result object and never reports failure by exception: parse
 * catches bad input and builds a failure response instead. The first ret entry is split at its
 * first "::" into a code and a message, and isApiSuccess tests only the start of the code. Header
 * fields are copied into a case-insensitive map, so lookups work whatever case the server used.
 */
package mtopsdk.mtop.domain;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway's answer: {"api":..,"v":..,"ret":["CODE::message",..],"data":{..}}.
 * The call succeeded when the first ret entry starts with "SUCCESS".
 */
public class MtopResponse {
    private String api;
    private String v;
    private String retCode;
    /**
     * Starts empty rather than null, so toString and callers can use it without checks.
     */
    private String retMsg = "";
    private JSONObject dataJsonObject;
    /**
     * An immutable empty map until setHeaderFields runs, so callers never get null.
     */
    private Map<String, List<String>> headerFields = Collections.emptyMap();

    public MtopResponse() {
    }

    /** A response carrying only the given ret entry "code::message" (used for failures). */
    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    /**
     * Parses a gateway answer. A body that is not a JSON object or has no ret becomes a
     * FAIL_SYS_BAD_ANSWER response.
     */
    public static MtopResponse parse(String api, String v, int responseCode, String body) {
        MtopResponse response;
        try {
            JSONObject json = new JSONObject(body);
            // getJSONArray throws when ret is absent or is not an array, which sends parse to the
            // failure branch.
            JSONArray retArray = json.getJSONArray("ret");
            response = new MtopResponse();
            // optString keeps the caller's api and version when the answer leaves them out.
            response.api = json.optString("api", api);
            response.v = json.optString("v", v);
            if (retArray.length() > 0) {
                String ret = retArray.getString(0);
                // Example: "FAIL_SYS_TOKEN::token expired" gives code FAIL_SYS_TOKEN and message
                // "token expired"; "SUCCESS" with no separator gives code SUCCESS and an empty
                // message. An empty ret array leaves retCode null, so the call counts as failed.
                int sep = ret.indexOf("::");
                response.retCode = sep < 0 ? ret : ret.substring(0, sep);
                response.retMsg = sep < 0 ? "" : ret.substring(sep + 2);
            }
            response.dataJsonObject = json.optJSONObject("data");
        } catch (JSONException | RuntimeException e) {
            response = new MtopResponse(api, v, "FAIL_SYS_BAD_ANSWER",
                    "HTTP " + responseCode + ", answer is not a gateway answer");
        }
        return response;
    }

    public boolean isApiSuccess() {
        // startsWith accepts any code that begins with SUCCESS, not only the exact word.
        return retCode != null && retCode.startsWith("SUCCESS");
    }

    /** The "data" object of the answer, or null when it has none. */
    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    /** The part of the first ret entry before "::", e.g. "SUCCESS"; null without ret. */
    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    /** The part of the first ret entry after "::"; "" when there is none. */
    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    /** The HTTP answer's header fields, names compared without case; empty when there was none. */
    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public void setHeaderFields(Map<String, List<String>> fields) {
        // Keys are matched without regard to case; when two keys differ only in case, the one that
        // comes later in iteration replaces the earlier one.
        Map<String, List<String>> map = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        if (fields != null) {
            for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                // HttpURLConnection reports the status line under a null key, and a TreeMap with
                // this comparator cannot hold a null key, so such entries are dropped.
                if (e.getKey() != null) {
                    map.put(e.getKey(), e.getValue());
                }
            }
        }
        this.headerFields = map;
    }

    @Override
    public String toString() {
        // A response with an empty message prints as, for example, "SUCCESS::".
        return "MtopResponse[api=" + api + ", v=" + v + ", ret=" + retCode + "::" + retMsg + "]";
    }
}
