// Stand-in for the Cast framework (play-services-cast-framework), which loads its work from Google
// Play services that these machines lack; a Chromecast is a device. Plain stand-in written from the
// callers in this project.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    /** The receiver that plays plain media URLs. */
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "DEFAULT_MEDIA_RECEIVER";

    private CastMediaControlIntent() {
    }
}
