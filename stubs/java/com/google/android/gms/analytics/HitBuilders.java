// Stand-in for Google Analytics' hit builders (com.google.android.gms.analytics). Plain
// stand-in written from this project's calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            // The library puts the hit type under the key &t; here it is under type.
            hit.put("type", "screenview");
            return hit;
        }
    }
}
