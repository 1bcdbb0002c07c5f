// Stand-in for Google Play services' ConnectionResult (not on these machines). Written from the
// callers in this project.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
