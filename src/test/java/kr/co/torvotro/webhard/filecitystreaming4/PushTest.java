/*
 * Follows a push through the app: the messaging service builds a notification whose image is
 * fetched from the local server, tapping it opens the main screen at the pushed url, and turning
 * push off in the settings stops later notifications. Alongside, it checks that a refreshed token
 * reaches both the push server and the page's bridge, and that topic calls from the page change
 * the subscriptions. All steps share one MainActivity and one NotificationManager, and the
 * settings step comes last because it leaves push off.
 */
package kr.co.torvotro.webhard.filecitystreaming4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import kr.co.torvotro.webhard.filecitystreaming4.view.MainActivity;
import kr.co.torvotro.webhard.filecitystreaming4.view.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(tmp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the push service delivers to the app's messaging service. */
    private static void push(String type, String url) {
        // Every field is a string; type "img" is checked below to give the image layout, and
        // img_url names a file the server returns from tmp.
        Map<String, String> data = new HashMap<>();
        data.put("title", "새 영화");
        data.put("message", "오늘 올라왔어요");
        data.put("subtitle_url", url);
        data.put("type", type);
        data.put("img_url", "http://m.webhard.example/push/poster.png");
        // A new service instance for each message, with onMessageReceived called directly on a
        // RemoteMessage built from the map.
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushShowsTheImageNotificationOpensItsPageAndTheTokenIsRegistered() throws Exception {
        File img = new File(tmp.getRoot(), "push/poster.png");
        img.getParentFile().mkdirs();
        // A real drawable from the app's resources is copied so the image decodes; this is the
        // file behind img_url.
        Files.copy(new File("src/main/res/drawable/torvotro_s.png").toPath(), img.toPath());
        MainActivity main = AppRun.launchToMain();
        MainFragment.CustomNativeAccess page = (MainFragment.CustomNativeAccess)
                shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("AppControl");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the push service issues a token: registered at the push server and handed to the page
        FirebaseInstanceId.getInstance().setToken("tok-42");
        Robolectric.buildService(AppFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // pushTokens maps the id the app registers under to its latest token, which the page then
        // reads back through the bridge.
        assertEquals("tok-42", server.pushTokens().get("5f3c0a9d21b7e604"));
        assertEquals("tok-42", page.get_fcm_tokenkey());
        // Subscribing to two topics and then dropping one leaves only notice.
        page.in_fcm_topic("event");
        page.in_fcm_topic("notice");
        page.un_fcm_topic("event");
        assertEquals("[notice]", FirebaseMessaging.getInstance().getSubscribedTopics().toString());

        push("img", "http://m.webhard.example/event/1");
        // The notification has id 1, and building it requests the image from the server exactly
        // once.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(1, server.requests("/push/poster.png").size());
        assertEquals(R.layout.notification_layout_push_img, n.bigContentView.getLayoutId());
        // The notification goes to the torvotro_event channel.
        assertEquals("torvotro_event", n.getChannelId());

        // tapping it opens the main screen at the pushed page
        n.contentIntent.send();
        // send() starts the activity from the application, so the intent is read from the
        // application's shadow and a second MainActivity is built from it.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebView web = Robolectric.buildActivity(MainActivity.class, tap).setup().get().findViewById(R.id.webview);
        assertTrue(AppRun.idleUntil(() -> "http://m.webhard.example/event/1".equals(shadowOf(web).getLastLoadedUrl()), 5000));

        // with push turned off in the settings, nothing shows
        nm.cancelAll();
        // The push checkbox exists only after the settings box is shown, hence the wait; one click
        // then switches push from on to off.
        page.fd_open_setting_box();
        AppRun.idleUntil(() -> main.findViewById(R.id.btn_check_push) != null, 3000);
        main.findViewById(R.id.btn_check_push).performClick();
        push("big", "http://m.webhard.example/event/2");
        // After cancelAll, a null for id 1 means this push, of type big, made no notification.
        assertNull(shadowOf(nm).getNotification(1));
    }
}
