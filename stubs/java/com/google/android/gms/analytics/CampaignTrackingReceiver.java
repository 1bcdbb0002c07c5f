// Stand-in for Google Analytics' install-referrer receiver (com.google.android.gms.analytics):
// not served. Plain stand-in written from this project's calls; it records nothing.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    /**
     * Empty here; the library's receiver passes install referrer data on to Analytics.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
