/*
 * Flattens a list of org.apache.http Header objects into a HashMap. With two "Accept" headers, "a"
 * and then "b", the map ends up with "Accept" mapped to "b".
 */
package anetwork.channel.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Turns a request's header list into the name-to-value map a SPDY request takes; of repeated
 * names the last wins.
 */
public final class HeaderConverter {
    private HeaderConverter() {
    }

    public static Map<String, String> convert(List headers) {
        Map<String, String> map = new HashMap<String, String>();
        if (headers != null) {
            // Locks the list while iterating, so that other code changing it under the same lock
            // cannot interleave with the copy.
            synchronized (headers) {
                for (Object item : headers) {
                    // Null entries are skipped; a null or empty list gives an empty map, never
                    // null.
                    if (item != null) {
                        Header header = (Header) item;
                        map.put(header.getName(), header.getValue());
                    }
                }
            }
        }
        return map;
    }
}
