// Stand-in for Alibaba's mobile analytics hit builders (see MANServiceProvider): a custom hit is
// its properties plus its label under "eventLabel".
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANHitBuilders {
    public static class MANCustomHitBuilder {
        private final Map<String, String> hit = new HashMap<>();
        private final String eventLabel;

        public MANCustomHitBuilder(String eventLabel) {
            this.eventLabel = eventLabel;
        }

        public MANCustomHitBuilder setProperties(Map<String, String> properties) {
            hit.putAll(properties);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> built = new HashMap<>(hit);
            built.put("eventLabel", eventLabel);
            return built;
        }
    }
}
