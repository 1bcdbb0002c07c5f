// Stand-in for Firebase Instance ID (com.google.firebase.iid): the real one needs Google Play
// services and the push servers. Written from this project's calls.
package com.google.firebase.iid;

/**
 * Holds the push token. There is none until the push service side of a run issues one with
 * setToken, as the push servers would after registration.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private volatile String mToken;

    /**
     * This works without a FirebaseApp; the real getInstance throws when the default app was never
     * initialized.
     */
    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Returns the token issued so far, or null.
     */
    public String getToken() {
        return mToken;
    }

    /**
     * Push service side: issues a token. The run then tells the app through its
     * FirebaseInstanceIdService.onTokenRefresh, as the push service would.
     */
    public void setToken(String token) {
        mToken = token;
    }
}
