/*
 * Wraps RestHttpClient GETs against a fixed streaming host and turns every failure into a null
 * result.
 */
package kr.co.torvotro.webhard.host;

import android.util.Log;

/**
 * Requests to the streaming host.
 */
public class httpApi {

    private static final String TAG = "httpApi";
    private static final String STREAM_HOST = "http://stream.example:18808";

    /**
     * GETs the path and query on the streaming host and returns the body, or null when the
     * request fails.
     */
    public static String testRequest(String pathAndQuery) {
        try {
            // Any failure, including a non-2xx status, is logged and gives null.
            return RestHttpClient.executeHttpGet(STREAM_HOST + pathAndQuery);
        } catch (Exception e) {
            Log.e(TAG, "testRequest " + e.toString());
            return null;
        }
    }
}
