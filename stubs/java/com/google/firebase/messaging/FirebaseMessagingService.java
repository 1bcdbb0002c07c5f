// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging): the real one is
// fed by Google Play services. Written from this project's calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service handed each push message. The push service side of a run calls onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
