package mtopsdk.mtop.domain;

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
    private String[] ret = new String[0];
    private JSONObject dataJsonObject;

    public MtopResponse() {
    }

    /** A response carrying only the given ret entry "code::message" (used for failures). */
    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.ret = new String[] { retCode + "::" + retMsg };
    }

    /**
     * Parses a gateway answer. A body that is not a JSON object or has no ret becomes a
     * FAIL_SYS_BAD_ANSWER response.
     */
    public static MtopResponse parse(String api, String v, int responseCode, String body) {
        MtopResponse response;
        try {
            JSONObject json = new JSONObject(body);
            JSONArray retArray = json.getJSONArray("ret");
            response = new MtopResponse();
            response.api = json.optString("api", api);
            response.v = json.optString("v", v);
            response.ret = new String[retArray.length()];
            for (int i = 0; i < retArray.length(); i++) {
                response.ret[i] = retArray.getString(i);
            }
            response.dataJsonObject = json.optJSONObject("data");
        } catch (JSONException | RuntimeException e) {
            response = new MtopResponse(api, v, "FAIL_SYS_BAD_ANSWER",
                    "HTTP " + responseCode + ", answer is not a gateway answer");
        }
        return response;
    }

    public boolean isApiSuccess() {
        return ret.length > 0 && ret[0] != null && ret[0].startsWith("SUCCESS");
    }

    /** The "data" object of the answer, or null when it has none. */
    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    /** The part of the first ret entry before "::", e.g. "SUCCESS"; null without ret. */
    public String getRetCode() {
        if (ret.length == 0 || ret[0] == null) {
            return null;
        }
        int sep = ret[0].indexOf("::");
        return sep < 0 ? ret[0] : ret[0].substring(0, sep);
    }

    /** The part of the first ret entry after "::"; "" when there is none. */
    public String getRetMsg() {
        if (ret.length == 0 || ret[0] == null) {
            return "";
        }
        int sep = ret[0].indexOf("::");
        return sep < 0 ? "" : ret[0].substring(sep + 2);
    }
}
