/*
 * Runs when Firebase issues a new instance token. It registers the token with the push server in a
 * GET request that carries the device id, the token and the app version name. It then stores the
 * token locally through FCApplication.
 */
package kr.co.torvotro.webhard.filecitystreaming4;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.host.RestHttpClient;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {
    public static String TAG="FCM";
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "token = "+refreshedToken);

        // Register the token with the push server
        Context context = AppFirebaseInstanceIDService.this.getApplicationContext();
        String id = FCApplication.getAndroidID(AppFirebaseInstanceIDService.this.getApplicationContext());
        // Stays "unknown" if the package lookup fails, so registration still goes ahead.
        String version = "unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String url = "https://connect.vendor.example/mmsv/app_gcm_register.php?id="+id+"&regid="+refreshedToken + "&ver=" + version;
        Log.d(TAG,"Web Call : " + url);
        try {
            // A failed request is only logged, so execution still reaches the local save below.
            String res = RestHttpClient.executeHttpGet(url);
            Log.d(TAG,"FCM Reg Result : " + res);
        } catch (Exception e) {
            Log.d(TAG,"FCM Reg Error : " + e.toString());
        }

        // Runs after the registration attempt whether or not it succeeded, so the stored token can
        // exist without a successful server call.
        FCApplication.set_fcm_tonken_key(refreshedToken, context);
    }
}
