// Stand-in for the Cast framework (play-services-cast-framework), which loads its work from Google
// Play services that these machines lack; a Chromecast is a device. Plain stand-in written from the
// callers in this project.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final String mDeviceName;
    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId, String deviceName) {
        super(sessionId);
        mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * This stub always returns the same client made with the session, never null; the real
     * CastSession returns null while its media channel is not connected.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }
}
