package kr.co.torvotro.webhard.filecitystreaming4.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem.DOWNLOAD_FILE_STATE;
import kr.co.torvotro.webhard.filecitystreaming4.model.TorvoTroLocalDB;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.vlcvideo.PlayerCoachMarkActivity;
import kr.co.torvotro.webhard.vlcvideo.VlcVideoActivity;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.videolan.libvlc.MediaPlayer;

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

    /** The server, the app on its main screen and the page's AppControl. */
    @Before
    public void launch() throws Exception {
        server = AppRun.startServer(tmp.getRoot());
        AppRun.network(ConnectivityManager.TYPE_WIFI);
        main = AppRun.launchToMain();
        WebView web = main.findViewById(R.id.webview);
        AppRun.idleUntil(() -> shadowOf(web).getJavascriptInterface("AppControl") != null, 5000);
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
        server.throttle(2 << 20);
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
                .getState() == DOWNLOAD_FILE_STATE.DOWNLOADING && item[0].getCurrentSize() > 0, 10000));
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((android.widget.ProgressBar) row.findViewById(R.id.file_download_progress)).getProgress() < 100);

        // stop: the grid transfer ends with part of the file on disk
        row.findViewById(R.id.btnDownloadAction).performClick();
        File saved = new File(item[0].getSavePath() + item[0].getFilename());
        assertTrue(AppRun.idleUntil(() -> item[0].getState() == DOWNLOAD_FILE_STATE.STOPED, 5000));
        Thread.sleep(600);
        long part = saved.length();
        Thread.sleep(600);
        assertEquals(part, saved.length());
        assertTrue(part > 0 && part < bytes.length);

        // resume: the rest comes by a range from where it stopped
        server.throttle(0);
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

    /** An MP4 head (an 'mvhd' box of lengthMs) and a pattern after it, as the server's file name. */
    byte[] serverVideo(String name, int size, long lengthMs) throws Exception {
        byte[] b = serverFile(name, size);
        byte[] box = {0, 0, 0, 108, 'm', 'v', 'h', 'd', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, (byte) 232,
                (byte) (lengthMs >> 24), (byte) (lengthMs >> 16), (byte) (lengthMs >> 8), (byte) lengthMs};
        System.arraycopy(box, 0, b, 0, box.length);
        Files.write(new File(tmp.getRoot(), name).toPath(), b);
        return b;
    }

    /** What the page sends to play a GRID file of the server's data folder. */
    static String gridJson(String path, int size) throws Exception {
        return "{\"type\":\"GRID\",\"hash\":\"h2\",\"url\":\"" + enc("http://webfile.vendor.example/" + path)
                + "\",\"img_url\":\"" + enc("http://m.webhard.example/img/c.jpg") + "\",\"filename\":\"clip.mp4\","
                + "\"fileno\":\"4502\",\"filesize\":\"" + size + "\",\"bbsno\":\"88\",\"title\":\"Clip\",\"userid\":\"kim\"}";
    }

    /** Lets the main thread's clock run in 100 ms steps (background threads going on) until done. */
    static boolean playUntil(BooleanSupplier done, long clockMs) {
        for (long t = 0; t <= clockMs; t += 100) {
            if (AppRun.idleUntil(done, 20)) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    Intent nextStarted() {
        Intent[] next = new Intent[1];
        AppRun.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    @Test
    public void playStreamsGridThroughStreamServerAndResumes() throws Exception {
        byte[] bytes = serverVideo("data/clip.mp4", 300000, 600000);
        FCApplication.SetShowCoachMarkPlayer(false);
        new TorvoTroLocalDB(main).GetVideoPlayerPoint("4502", "kim", "88", "Clip", "clip.mp4");
        new TorvoTroLocalDB(main).UpdateVideoPlayerInfo("4502", "kim", 600000, 125000);

        appControl.fd_file_playstart_json(gridJson("data/clip.mp4", bytes.length));
        Intent play = nextStarted();
        assertEquals(VlcVideoActivity.ACTION_VIEW, play.getAction());
        String stream = play.getDataString();
        assertTrue(stream, stream.startsWith("http://127.0.0.1:") && stream.contains("/streaming/"));
        assertEquals(enc(stream), new JSONObject(play.getStringExtra("json")).getString("url"));
        assertTrue(AppRun.idleUntil(() -> server.requests("/module/player_record.php").size() == 1, 5000));
        assertTrue(server.requests("/module/player_record.php").get(0).bodyText().contains("play_open"));

        // StreamServer answers a range with the grid file's bytes
        HttpURLConnection range = (HttpURLConnection) new URL(stream).openConnection();
        range.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, range.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(bytes, 1000, 2000), range.getInputStream().readAllBytes());

        // the player reads the stream, learns its length and resumes at the saved point
        VlcVideoActivity player = Robolectric.buildActivity(VlcVideoActivity.class, play).setup().get();
        TextView duration = player.findViewById(R.id.media_duration_vertical);
        TextView position = player.findViewById(R.id.media_position_vertical);
        assertTrue(playUntil(() -> duration.getText().toString().equals("10:00"), 10000));
        assertTrue(position.getText().toString(), position.getText().toString().startsWith("02:0"));

        // a plain (non-GRID) file keeps its URL; the legacy call plays too
        appControl.fd_file_playstart("http://webfile.vendor.example/data/clip.mp4", "http://m.webhard.example/img/c.jpg",
                "88", "4502", "kim", "Clip", "clip.mp4", "0", "", "");
        assertEquals("http://webfile.vendor.example/data/clip.mp4", nextStarted().getDataString());
    }

    @Test
    public void coachMarksShowFourSlidesThenThePlayer() throws Exception {
        FCApplication.SetShowCoachMarkPlayer(true);
        appControl.fd_file_playstart_json("{\"url\":\"" + enc("http://webfile.vendor.example/data/a.mp4") + "\",\"img_url\":\"\","
                + "\"bbsno\":\"1\",\"fileno\":\"2\",\"userid\":\"kim\",\"title\":\"A\",\"filename\":\"a.mp4\"}");
        Intent marks = nextStarted();
        assertEquals(PlayerCoachMarkActivity.class.getName(), marks.getComponent().getClassName());
        PlayerCoachMarkActivity activity = Robolectric.buildActivity(PlayerCoachMarkActivity.class, marks).setup().get();
        ViewPager pager = activity.findViewById(R.id.daimajia_slider_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int slide = 0; slide < 4; slide++) {
            assertEquals(slide, pager.getCurrentItem());
            assertNull(shadowOf(activity).getNextStartedActivity());
            pager.getChildAt(0).performClick();
            AppRun.idleUntil(() -> true, 0);
        }
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VlcVideoActivity.ACTION_VIEW, play.getAction());
        assertEquals(marks.getData(), play.getData());
        assertEquals(marks.getStringExtra("json"), play.getStringExtra("json"));
        assertTrue(activity.isFinishing());
        assertFalse(FCApplication.isShowCoachMarkPlayer());
    }

    @Test
    public void gridSubtitleIsConvertedAndAddedToThePlayer() throws Exception {
        byte[] bytes = serverVideo("data/clip.mp4", 200000, 60000);
        Files.write(new File(tmp.getRoot(), "data/clip.smi").toPath(), ("<SAMI>\n<BODY>\n<SYNC Start=1000>\n<P Class=KRCC>안녕하세요\n"
                + "<SYNC Start=3500>\n<P Class=KRCC>&nbsp;\n</BODY>\n</SAMI>\n").getBytes(StandardCharsets.UTF_8));
        FCApplication.SetShowCoachMarkPlayer(false);
        String json = gridJson("data/clip.mp4", bytes.length);
        appControl.fd_file_playstart_json(json.substring(0, json.length() - 1) + ",\"subtitle_url\":\""
                + enc("http://webfile.vendor.example/data/clip.smi") + "\",\"subtitle_filename\":\"clip.smi\"}");
        Intent play = nextStarted();
        JSONObject sent = new JSONObject(play.getStringExtra("json"));
        assertEquals("http://127.0.0.1:43675/fca.vtt", sent.getString("subtitle_url"));

        // the server's SMI as VTT, which SubtitleWebServer will serve to a cast receiver
        String text = new String(Files.readAllBytes(new File(sent.getString("subtitle_filename")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("WEBVTT") && text.contains("00:00:01.000 --> 00:00:03.500") && text.contains("안녕하세요"));

        VlcVideoActivity player = Robolectric.buildActivity(VlcVideoActivity.class, play).setup().get();
        Field field = VlcVideoActivity.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        MediaPlayer vlc = (MediaPlayer) field.get(player);
        assertEquals(Arrays.asList(sent.getString("subtitle_filename")), vlc.getSubtitleSlaves());
    }
}
