package kr.co.torvotro.webhard.filecitystreaming4.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.io.File;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private final NotificationManager notifications = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(tmp.getRoot());
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stopServer() {
        FCApplication.set_is_lte_block(false);
        server.stop();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A file of random bytes on the server. */
    private File serverFile(String path, int size) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The page's fileinfo entry for a file on the server. */
    private String fileinfo(String bbsno, String name, File served) throws Exception {
        String url = "http://m.webhard.example/" + tmp.getRoot().toPath().relativize(served.toPath()) + "?t=1";
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(served.toPath()))));
        return "{\"bbsno\":\"" + bbsno + "\",\"filename\":\"" + name + "\",\"hash\":\"" + md5 + "\",\"url\":\""
                + URLEncoder.encode(url, "UTF-8") + "\",\"filesize\":\"" + served.length() + "\",\"limitSpeed\":\"0\"}";
    }

    /** What the page's script does: calls a method of the AppControl interface. */
    private static void page(MainActivity main, String method, String arg) throws Exception {
        Object control = shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("AppControl");
        control.getClass().getMethod(method, String.class).invoke(control, arg);
    }

    private Notification notification(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void pageDownloadRunsToTheServersBytesWithProgressNotification() throws Exception {
        File served = serverFile("files/movie.mp4", 300_000);
        server.throttle(150_000);
        MainActivity main = AppRun.launchToMain();
        MainFragment fragment = main.mMainFragment;
        assertTrue(AppRun.idleUntil(fragment::isDownloadConntedDownloadService, 5000));
        String json = "{\"fileinfo\":[" + fileinfo("77", "movie.mp4", served) + "]}";

        page(main, "fd_file_download_limit_json", json);
        assertTrue(AppRun.idleUntil(() -> notification(100) != null
                && notification(100).extras.getInt(Notification.EXTRA_PROGRESS) > 0, 5000));
        assertEquals("movie==77__.mp4", notification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(AppRun.idleUntil(() -> notification(100) == null, 10000));
        File saved = new File(fragment.GetDownloadService().getSavePath(), "movie==77__.mp4");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("bytes=0-", server.requests("/files/movie.mp4").get(0).header("Range"));
        assertEquals(FileDownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        page(main, "fd_file_download_limit_json", json);
        assertTrue(AppRun.idleUntil(() -> "다운로드 완료된 파일입니다. 파일보관함에서 재생가능합니다.".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(1, server.requests("/files/movie.mp4").size());

        network(ConnectivityManager.TYPE_MOBILE);
        FCApplication.set_is_lte_block(true);
        page(main, "fd_file_download_limit_json", json.replace("\"77\"", "\"78\""));
        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("LTE/3G 다운로드 차단이 설정되어 있습니다."), 3000));
        assertEquals(1, server.requests("/files/movie.mp4").size());
    }
}
