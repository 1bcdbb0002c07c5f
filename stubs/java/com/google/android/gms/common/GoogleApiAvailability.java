// Stand-in for Google Play services' GoogleApiAvailability (not on these machines). The services
// the app asks for are the stand-ins beside this file, so they are reported available.
// Written from the callers in this project.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // This always returns SUCCESS, whatever the device has; the real check reports services
        // that are missing, disabled or out of date.
        return ConnectionResult.SUCCESS;
    }
}
