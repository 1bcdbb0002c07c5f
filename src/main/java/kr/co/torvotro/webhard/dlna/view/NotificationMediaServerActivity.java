/*
 * Does all its work in onCreate: it checks the intent, asks DMSServerService to stop, and finishes
 * before any layout is set.
 */
package kr.co.torvotro.webhard.dlna.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import kr.co.torvotro.webhard.dlna.dms.DMSServerService;

/**
 * Has no UI. It is opened by the close button of the media server notification, stops
 * DMSServerService, and finishes at once.
 */
public class NotificationMediaServerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("torvotro_debug", " DMSServerService.StopHttpService ");
        // Any other code, or none at all, leaves the service running; the activity still finishes.
        if (DMSServerService.ACTION_STOP.equals(getIntent().getStringExtra("code"))) {
            DMSServerService.StopHttpService(this);
        }
        finish();
    }
}
