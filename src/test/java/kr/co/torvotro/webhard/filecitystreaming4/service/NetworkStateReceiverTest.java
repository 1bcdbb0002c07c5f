/*
 * Checks how NetworkStateReceiver.getCurrentState sorts the active connection into wifi, mobile or
 * not connected. Each test passes a network type and a detailed state to stateOn. That helper
 * installs the network as the active one on the ConnectivityManager shadow and then asks the
 * receiver, so every assertion depends on the receiver reading the active network info.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    /**
     * Builds a NetworkInfo whose coarse state follows the detailed state: CONNECTED maps to
     * State.CONNECTED and anything else to DISCONNECTED, so the two never disagree. The subtype is
     * always 0 and availability always true, so only type and connection state vary between the
     * tests.
     */
    private int stateOn(int type, NetworkInfo.DetailedState detailedState) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = detailedState == NetworkInfo.DetailedState.CONNECTED;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailedState, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return NetworkStateReceiver.getCurrentState(context);
    }

    @Test
    public void wifiAndEthernetCountAsWifi() {
        assertEquals(NetworkStateReceiver.TYPE_WIFI, stateOn(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED));
        assertEquals(NetworkStateReceiver.TYPE_WIFI, stateOn(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.DetailedState.CONNECTED));
    }

    @Test
    public void cellularIsMobile() {
        assertEquals(NetworkStateReceiver.TYPE_MOBILE, stateOn(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED));
    }

    @Test
    public void disconnectedIsNeither() {
        assertEquals(NetworkStateReceiver.TYPE_NOT_CONNECTED, stateOn(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.DISCONNECTED));
    }
}
