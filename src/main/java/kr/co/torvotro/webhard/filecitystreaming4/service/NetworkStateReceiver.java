/*
 * Maps the active connection reported by ConnectivityManager onto three app-level codes that
 * callers compare against. Each call reads the state afresh, with nothing cached.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells which kind of network the device is on. Downloads run freely on TYPE_WIFI and ask first on
 * TYPE_MOBILE.
 */
public class NetworkStateReceiver {

    /**
     * These are this class's own codes, not ConnectivityManager's type constants.
     */
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * Wi-Fi and Ethernet (TV boxes) give TYPE_WIFI, cellular gives TYPE_MOBILE, and no connected
     * network, or any other kind, gives TYPE_NOT_CONNECTED.
     */
    public static int getCurrentState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return TYPE_NOT_CONNECTED;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as not connected.
        if (info == null || !info.isConnected())
            return TYPE_NOT_CONNECTED;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            default:
                return TYPE_NOT_CONNECTED;
        }
    }
}
