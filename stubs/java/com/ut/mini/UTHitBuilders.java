// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    /** Key of the event name in a built hit. */
    public static final String EVENT_NAME = "event_name";

    /** A custom event: the event name plus its properties, all as strings. */
    public static class UTCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public UTCustomHitBuilder(String eventName) {
            hit.put(EVENT_NAME, eventName);
        }

        /** Adds the properties (keys and values as strings; null values left out). */
        public UTCustomHitBuilder setProperties(Map properties) {
            if (properties != null) {
                for (Object o : properties.entrySet()) {
                    Map.Entry e = (Map.Entry) o;
                    if (e.getKey() != null && e.getValue() != null) {
                        hit.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
