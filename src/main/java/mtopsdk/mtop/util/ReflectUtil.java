/*
 * Turns a raw map into JSON text for a request's data field, as MtopConvert calls it.
 */
package mtopsdk.mtop.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReflectUtil {
    private ReflectUtil() {
    }

    /**
     * The map as a JSON object string, every value as a string (String.valueOf); entries with a
     * null key or value are left out. A null map gives "{}".
     */
    public static String converMapToDataStr(Map map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Dropping nulls here means the put below never sees a null key or value.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                try {
                    // Keys are stringified too, so an Integer key 1 and a String key "1" share one
                    // JSON key, and whichever comes later in iteration wins.
                    json.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } catch (JSONException e) {
                    // cannot happen: the key is not null
                }
            }
        }
        return json.toString();
    }
}
