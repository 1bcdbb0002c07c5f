/*
 * Serves as the target of the progress notification's intents. It stops the integration storage
 * service and finishes in onCreate without ever setting a content view.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import kr.co.torvotro.webhard.filecitystreaming4.service.IntegrationStorageService;

public class NotificationIntegrationStorageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("torvotro_debug", " IntegrationStorageService.StopIntegrationService ");
        IntegrationStorageService.StopIntegrationService(this);
        finish();
    }
}
