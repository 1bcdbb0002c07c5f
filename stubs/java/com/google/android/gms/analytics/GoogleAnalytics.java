// Stand-in for Google Analytics (com.google.android.gms.analytics): its implementation is not
// served and needs Google Play services. Plain stand-in written from this project's calls; it
// sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    /**
     * configResId names the tracker's xml configuration, which this stand-in does not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
