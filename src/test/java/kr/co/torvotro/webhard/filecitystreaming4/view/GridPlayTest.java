/*
 * End-to-end Robolectric tests drive the app through the page's AppControl bridge against a
 * StandInServer that serves files from a temporary folder. The tests cover a GRID download that
 * stops, resumes by range and completes; playback through the local stream address with saved
 * resume points and SMI subtitles; coach marks; the player's on-screen controls; the floating mini
 * player; and casting. launch() runs before each test and gives it a fresh server, Wi-Fi, the main
 * screen and its bridge, and stopServer() undoes the server and time zone after each test. Helpers
 * write server files, build the page's JSON, step the main looper clock, wait for started
 * activities, read private fields by reflection and synthesize finger drags. Assertions read the
 * server's request log and the app's local DB to check what the app recorded.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem.DOWNLOAD_FILE_STATE;
import kr.co.torvotro.webhard.filecitystreaming4.model.TorvoTroLocalDB;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.vlcvideo.ExpandedControlsActivity;
import kr.co.torvotro.webhard.vlcvideo.PlayerCoachMarkActivity;
import kr.co.torvotro.webhard.vlcvideo.VlcMiniVideoActivity;
import kr.co.torvotro.webhard.vlcvideo.VlcVideoActivity;
import kr.co.torvotro.webhard.vlcvideo.video;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.github.rubensousa.previewseekbar_lib.PreviewSeekBar;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GridPlayTest {
    /**
     * Each test gets its own empty folder, which serves as the server's root and is deleted after
     * the test, so files from one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set anew in launch() for every test; stopServer() stops it only if launch() got far enough
     * to assign it.
     */
    StandInServer server;
    MainActivity main;
    /**
     * The object the main WebView exposes to its page as "AppControl"; calling its methods
     * directly does what a page script would do.
     */
    MainFragment.CustomNativeAccess appControl;

    /** The server, the app on its main screen and the page's AppControl. */
    @Before
    public void launch() throws Exception {
        // The server is rooted at the temporary folder, so serverFile paths such as
        // "data/movie.mp4" are what it serves.
        server = AppRun.startServer(tmp.getRoot());
        // The network type is set before the main screen opens.
        AppRun.network(ConnectivityManager.TYPE_WIFI);
        main = AppRun.launchToMain();
        WebView web = main.findViewById(R.id.webview);
        // The bridge is read from the WebView's shadow, so no page script has to run for the tests
        // to reach it.
        appControl = (MainFragment.CustomNativeAccess) shadowOf(web).getJavascriptInterface("AppControl");
    }

    @After
    public void stopServer() {
        // Null when launch() failed before the server started; the guard keeps that first failure
        // from being hidden by a NullPointerException here.
        if (server != null) server.stop();
        // A download test changes the default time zone, and this reset keeps that change from
        // reaching later tests in the same JVM.
        TimeZone.setDefault(null);
    }

    /** A file of the server's data folder with size bytes of a pattern. */
    byte[] serverFile(String name, int size) throws Exception {
        byte[] b = new byte[size];
        // Each byte depends on its index, so a range served from the wrong offset or a chunk
        // written twice shows up as an array mismatch, not as identical filler.
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + i / 7919);
        File f = new File(tmp.getRoot(), name);
        // Creates subfolders such as "data" on demand, so callers can pass nested names.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
        return b;
    }

    /**
     * URL values are placed into the JSON form-encoded, the way the page sends them; the app is
     * expected to decode them.
     */
    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void gridDownloadRunsStopsResumesAndCompletes() throws Exception {
        // Picks the zone offset that makes local time 15:10 now. Worked example: at 10:00 UTC the
        // minute of the day is 600, and floorMod(910 - 600, 1440) = 310 gives GMT+05:10. At 20:00
        // UTC, 910 - 1200 = -290 becomes 1150, which gives GMT+19:10. Either way the signed hour
        // checked later is 15, which a 12-hour clock would write as 03.
        int minutes = (int) Math.floorMod(15 * 60 + 10 - System.currentTimeMillis() / 60_000, 24 * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", minutes / 60, minutes % 60))); // 15:10 here
        // 31457280 + 4096 = 31,461,376 bytes, large enough that the throttled transfer is still
        // running when the stop button is pressed.
        byte[] bytes = serverFile("data/movie.mp4", 31457280 + 4096);
        // 2 << 20 is 2,097,152; the throttle slows the first transfer so the stop lands partway
        // through the file.
        server.throttle(2 << 20);
        String json = "{\"fileinfo\":[{\"bbsno\":\"77\",\"filename\":\"movie.mp4\",\"hash\":\"h1\",\"url\":\""
                + enc("http://webfile.vendor.example/data/movie.mp4") + "\",\"filesize\":\"" + bytes.length
                + "\",\"limitSpeed\":\"0\",\"type\":\"GRID\",\"fileno\":\"4501\"}]}";
        // The page's download call with one GRID entry; the file number and hash identify it again
        // when the same JSON is sent later.
        appControl.fd_file_download_limit_json(json);
        Intent open = null;
        // Polls for up to 5 s of wall time, because the download screen may start only after work
        // off the main thread; each pass idles once and then checks for a started activity. If
        // none starts, open stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 5000; open == null && System.currentTimeMillis() < end; ) {
            AppRun.idleUntil(() -> true, 0);
            open = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(FileDownloadActivity.class.getName(), open.getComponent().getClassName());
        FileDownloadActivity downloads = Robolectric.buildActivity(FileDownloadActivity.class, open).setup().get();
        ListView list = downloads.findViewById(R.id.download_list_view);
        // A one-element array lets the lambdas below store the row's item, since a lambda can't
        // assign a local variable; later lambdas read item[0] for the same DownloadItem.
        DownloadItem[] item = new DownloadItem[1];
        // Waits up to 10 s for one row whose item is DOWNLOADING with some bytes already received,
        // so stop is pressed while data is really arriving.
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 1 && (item[0] = (DownloadItem) list.getItemAtPosition(0))
                .getState() == DOWNLOAD_FILE_STATE.DOWNLOADING && item[0].getCurrentSize() > 0, 10000));
        // A row view is inflated from the adapter to reach its progress bar and action button;
        // below 100 confirms the transfer is unfinished.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((android.widget.ProgressBar) row.findViewById(R.id.file_download_progress)).getProgress() < 100);

        // stop: the grid transfer ends with part of the file on disk
        row.findViewById(R.id.btnDownloadAction).performClick();
        // The saved file's path is the item's save folder joined directly to its file name, so
        // getSavePath() is expected to end with a separator.
        File saved = new File(item[0].getSavePath() + item[0].getFilename());
        assertTrue(AppRun.idleUntil(() -> item[0].getState() == DOWNLOAD_FILE_STATE.STOPED, 5000));
        // The two 600 ms sleeps check that the file length stops growing: the state flag alone
        // does not prove the transfer thread has ended.
        Thread.sleep(600);
        long part = saved.length();
        Thread.sleep(600);
        assertEquals(part, saved.length());
        // The partial length must lie strictly between 0 and the full size, so the resume below
        // has a real offset to continue from.
        assertTrue(part > 0 && part < bytes.length);

        // resume: the rest comes by a range from where it stopped
        server.throttle(0);
        // A new row view is taken from the adapter after the stop; its action button now resumes
        // the transfer.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDownloadAction).performClick();
        // With the throttle lifted the remaining bytes arrive quickly, and the file must match the
        // pattern byte for byte, which proves the range was appended at the right offset.
        assertTrue(AppRun.idleUntil(() -> item[0].getState() == DOWNLOAD_FILE_STATE.COMPLETE, 20000));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // Index 1 is the second request for the file, the resume; index 0 was the first transfer.
        StandInServer.Request last = server.requests("/volume01/data/movie.mp4").get(1);
        assertEquals(18808, last.port);
        // The resume asks for an open-ended range starting at the exact partial length measured
        // above, for example "bytes=12345678-" when 12,345,678 bytes were on disk.
        assertEquals("bytes=" + part + "-", last.header("Range"));
        // Characters 8 and 9 of the rtime parameter hold the hour; "15" holds only if the app
        // formats it on a 24-hour clock in the default zone set above.
        assertEquals("15", StandInServer.param(last, "rtime").substring(8, 10)); // the signed time's hour, on a 24-hour clock

        // the same file again: already on disk, complete at once
        appControl.fd_file_download_limit_json(json);
        assertTrue(AppRun.idleUntil(() -> "다운로드 완료된 파일입니다. 파일보관함에서 재생가능합니다.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The request count stays at 2, so the second call never contacted the server for the
        // file.
        assertEquals(2, server.requests("/volume01/data/movie.mp4").size());

        // a file the grid server lacks ends in an error the list shows
        appControl.fd_file_download_limit_json(json.replace("movie", "gone").replace("4501", "4503"));
        // The expected state text must match exactly, including its double space.
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 2
                && "알 수 없는  오류".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.file_state)).getText().toString()), 5000));
    }

    /** An MP4 head (an 'mvhd' box of lengthMs, a 1280x720 'tkhd') and a pattern after it, as the server's file name. */
    byte[] serverVideo(String name, int size, long lengthMs) throws Exception {
        // Starts from the plain pattern file and overwrites its head so the player can read a
        // length and a frame size from it.
        byte[] b = serverFile(name, size);
        byte[] box = {0, 0, 0, 108, 'm', 'v', 'h', 'd', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, (byte) 232,
                (byte) (lengthMs >> 24), (byte) (lengthMs >> 16), (byte) (lengthMs >> 8), (byte) lengthMs};
        // The head box goes to offset 0 and the 92-byte track box to offset 108; the pattern bytes
        // after the patched head stay as serverFile wrote them.
        System.arraycopy(box, 0, b, 0, box.length);
        byte[] track = new byte[92];
        System.arraycopy(new byte[] {0, 0, 0, 92, 't', 'k', 'h', 'd'}, 0, track, 0, 8);
        System.arraycopy(new byte[] {5, 0, 0, 0, 2, (byte) 208, 0, 0}, 0, track, 84, 8);
        System.arraycopy(track, 0, b, 108, track.length);
        // The file is written again because serverFile already wrote the unpatched bytes; the
        // returned array matches what the server now serves.
        Files.write(new File(tmp.getRoot(), name).toPath(), b);
        return b;
    }

    /** What the page sends to play a GRID file of the server's data folder. */
    static String gridJson(String path, int size) throws Exception {
        // The url and img_url values are encoded as the page sends them; fileno 4502 and bbsno 88
        // are the keys the tests use for saved points and logs.
        return "{\"type\":\"GRID\",\"hash\":\"h2\",\"url\":\"" + enc("http://webfile.vendor.example/" + path)
                + "\",\"img_url\":\"" + enc("http://m.webhard.example/img/c.jpg") + "\",\"filename\":\"clip.mp4\","
                + "\"fileno\":\"4502\",\"filesize\":\"" + size + "\",\"bbsno\":\"88\",\"title\":\"Clip\",\"userid\":\"kim\"}";
    }

    /** Lets the main thread's clock run in 100 ms steps (background threads going on) until done. */
    static boolean playUntil(BooleanSupplier done, long clockMs) {
        // Runs clockMs/100 + 1 passes; each checks done for up to 20 ms while background threads
        // work, then moves the main looper 100 ms ahead. With clockMs 1000 there are 11 checks and
        // up to 1,100 ms of looper time, so callers passing () -> false just advance the clock by
        // that amount.
        for (long t = 0; t <= clockMs; t += 100) {
            if (AppRun.idleUntil(done, 20)) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // False means done never held in the given clock span; callers assert on it when the wait
        // is part of the test.
        return false;
    }

    Intent nextStarted() {
        // A holder array again lets the lambda store the intent it takes from the queue.
        Intent[] next = new Intent[1];
        // Waits up to 10 s for an activity started from the main screen; returns null if none
        // starts in that time.
        AppRun.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    @Test
    public void playStreamsGridThroughStreamServerAndResumes() throws Exception {
        // A 300,000-byte file whose head declares a length of 600,000 ms, so the player should
        // show 10:00.
        byte[] bytes = serverVideo("data/clip.mp4", 300000, 600000);
        // Turns coach marks off so the play call opens the player directly, not the slides.
        FCApplication.SetShowCoachMarkPlayer(false);
        new TorvoTroLocalDB(main).GetVideoPlayerPoint("4502", "kim", "88", "Clip", "clip.mp4");
        // Stores a saved point of 125,000 ms for a 600,000 ms video under file 4502; 125 s is
        // 02:05, which the position check below expects as "02:0".
        new TorvoTroLocalDB(main).UpdateVideoPlayerInfo("4502", "kim", 600000, 125000);

        appControl.fd_file_playstart_json(gridJson("data/clip.mp4", bytes.length));
        Intent play = nextStarted();
        assertEquals(VlcVideoActivity.ACTION_VIEW, play.getAction());
        String stream = play.getDataString();
        // A GRID file plays through a local address on the loopback interface and not through its
        // server URL; the message shows the address if the check fails.
        assertTrue(stream, stream.startsWith("http://127.0.0.1:") && stream.contains("/streaming/"));
        // The JSON handed to the player carries the same local address, encoded as the page
        // encodes URLs, so the player and the cast path use the one stream.
        assertEquals(enc(stream), new JSONObject(play.getStringExtra("json")).getString("url"));
        // Opening playback sends one log request whose body says play_open.
        assertTrue(AppRun.idleUntil(() -> server.requests("/module/player_record.php").size() == 1, 5000));
        assertTrue(server.requests("/module/player_record.php").get(0).bodyText().contains("play_open"));

        // StreamServer answers a range with the grid file's bytes
        HttpURLConnection range = (HttpURLConnection) new URL(stream).openConnection();
        // Range 1000-1999 is inclusive, 1,000 bytes, which matches copyOfRange(bytes, 1000, 2000)
        // and a 206 partial response.
        range.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, range.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(bytes, 1000, 2000), range.getInputStream().readAllBytes());

        // the player reads the stream, learns its length and resumes at the saved point
        VlcVideoActivity player = Robolectric.buildActivity(VlcVideoActivity.class, play).setup().get();
        // The vertical layout's labels show the duration and position the player reports.
        TextView duration = player.findViewById(R.id.media_duration_vertical);
        TextView position = player.findViewById(R.id.media_position_vertical);
        // Advances the clock until the length read from the stream's head appears: 600,000 ms
        // shown as 10:00.
        assertTrue(playUntil(() -> duration.getText().toString().equals("10:00"), 10000));
        // The position starts from the saved 125 s; "02:0" also allows for the few seconds played
        // while the clock ran.
        assertTrue(position.getText().toString(), position.getText().toString().startsWith("02:0"));

        // a plain (non-GRID) file keeps its URL; the legacy call plays too
        appControl.fd_file_playstart("http://webfile.vendor.example/data/clip.mp4", "http://m.webhard.example/img/c.jpg",
                "88", "4502", "kim", "Clip", "clip.mp4", "0", "", "");
        assertEquals("http://webfile.vendor.example/data/clip.mp4", nextStarted().getDataString());
    }

    @Test
    public void nextVideoWithoutSavedPointStartsAtItsBeginning() throws Exception {
        // A 300 s video that no earlier run has played.
        serverVideo("data/next.mp4", 300000, 300000);
        FCApplication.SetShowCoachMarkPlayer(false);
        new TorvoTroLocalDB(main).GetVideoPlayerPoint("4502", "kim", "88", "Clip", "clip.mp4");
        // Video 4502 has a saved point of 125 s that must not carry over to a different video.
        new TorvoTroLocalDB(main).UpdateVideoPlayerInfo("4502", "kim", 600000, 125000);
        // a video saved at 02:05 whose stream does not open, then the page plays one never played
        appControl.fd_file_playstart("http://webfile.vendor.example/data/gone.mp4", "", "88", "4502", "kim", "Clip", "clip.mp4", "0", "", "");
        VlcVideoActivity p = Robolectric.buildActivity(VlcVideoActivity.class, nextStarted()).setup().get();
        // Lets a second of main-thread time pass so the failed open is handled before the next
        // call.
        playUntil(() -> false, 1000);
        // The player's vertical side page exposes its own AppControl, and through it the next
        // video plays in the same activity.
        WebView ver = p.findViewById(R.id.player_sub_webviews_ver);
        ((VlcVideoActivity.CustomNativeAccess) shadowOf(ver).getJavascriptInterface("AppControl"))
                .fd_file_playstart("http://webfile.vendor.example/data/next.mp4", "", "88", "4503", "kim", "Next", "next.mp4", "0", "", "");
        assertTrue(AppRun.idleUntil(() -> text(p, R.id.current_file_name_view).equals("next.mp4"), 5000));
        // Read after the switch, so this is the player the new file uses.
        MediaPlayer next = field(p, "mMediaPlayer");
        assertTrue(playUntil(next::isPlaying, 5000));
        // Under 5 s means playback began near zero and did not jump to the 125 s saved for the
        // previous file.
        assertTrue(String.valueOf(next.getTime()), next.getTime() < 5000);
    }

    @Test
    public void coachMarksShowFourSlidesThenThePlayer() throws Exception {
        // With coach marks on, playing opens the slides before the player.
        FCApplication.SetShowCoachMarkPlayer(true);
        appControl.fd_file_playstart_json("{\"url\":\"" + enc("http://webfile.vendor.example/data/a.mp4") + "\",\"img_url\":\"\","
                + "\"bbsno\":\"1\",\"fileno\":\"2\",\"userid\":\"kim\",\"title\":\"A\",\"filename\":\"a.mp4\"}");
        Intent marks = nextStarted();
        assertEquals(PlayerCoachMarkActivity.class.getName(), marks.getComponent().getClassName());
        PlayerCoachMarkActivity activity = Robolectric.buildActivity(PlayerCoachMarkActivity.class, marks).setup().get();
        ViewPager pager = activity.findViewById(R.id.daimajia_slider_viewpager);
        // The slide pager holds four pages.
        assertEquals(4, pager.getAdapter().getCount());
        // Each pass checks that no activity has started yet, then taps the current slide; the
        // fourth tap must open the player.
        for (int slide = 0; slide < 4; slide++) {
            assertEquals(slide, pager.getCurrentItem());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Child 0 of the pager is the tapped slide view; a tap advances the pager, and on the
            // last slide it opens the player.
            pager.getChildAt(0).performClick();
            AppRun.idleUntil(() -> true, 0);
        }
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VlcVideoActivity.ACTION_VIEW, play.getAction());
        // The player gets the same data and json extra the slides were started with, so nothing
        // about the video is lost on the way through them.
        assertEquals(marks.getData(), play.getData());
        assertEquals(marks.getStringExtra("json"), play.getStringExtra("json"));
        assertTrue(activity.isFinishing());
        // After the slides have been seen once the flag is cleared, so later plays skip them.
        assertFalse(FCApplication.isShowCoachMarkPlayer());
    }

    /** The page plays a GRID video of 60 s with an SMI subtitle; the intent that opens the player. */
    Intent playWithSubtitle() throws Exception {
        byte[] bytes = serverVideo("data/clip.mp4", 200000, 60000);
        // Two SYNC cues: the text at 1,000 ms and a blank at 3,500 ms, which ends the first cue.
        Files.write(new File(tmp.getRoot(), "data/clip.smi").toPath(), ("<SAMI>\n<BODY>\n<SYNC Start=1000>\n<P Class=KRCC>안녕하세요\n"
                + "<SYNC Start=3500>\n<P Class=KRCC>&nbsp;\n</BODY>\n</SAMI>\n").getBytes(StandardCharsets.UTF_8));
        FCApplication.SetShowCoachMarkPlayer(false);
        String json = gridJson("data/clip.mp4", bytes.length);
        // Drops the JSON's closing brace to append the subtitle URL and file name, then closes the
        // object again.
        appControl.fd_file_playstart_json(json.substring(0, json.length() - 1) + ",\"subtitle_url\":\""
                + enc("http://webfile.vendor.example/data/clip.smi") + "\",\"subtitle_filename\":\"clip.smi\"}");
        // Returns the player intent, whose json extra now holds the app's rewritten subtitle
        // fields.
        return nextStarted();
    }

    @Test
    public void gridSubtitleIsConvertedAndAddedToThePlayer() throws Exception {
        Intent play = playWithSubtitle();
        JSONObject sent = new JSONObject(play.getStringExtra("json"));
        // The subtitle URL sent on is a fixed local address and no longer the server's SMI
        // address.
        assertEquals("http://127.0.0.1:43675/fca.vtt", sent.getString("subtitle_url"));

        // the server's SMI as VTT, which SubtitleWebServer will serve to a cast receiver
        String text = new String(Files.readAllBytes(new File(sent.getString("subtitle_filename")).toPath()), StandardCharsets.UTF_8);
        // The SMI cue from 1,000 to 3,500 ms becomes a VTT cue "00:00:01.000 --> 00:00:03.500",
        // and the Korean text survives the conversion.
        assertTrue(text, text.startsWith("WEBVTT") && text.contains("00:00:01.000 --> 00:00:03.500") && text.contains("안녕하세요"));

        VlcVideoActivity player = Robolectric.buildActivity(VlcVideoActivity.class, play).setup().get();
        // Reads the player's private field by reflection; field() below does the same in the other
        // tests.
        Field field = VlcVideoActivity.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        MediaPlayer vlc = (MediaPlayer) field.get(player);
        // The converted local file is the only subtitle slave added to the player.
        assertEquals(Arrays.asList(sent.getString("subtitle_filename")), vlc.getSubtitleSlaves());
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, so the name must be
        // declared there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked: a caller that names the wrong type gets a ClassCastException
        // where it uses the value.
        return (T) f.get(o);
    }

    /** A finger dragged over the view from (x0,y0) to (x1,y1). */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        // Every event shares the down time t, so the view sees one gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Four moves 20 ms apart, each a quarter of the way. With x0 = 10 and x1 = 10 + w/2 they
        // land at 10 + w/8, w/4, 3w/8 and w/2.
        for (int i = 1; i <= 4; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        // The finger lifts at the end point 100 ms after touching down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    String text(VlcVideoActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void playerControlsWorkInOneRun() throws Exception {
        serverVideo("data/clip.mp4", 300000, 600000);
        serverVideo("data/next.mp4", 300000, 300000);
        FCApplication.SetShowCoachMarkPlayer(false);
        // next_fileno and right_open_time 2000 make the player offer a next video button after 2
        // s.
        appControl.fd_file_playstart_json("{\"url\":\"" + enc("http://webfile.vendor.example/data/clip.mp4") + "\",\"img_url\":\"\",\"bbsno\":\"88\","
                + "\"fileno\":\"4502\",\"userid\":\"kim\",\"title\":\"Clip\",\"filename\":\"clip.mp4\",\"next_fileno\":\"4503\",\"right_open_time\":\"2000\"}");
        // The controller is kept so the test can apply a rotation to the same activity later.
        ActivityController<VlcVideoActivity> controller = Robolectric.buildActivity(VlcVideoActivity.class, nextStarted()).setup();
        VlcVideoActivity p = controller.get();
        MediaPlayer vlc = field(p, "mMediaPlayer");
        assertTrue(playUntil(vlc::isPlaying, 5000));

        // Pausing first keeps the time fixed, so the ±10 s steps below land exactly on 110,000 and
        // 100,000 ms.
        p.findViewById(R.id.media_pause_vertical).performClick();               // pause, ±10 s
        assertFalse(vlc.isPlaying());
        vlc.setTime(100000);
        p.findViewById(R.id.media_ffwd_vertical).performClick();
        playUntil(() -> false, 1000);
        assertEquals(110000, vlc.getTime());
        p.findViewById(R.id.media_rew_vertical).performClick();
        playUntil(() -> false, 1000);
        assertEquals(100000, vlc.getTime());

        PreviewSeekBar bar = p.findViewById(R.id.media_progress_vertical);      // preview seek bar
        // Calls the listener methods directly, as a drag of the bar would, so the seek happens on
        // release at 300,000 ms.
        bar.onStartTrackingTouch(bar);
        bar.setProgress(300000);
        bar.onStopTrackingTouch(bar);
        assertEquals(300000, vlc.getTime());

        View frame = p.findViewById(R.id.video_surface_frame);                  // swipe: +half the width
        // A horizontal drag of half the frame's width adds 50 s, which the overlay shows as
        // "+50초", and 300,000 ms becomes 350,000 ms.
        drag(frame, 10, 100, 10 + frame.getWidth() / 2f, 100);
        assertEquals("+50초", text(p, R.id.app_video_fastForward));
        playUntil(() -> false, 1000);
        assertEquals(350000, vlc.getTime());

        AudioManager audio = p.getSystemService(AudioManager.class);            // volume (right), brightness (left)
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // An upward drag near the right edge raises the media volume.
        drag(frame, frame.getWidth() - 10, frame.getHeight() - 10, frame.getWidth() - 10, 10);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        // The label is the volume as an integer percent of the maximum, for example 10 of 15 gives
        // 1000 / 15 = 66, shown as "66%".
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%",
                text(p, R.id.app_video_volume));
        // An upward drag near the left edge raises the window brightness.
        drag(frame, 10, frame.getHeight() - 10, 10, 10);
        float brightness = p.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness > 0.5f);
        // The label truncates the brightness to a percent, for example 0.87 becomes "87%".
        assertEquals((int) (brightness * 100) + "%", text(p, R.id.app_video_brightness));

        // The first press sets point A at 350,000 ms; rewinding 10 s and pressing again tries a B
        // before A, and that is refused with a toast.
        p.findViewById(R.id.section_repeat_play).performClick();                // A-B: A, B before A refused, B
        p.findViewById(R.id.media_rew_vertical).performClick();
        playUntil(() -> false, 1000);
        p.findViewById(R.id.section_repeat_play).performClick();
        assertEquals("구간 반복을 위해서 A 지점 보다 B 지점이 뒤에 있어야 합니다", ShadowToast.getTextOfLatestToast());
        // B is set at 355,000 ms, after A.
        vlc.setTime(355000);
        p.findViewById(R.id.section_repeat_play).performClick();
        p.findViewById(R.id.media_play_vertical).performClick();
        assertTrue(vlc.isPlaying());
        playUntil(() -> false, 1500);
        // After 1.5 s of play from B the time is back near A, under 352,000, which shows the
        // section repeats.
        assertTrue(String.valueOf(vlc.getTime()), vlc.getTime() < 352000);

        // Twelve presses end at 2.0x and seventeen at 0.5x; the assertions check only these end
        // rates.
        for (int i = 0; i < 12; i++) p.findViewById(R.id.select_play_speed_rate_plus_btn).performClick();    // speed
        assertEquals(2.0f, vlc.getRate(), 0.01f);
        assertEquals("2.0 X", text(p, R.id.current_play_speed_rate_text));
        for (int i = 0; i < 17; i++) p.findViewById(R.id.select_play_speed_rate_subtract_btn).performClick();
        assertEquals(0.5f, vlc.getRate(), 0.01f);
        // The minus step updates a different label id than the plus step checks; both show the
        // rate as "0.5 X" style text.
        assertEquals("0.5 X", text(p, R.id.select_play_speed_rate_text));

        View zoom = p.findViewById(R.id.torvotro_toogle_infinity_zoom);         // zoom: best fit, then fit screen, of 1280x720
        View decor = p.getWindow().getDecorView();
        // Best fit first: the frame is as wide as the window, and its height follows 720/1280.
        // Worked example: 1080 px wide gives 607.5, within the 1 px tolerance.
        assertEquals(decor.getWidth(), frame.getLayoutParams().width);
        assertEquals(decor.getWidth() * 720 / 1280f, frame.getLayoutParams().height, 1);
        zoom.performClick();
        // After the click the button shows the normal-zoom drawable, and the frame fills the
        // window height with its width at 1280/720 of it.
        assertEquals(R.drawable.btn_zoom_nomal, shadowOf(zoom.getBackground()).getCreatedFromResId());
        assertEquals(decor.getHeight(), frame.getLayoutParams().height);
        assertEquals(decor.getHeight() * 1280 / 720f, frame.getLayoutParams().width, 1);

        // Locked: the same half-width swipe must not seek, and back must neither leave nor seek.
        p.findViewById(R.id.player_view_lock).performClick();                    // lock: no seek, back stays
        long locked = vlc.getTime();
        drag(frame, 10, 100, 10 + frame.getWidth() / 2f, 100);
        p.onBackPressed();
        playUntil(() -> false, 1000);
        // Less than 1 s gained in 1 s of clock means the 50 s seek was ignored, and the activity
        // stays open.
        assertTrue(vlc.getTime() < locked + 1000 && !p.isFinishing());
        p.findViewById(R.id.player_view_lock).performClick();

        WebView ver = p.findViewById(R.id.player_sub_webviews_ver), hor = p.findViewById(R.id.player_sub_webviews);
        // The side page URL carries the user, board and file numbers from the play JSON.
        assertEquals("http://m.webhard.example/contents/app_vertical_2019.html?userid=kim&bbsno=88&fileno=4502",
                shadowOf(ver).getLastLoadedUrl());                                 // the side page (opened by back while locked)
        p.findViewById(R.id.layer_view_rotation_change).performClick();         // rotate, then the landscape side page
        // The rotate button asks for landscape; the qualifiers and configurationChange() apply
        // that to the same activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The stars button and then the subview toggle bring up the landscape side page.
        p.findViewById(R.id.media_stars_vertical).performClick();
        playUntil(() -> false, 1000);
        p.findViewById(R.id.torvotro_toogle_subview).performClick();
        assertEquals("http://m.webhard.example/contents/app_horizontal_2019.html?userid=kim&bbsno=88&fileno=4502",
                shadowOf(hor).getLastLoadedUrl());

        View tab = p.findViewById(R.id.next_btn_view), next = p.findViewById(R.id.next_btn_img);   // next video button:
        // With right_open_time 2000 and the time past 2 s, the tab is shown while the button
        // itself stays gone.
        assertTrue(tab.getVisibility() == View.VISIBLE && next.getVisibility() == View.GONE);        // shown past 2 s, tucked in 5 s later
        tab.performClick();
        // Tapping the tab shows the next button within 3 s of clock.
        assertTrue(playUntil(() -> next.getVisibility() == View.VISIBLE, 3000));
        next.performClick();
        // The next button asks the landscape page to play file 4503 and logs a next_click record.
        assertEquals("javascript:video_play_app('4503');", shadowOf(hor).getLastLoadedUrl());
        assertTrue(AppRun.idleUntil(() -> server.requests("/module/player_record.php").stream().anyMatch(r -> r.bodyText().contains("next_click")), 5000));

        // the page answers with the player's AppControl: the next video plays in place
        VlcVideoActivity.CustomNativeAccess playerControl = (VlcVideoActivity.CustomNativeAccess) shadowOf(ver).getJavascriptInterface("AppControl");
        playerControl.fd_file_playstart("http://webfile.vendor.example/data/next.mp4", "", "88", "4503", "kim", "Next", "next.mp4", "0", "", "");
        assertTrue(AppRun.idleUntil(() -> text(p, R.id.current_file_name_view).equals("next.mp4"), 5000));
        // Switching files saves the old file's point, which was past 300 s after the swipe and A-B
        // playback.
        assertTrue(new TorvoTroLocalDB(p).GetVideoPlayerPoint("4502", "kim", "88", "Clip", "clip.mp4") > 300000);
        MediaPlayer nextVlc = field(p, "mMediaPlayer");
        // The new file's player must run past 1 s before the test leaves.
        assertTrue(playUntil(() -> nextVlc.isPlaying() && nextVlc.getTime() > 1000, 5000));

        p.onBackPressed();                                                        // back twice leaves
        // The first back press does not leave; the second one does.
        assertFalse(p.isFinishing());
        p.onBackPressed();
        assertTrue(p.isFinishing());
        // Leaving saves the point of the file that was playing, 4503, and logs play_close with its
        // number.
        assertTrue(new TorvoTroLocalDB(p).GetVideoPlayerPoint("4503", "kim", "88", "Next", "next.mp4") > 1000);
        assertTrue(AppRun.idleUntil(() -> server.requests("/module/player_record.php").stream()
                .anyMatch(r -> r.bodyText().contains("play_close") && r.bodyText().contains("4503")), 5000));
    }

    @Test
    public void hlsTestScreenShowsSmiCuesInTime() throws Exception {
        // An empty playlist in a download subfolder of the server root; the test screen's request
        // button plays it.
        File playlist = new File(tmp.getRoot(), "download/S/test3.m3u8");
        playlist.getParentFile().mkdirs();
        Files.write(playlist.toPath(), "#EXTM3U\n".getBytes());
        // The test screen reads its SMI from this fixed device path, so the file is written there
        // and removed in finally.
        File smi = new File("/mnt/sdcard/Download/test3.smi");    // where the screen looks, as a device has it
        smi.getParentFile().mkdirs();
        // Encoded as MS949, so the Korean cues must be decoded with that charset to match.
        Files.write(smi.toPath(), ("<SAMI>\n<BODY>\n<SYNC Start=1000><P Class=KRCC>하나\n<SYNC Start=3000><P Class=KRCC>둘\n"
                + "<SYNC Start=5000><P Class=KRCC>&nbsp;\n</BODY>\n</SAMI>\n").getBytes("MS949"));
        try {
            main.switchContent(new StreamingFragment());
            AppRun.idleUntil(() -> main.findViewById(R.id.btnRequest) != null, 2000);
            main.findViewById(R.id.btnRequest).performClick();
            Intent open = nextStarted();
            ActivityController<video> controller = Robolectric.buildActivity(video.class, open).setup();
            video screen = controller.get();
            VideoView view = screen.findViewById(R.id.videoView1);
            TextView cue = screen.findViewById(R.id.subtitle);
            // At 1,500 ms the first cue is active; the subtitle text is the cue followed by its
            // hour:minute:second, here 0:0:1.
            view.seekTo(1500);
            assertTrue(AppRun.idleUntil(() -> cue.getText().toString().equals("하나- 0:0:1"), 3000));
            // At 3,200 ms the second cue, which starts at 3,000 ms, replaces it.
            view.seekTo(3200);
            assertTrue(AppRun.idleUntil(() -> cue.getText().toString().equals("둘- 0:0:3"), 3000));

            // After destroy the cue timer must stop posting: the sleeps let background work run,
            // and the idle drains pending messages before the handler is checked for what 0.
            controller.pause().stop().destroy();                     // gone: the cue timer stops
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(700);
            assertFalse(((Handler) field(screen, "myHandler")).hasMessages(0));

            // An SMI with no SYNC lines yields no cues; a fresh screen on the same intent must
            // still start and leave the subtitle empty.
            Files.write(smi.toPath(), "<SAMI>\n<BODY>\n</BODY>\n</SAMI>\n".getBytes("MS949"));   // no SYNC: no cue, plays on
            video bare = Robolectric.buildActivity(video.class, open).setup().get();
            ((VideoView) bare.findViewById(R.id.videoView1)).seekTo(1500);
            AppRun.idleUntil(() -> false, 700);
            assertEquals("", ((TextView) bare.findViewById(R.id.subtitle)).getText().toString());
        } finally {
            // File.delete removes folders only when they are empty, so the two parent deletes
            // succeed only if nothing else was written there.
            smi.delete();
            smi.getParentFile().delete();
            smi.getParentFile().getParentFile().delete();
        }
    }

    /** The player's mini-popup button: the overlay permission asked and granted if not held; the mini player. */
    VlcMiniVideoActivity popUp(VlcVideoActivity player) throws Exception {
        player.findViewById(R.id.media_minipopup_vertical).performClick();
        AppRun.idleUntil(() -> true, 0);
        // When overlay drawing is not yet allowed, the positive button of the dialog leads to the
        // settings screen; the loop skips started intents until it finds that one, then grants the
        // permission and returns the result.
        if (!Settings.canDrawOverlays(player)) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idleUntil(() -> true, 0);
            Intent ask;
            while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals((ask = shadowOf(player).getNextStartedActivityForResult().intent).getAction())) ;
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(player).receiveResult(ask, Activity.RESULT_OK, null);
        }
        // Going to the mini player closes the full player.
        assertTrue(player.isFinishing());
        // The test treats a null result from deliverStartedServices as the mini player being gone.
        return AppRun.deliverStartedServices(VlcMiniVideoActivity.class);
    }

    @Test
    public void miniPlayerFloatsGoesBackToFullAndCloses() throws Exception {
        Intent play = playWithSubtitle();
        VlcVideoActivity player = Robolectric.buildActivity(VlcVideoActivity.class, play).setup().get();
        MediaPlayer vlc = field(player, "mMediaPlayer");
        assertTrue(playUntil(vlc::isPlaying, 5000));
        // The player is moved to 20 s just before popping up, so the saved point can be checked
        // against it.
        vlc.setTime(20000);
        VlcMiniVideoActivity mini = popUp(player);
        long saved = new TorvoTroLocalDB(player).GetVideoPlayerPoint("4502", "kim", "88", "Clip", "clip.mp4");
        // Popping up saves the point within 1 s of the 20 s set above.
        assertTrue(saved >= 20000 && saved < 21000);
        wei.mark.standout.ui.Window window = mini.getWindow(0);
        assertTrue(window.isAttachedToWindow());
        MediaPlayer miniVlc = field(mini, "mMediaPlayer");
        assertTrue(playUntil(miniVlc::isPlaying, 5000));
        // The mini player resumes from the saved point, within 1 s of it.
        assertTrue(miniVlc.getTime() >= saved && miniVlc.getTime() < saved + 1000);
        // It plays the same local stream address and the same converted subtitle file as the full
        // player.
        assertEquals(play.getDataString(), field(mini, "mUrl"));
        assertEquals(new JSONObject(play.getStringExtra("json")).getString("subtitle_filename"), miniVlc.getSubtitleSlaves().get(0));

        long t = SystemClock.uptimeMillis();                     // a tap shows the overlay
        // A down and up 50 ms apart at one point count as a tap and show the overlay.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals(View.VISIBLE, window.findViewById(R.id.singTap).getVisibility());
        SeekBar alpha = window.findViewById(R.id.mini_seekbar);   // dragging the bar sets the transparency, the window stays
        assertTrue(AppRun.idleUntil(() -> alpha.getWidth() > 0, 2000));
        int[] bar = new int[2];
        alpha.getLocationInWindow(bar);
        // The drag runs along the bar's vertical middle, from 2 px inside its left end; x records
        // the window's position before the drag.
        int x = window.getLayoutParams().x, y = bar[1] + alpha.getHeight() / 2;
        drag(window, bar[0] + 2, y, bar[0] + alpha.getWidth() / 2f, y);
        // Transparency follows 1 - progress/200, so progress 50 gives alpha 0.75, and progress 100
        // would give 0.5.
        assertEquals(1 - alpha.getProgress() / 200f, window.getLayoutParams().alpha, 0.001f);
        assertTrue(alpha.getProgress() > 30 && alpha.getProgress() < 70);
        // The window's x is unchanged, so dragging on the bar set the value and did not move the
        // window.
        assertEquals(x, window.getLayoutParams().x);
        // A drag of zero length at a quarter of the width is a tap on the bar: the progress moves
        // near 25 and the controls stay visible.
        drag(window, bar[0] + alpha.getWidth() / 4f, y, bar[0] + alpha.getWidth() / 4f, y);   // a tap on the bar keeps the controls
        assertTrue(alpha.getProgress() > 15 && alpha.getProgress() < 35);
        assertEquals(View.VISIBLE, window.findViewById(R.id.singTap).getVisibility());

        window.findViewById(R.id.mini_player_full).performClick();   // full: the player again at the current point
        // The full player is started from the application context, because the mini player is not
        // an activity.
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VlcVideoActivity.ACTION_VIEW, full.getAction());
        assertEquals(play.getData(), full.getData());
        assertEquals(play.getStringExtra("json"), full.getStringExtra("json"));
        // Going back to full stops the mini player.
        assertNull(AppRun.deliverStartedServices(VlcMiniVideoActivity.class));
        player = Robolectric.buildActivity(VlcVideoActivity.class, full).setup().get();
        MediaPlayer again = field(player, "mMediaPlayer");
        // The full player resumes from the mini player's point, at 20 s or later.
        assertTrue(playUntil(() -> again.isPlaying() && again.getTime() >= 20000, 5000));

        mini = popUp(player);                                     // another video sent to it: the one playing stops
        MediaPlayer first = field(mini, "mMediaPlayer");
        assertTrue(playUntil(first::isPlaying, 5000));
        // showPlayer sends the same video to the mini player that is already running; it must
        // reuse the instance and stop the player it had.
        VlcMiniVideoActivity.showPlayer(mini, play.getStringExtra("json"), play.getDataString(), "", "88", "4502", "kim",
                "Clip", "clip.mp4", 0, 0f, "", "");
        assertEquals(mini, AppRun.deliverStartedServices(VlcMiniVideoActivity.class));
        assertFalse(first.isPlaying());
        // Closing the window stops the mini player and logs play_close.
        mini.getWindow(0).findViewById(R.id.mini_player_close).performClick();   // close: logs play_close
        assertNull(AppRun.deliverStartedServices(VlcMiniVideoActivity.class));
        assertTrue(AppRun.idleUntil(() -> server.requests("/module/player_record.php").stream().anyMatch(r -> r.bodyText().contains("play_close")), 5000));

        player = Robolectric.buildActivity(VlcVideoActivity.class, full).setup().get();   // its notification closes it
        mini = popUp(player);
        Notification note = shadowOf(mini).getLastForegroundNotification();
        assertEquals("클릭하시면 종료 됩니다.", shadowOf(note).getContentText());
        // The notification's intent is sent before the window's first layout, and the mini player
        // must still close.
        note.contentIntent.send();                                // at once, before the window's first layout
        assertNull(AppRun.deliverStartedServices(VlcMiniVideoActivity.class));
        // The remaining 600 ms of clock lets any posted work run after the close.
        playUntil(() -> false, 600);
    }

    @Test
    public void castLoadsTheStreamWithItsSubtitleOnTheReceiver() throws Exception {
        Intent play = playWithSubtitle();
        VlcVideoActivity player = Robolectric.buildActivity(VlcVideoActivity.class, play).setup().get();
        MediaPlayer vlc = field(player, "mMediaPlayer");
        assertTrue(playUntil(vlc::isPlaying, 5000));
        // Pausing at 20 s fixes the point handed to the cast session.
        vlc.pause();
        vlc.setTime(20000);
        SessionManager sessions = CastContext.getSharedInstance(player).getSessionManager();
        sessions.startSession("Living room TV");                  // a Chromecast is picked
        AppRun.idleUntil(() -> true, 0);
        // Starting the session loads the current stream on the receiver.
        RemoteMediaClient receiver = sessions.getCurrentCastSession().getRemoteMediaClient();
        MediaInfo media = receiver.getMediaInfo();
        assertEquals(play.getDataString(), media.getContentId());
        assertTrue(media.getContentType(), media.getContentType().startsWith("video/"));
        // The receiver starts a little before the local 20 s, more than 16 s and no later than 20
        // s.
        assertTrue(receiver.getPlayPosition() > 16000 && receiver.getPlayPosition() <= 20000);
        assertEquals("Clip", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("clip.mp4", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals("http://m.webhard.example/img/c.jpg", media.getMetadata().getImages().get(0).getUrl().toString());
        // Track id 1, the subtitle track, is active on the receiver.
        assertArrayEquals(new long[] {1}, receiver.getActiveTrackIds());
        // SubtitleWebServer serves the VTT at the track's address
        HttpURLConnection vtt = (HttpURLConnection) new URL(media.getMediaTracks().get(0).getContentId()).openConnection();
        assertEquals("text/vtt", vtt.getContentType());
        assertTrue(new String(vtt.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("00:00:01.000 --> 00:00:03.500"));
        Intent controls = shadowOf(player).getNextStartedActivity();
        assertEquals(ExpandedControlsActivity.class.getName(), controls.getComponent().getClassName());
        // Once cast, the local player hands over to the expanded controls and closes.
        assertTrue(player.isFinishing());

        // the expanded controls pause, seek and play on the receiver
        ExpandedControlsActivity expanded = Robolectric.buildActivity(ExpandedControlsActivity.class, controls).setup().get();
        View playPause = expanded.findViewById(R.id.expanded_controls_play);
        SeekBar seek = expanded.findViewById(R.id.expanded_controls_seekbar);
        // The seek bar's maximum is the 60,000 ms video length, shown as "01:00".
        assertEquals(60000, seek.getMax());
        assertEquals("01:00", ((TextView) expanded.findViewById(R.id.expanded_controls_duration)).getText().toString());
        playPause.performClick();
        assertFalse(receiver.isPlaying());
        seek.setProgress(45000);
        // The listener is called directly for the release, so the receiver seeks to 45 s.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        playUntil(() -> false, 1000);
        assertEquals(45000, receiver.getApproximateStreamPosition());
        playPause.performClick();
        assertTrue(receiver.isPlaying());
        TextView position = expanded.findViewById(R.id.expanded_controls_position);
        // After play resumes, the position label reaches 00:46 within 2 s of clock.
        assertTrue(playUntil(() -> position.getText().toString().equals("00:46"), 2000));

        // a session already up when a video is chosen: the runnable loads it at the saved point
        new TorvoTroLocalDB(main).UpdateVideoPlayerInfo("4502", "kim", 60000, 33000);
        appControl.fd_file_playstart_json(gridJson("data/clip.mp4", 200000));
        // The receiver loads the stream at exactly the 33,000 ms saved point, with a video content
        // type and the page's image.
        assertTrue(AppRun.idleUntil(() -> receiver.getPlayPosition() == 33000, 10000));
        assertTrue(receiver.getMediaInfo().getContentType().startsWith("video/"));
        assertEquals("http://m.webhard.example/img/c.jpg", receiver.getMediaInfo().getMetadata().getImages().get(0).getUrl().toString());
        controls = nextStarted();
        assertEquals(ExpandedControlsActivity.class.getName(), controls.getComponent().getClassName());
        // the load gave no duration: the receiver's own from the stream, and a seek there moves it
        expanded = Robolectric.buildActivity(ExpandedControlsActivity.class, controls).setup().get();
        SeekBar pageSeek = expanded.findViewById(R.id.expanded_controls_seekbar);
        // This load carried no duration, so the bar's 60,000 ms maximum must come from the
        // receiver's stream, which can take up to 5 s of clock.
        assertTrue(playUntil(() -> pageSeek.getMax() == 60000, 5000));
        pageSeek.setProgress(50000);
        shadowOf(pageSeek).getOnSeekBarChangeListener().onStopTrackingTouch(pageSeek);
        // A release at 50,000 ms moves the receiver there, allowing under 1 s of play since.
        assertTrue(receiver.getApproximateStreamPosition() >= 50000 && receiver.getApproximateStreamPosition() < 51000);
    }
}
