/*
 * Drives the app's start from IntroActivity against a local server whose files live under a
 * temporary folder. It checks the three ways a launch can end: handing off to MainActivity,
 * stopping at an update notice, or closing after permissions are refused. Each test writes the
 * version manifest and update notice the intro reads, launches the intro, answers its permission
 * request, then idles until the outcome shows. The server is started before and stopped after
 * every test, so requests recorded in one test never carry into the next.
 */
package kr.co.torvotro.webhard.filecitystreaming4.torvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records every request it answers, so tests can count calls per path and read the port each
     * one arrived on.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(tmp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Writes version.json and android_update_notice.json into the served app/torvotro/mtos folder,
     * where the intro fetches them. Only versionCode changes between tests: 240 lets the launch
     * continue and 999 brings up the update notice. The notice always holds two lines, so the
     * dialog's third text view is expected to stay hidden.
     */
    private void serverVersion(int versionCode) throws Exception {
        File dir = new File(tmp.getRoot(), "app/torvotro/mtos");
        Files.write(new File(dir, "version.json").toPath(), ("{\"android_package_name\":\"tv.torvotro.webhard.filecitystreaming5\","
                + "\"android_version_code\":\"" + versionCode + "\",\"android_version_name\":\"1.7.6\",\"android_old_package\":[]}")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "android_update_notice.json").toPath(),
                "{\"android_google_play_notice\":[\"새 기능 하나\",\"고친 문제 둘\"]}".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void launchReachesMainScreenOnTheGivenDomain() throws Exception {
        serverVersion(240);
        ActivityController<IntroActivity> intro = AppRun.launch();
        AppRun.answerPermissions(intro.get(), true);

        // The intro finishing is the sign that the hand-off happened; the next activity its shadow
        // recorded must then be MainActivity.
        assertTrue(AppRun.idleUntil(() -> intro.get().isFinishing(), 10000));
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one connect request is made per launch.
        assertEquals(1, server.requests("/mmsv/mobile_connect.php").size());
        // the domain and the update manifest come over https
        assertEquals(StandInServer.HTTPS_PORT, server.requests("/mmsv/mobile_connect.php").get(0).port);
        assertEquals(StandInServer.HTTPS_PORT, server.requests("/app/torvotro/mtos/version.json").get(0).port);

        // MainActivity is built from the very intent the intro sent, so whatever that intent
        // carries reaches it. Its WebView must then load the domain root and expose the AppControl
        // bridge that the page's script calls.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView web = main.findViewById(R.id.webview);
        assertTrue(AppRun.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        assertEquals("http://m.webhard.example/", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("AppControl"));
    }

    @Test
    public void newerVersionShowsTheUpdateNoticeAndStops() throws Exception {
        serverVersion(999);
        ActivityController<IntroActivity> intro = AppRun.launch();
        AppRun.answerPermissions(intro.get(), true);

        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_notice_text1) != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("새 기능 하나", ((TextView) dialog.findViewById(R.id.update_notice_text1)).getText().toString());
        assertEquals("고친 문제 둘", ((TextView) dialog.findViewById(R.id.update_notice_text2)).getText().toString());
        // With only two notice lines, the third text view stays GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.update_notice_text3).getVisibility());
        assertTrue(dialog.isShowing());
        // While the notice is up, no next activity may be started.
        assertNull(shadowOf(intro.get()).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionEndsTheIntro() throws Exception {
        serverVersion(240);
        ActivityController<IntroActivity> intro = AppRun.launch();
        AppRun.answerPermissions(intro.get(), false);

        // The denied message is shown first; closing it ends the screen.
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> intro.get().isFinishing(), 2000));
        assertNull(shadowOf(intro.get()).getNextStartedActivity());
        // A refusal ends the intro before any request reaches the connect endpoint.
        assertTrue(server.requests("/mmsv/mobile_connect.php").isEmpty());
    }
}
