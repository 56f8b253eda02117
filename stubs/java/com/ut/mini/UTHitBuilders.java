/*
 * Stands in for the analytics SDK's event builders com.ut.mini.UTHitBuilders (not served), with
 * only the custom-event builder that com.selvanix.sdk.utils.UTUtil uses.
 */
package com.ut.mini;

import java.util.LinkedHashMap;
import java.util.Map;

public class UTHitBuilders {

    public static class UTCustomHitBuilder {

        private final Map<String, String> mEvent = new LinkedHashMap<String, String>();

        public UTCustomHitBuilder(String eventLabel) {
            mEvent.put("event", eventLabel);
        }

        public UTCustomHitBuilder setProperty(String key, String value) {
            mEvent.put(key, value);
            return this;
        }

        public UTCustomHitBuilder setDurationOnEvent(long duration) {
            mEvent.put("duration", String.valueOf(duration));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mEvent);
        }
    }
}
