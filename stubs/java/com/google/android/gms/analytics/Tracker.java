// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics). Plain stand-in
// written from this project's calls: hits are logged, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", "hit " + hit + " screen=" + mScreenName);
    }
}
