// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging). Written from
// this project's calls.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message: the data map the push service delivers.
 */
public class RemoteMessage {

    private final Map<String, String> mData;

    /**
     * This stub is built from a map, which it copies; the real RemoteMessage is built from a
     * Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        mData = new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return mData;
    }
}
