/*
 * A mutable holder of one call's inputs, which MtopBuilder reads when it builds the form and the
 * URL. No setter checks its value. syncRequest rejects a missing api name or version, and formBody
 * replaces a null data string with an empty JSON object.
 */
package mtopsdk.mtop.domain;

/** One gateway call: API name, API version and the data string (a JSON object). */
public class MtopRequest {
    private String apiName;
    private String version;
    /**
     * Defaults to an empty JSON object, so a request with no parameters still sends a valid data
     * field.
     */
    private String data = "{}";
    private boolean needEcode;
    private boolean needSession;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isNeedEcode() {
        return needEcode;
    }

    /** Kept for the caller; the plain wire format carries no ecode. */
    public void setNeedEcode(boolean needEcode) {
        this.needEcode = needEcode;
    }

    public boolean isNeedSession() {
        return needSession;
    }

    /** Kept for the caller; the plain wire format carries no session. */
    public void setNeedSession(boolean needSession) {
        this.needSession = needSession;
    }

    @Override
    public String toString() {
        // Used in debug output; the data string appears in full.
        return "MtopRequest[api=" + apiName + ", v=" + version + ", data=" + data + "]";
    }
}
