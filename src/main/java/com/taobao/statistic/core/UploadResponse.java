/*
 * Decides from the server's text whether an upload worked.
 */
package com.taobao.statistic.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upload server's answer.
 */
public final class UploadResponse {
    private UploadResponse() {
    }

    /** True when the answer is a JSON object whose "success" is true. */
    public static boolean isUploadSuccess(String response) {
        if (response == null) {
            return false;
        }
        try {
            // optBoolean gives false when "success" is missing or cannot be read as true, as in
            // {"success":"yes"}; text that is not a JSON object throws and also counts as failure.
            return new JSONObject(response).optBoolean("success");
        } catch (JSONException e) {
            return false;
        }
    }
}
