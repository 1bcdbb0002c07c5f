package kr.co.torvotro.webhard.filecitystreaming4.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.net.BindException;
import java.net.URLEncoder;
import java.nio.file.Files;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem.DOWNLOAD_FILE_STATE;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GridPlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    StandInServer server;
    MainActivity main;
    MainFragment.CustomNativeAccess appControl;

    /** The server (waiting while another run holds its ports), the app on its main screen and the page's AppControl. */
    @Before
    public void launch() throws Exception {
        for (int i = 0; server == null; i++) {
            try {
                server = AppRun.startServer(tmp.getRoot());
            } catch (BindException e) {
                if (i > 120) throw e;
                Thread.sleep(1000);
            }
        }
        AppRun.onWifi();
        main = AppRun.launchToMain();
        WebView web = main.findViewById(R.id.webview);
        appControl = (MainFragment.CustomNativeAccess) shadowOf(web).getJavascriptInterface("AppControl");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** A file of the server's data folder with size bytes of a pattern. */
    byte[] serverFile(String name, int size) throws Exception {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + i / 7919);
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
        return b;
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void gridDownloadRunsStopsResumesAndCompletes() throws Exception {
        byte[] bytes = serverFile("data/movie.mp4", 31457280 + 4096);
        server.bytesPerSecond = 2 << 20;
        String json = "{\"fileinfo\":[{\"bbsno\":\"77\",\"filename\":\"movie.mp4\",\"hash\":\"h1\",\"url\":\""
                + enc("http://webfile.vendor.example/data/movie.mp4") + "\",\"filesize\":\"" + bytes.length
                + "\",\"limitSpeed\":\"0\",\"type\":\"GRID\",\"fileno\":\"4501\"}]}";
        appControl.fd_file_download_limit_json(json);
        Intent open = null;
        for (long end = System.currentTimeMillis() + 5000; open == null && System.currentTimeMillis() < end; ) {
            AppRun.idleUntil(() -> true, 0);
            open = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(FileDownloadActivity.class.getName(), open.getComponent().getClassName());
        FileDownloadActivity downloads = Robolectric.buildActivity(FileDownloadActivity.class, open).setup().get();
        ListView list = downloads.findViewById(R.id.download_list_view);
        DownloadItem[] item = new DownloadItem[1];
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 1 && (item[0] = (DownloadItem) list.getItemAtPosition(0))
                .getState() == DOWNLOAD_FILE_STATE.DOWNLOADING && item[0].getCurrentSize() > 0, 10000);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((android.widget.ProgressBar) row.findViewById(R.id.file_download_progress)).getProgress() < 100);

        // stop: the grid transfer ends with part of the file on disk
        row.findViewById(R.id.btnDownloadAction).performClick();
        File saved = new File(item[0].getSavePath() + item[0].getFilename());
        assertTrue(AppRun.idleUntil(() -> item[0].getState() == DOWNLOAD_FILE_STATE.STOPED, 5000));
        long part = saved.length();
        Thread.sleep(600);
        assertEquals(part, saved.length());
        assertTrue(part > 0 && part < bytes.length);

        // resume: the rest comes by a range from where it stopped
        server.bytesPerSecond = 0;
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDownloadAction).performClick();
        assertTrue(AppRun.idleUntil(() -> item[0].getState() == DOWNLOAD_FILE_STATE.COMPLETE, 20000));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        StandInServer.Request last = server.requests("/volume01/data/movie.mp4").get(1);
        assertEquals(18808, last.port);
        assertEquals("bytes=" + part + "-", last.header("Range"));

        // the same file again: already on disk, complete at once
        appControl.fd_file_download_limit_json(json);
        assertTrue(AppRun.idleUntil(() -> "다운로드 완료된 파일입니다. 파일보관함에서 재생가능합니다.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, server.requests("/volume01/data/movie.mp4").size());
    }
}
