/*
 * Headers arrive as a name-to-values map alongside the caller's context object, and the method
 * answers with a boolean.
 */
package anetwork.channel;

import java.util.List;
import java.util.Map;

/**
 * Told of the response's status code and headers.
 */
public interface HeaderListener extends android.support.v4.content.NetworkCallback {
    boolean onResponseCode(int code, Map<String, List<String>> headers, Object context);
}
