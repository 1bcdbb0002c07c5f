package kr.co.torvotro.webhard.dlna.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import kr.co.torvotro.webhard.dlna.dmc.SetAVTransportURIActionCallback;
import kr.co.torvotro.webhard.dlna.dms.DMSServerService;
import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.view.MainActivity;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.MediaStoreProvider;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DlnaActvityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private MediaStoreProvider media;
    private File movie;
    private RemoteDevice tv;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer(tmp.getRoot());
        media = MediaStoreProvider.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "TorvoTro");
        dir.mkdirs();
        movie = new File(dir, "movie.mp4");
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(movie.toPath(), bytes);
        media.addVideo(movie, "video/mp4", 3723000);
        Files.write(new File(dir, "movie.smi").toPath(), "<SAMI>\n<BODY>\n<SYNC Start=1000><P Class=KRCC>안녕하세요\n<SYNC Start=3500><P Class=KRCC>&nbsp;\n</BODY>\n</SAMI>\n"
                .getBytes("MS949"));
        // What the device's decoder gives for the file's frames.
        ShadowMediaMetadataRetriever.addMetadata(movie.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(movie.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        ShadowMediaMetadataRetriever.addMetadata(movie.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3723000");
        ShadowMediaMetadataRetriever.addFrame(movie.getAbsolutePath(), 3723000L * 1000 / 2, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        File other = new File(tmp.getRoot(), "Other/clip.mp4");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), bytes);
        media.addVideo(other, "video/mp4", 1000);
    }

    @Before
    public void noScreenYet() throws Exception {
        // The app keeps these for the life of its process; each test is a fresh start.
        FCApplication.deviceItem = null;
        FCApplication.dmrDeviceItem = null;
        FCApplication.setDmcControl(null);
        for (String list : new String[] {"mDevList", "mDmrList"}) {
            Field f = DlnaActvity.class.getDeclaredField(list);
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        }
    }

    @After
    public void tearDown() throws Exception {
        if (AppRun.deliverStartedServices(DMSServerService.class) != null) {
            DMSServerService.StopHttpService(RuntimeEnvironment.getApplication());
            AppRun.deliverStartedServices(DMSServerService.class);
        }
        server.stop();
    }

    /** A TV appearing on the LAN. */
    private static RemoteDevice addTv(String name) {
        RemoteDevice tv = new RemoteDevice(new DeviceIdentity(new UDN(UUID.randomUUID())), new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(name, new ManufacturerDetails("Acme"), new ModelDetails("Acme TV")),
                new RemoteService(new UDAServiceType("AVTransport")), new RemoteService(new UDAServiceType("RenderingControl")),
                new RemoteService(new UDAServiceType("ConnectionManager")));
        FCApplication.upnpService.getRegistry().addDevice(tv);
        return tv;
    }

    /** What the TV itself says (its screen or menu would show it). */
    private static Object ask(RemoteDevice tv, String service, String action, String output) throws Exception {
        Service s = tv.findService(new UDAServiceType(service));
        ActionInvocation inv = new ActionInvocation(s.getAction(action));
        s.execute(inv);
        return inv.getOutput(output);
    }

    /** Open, with a TV on the LAN and the phone's videos listed. */
    private DlnaActvity openWithTv() throws Exception {
        DlnaActvity dlna = open();
        tv = addTv("Living Room TV");
        ListView list = dlna.findViewById(R.id.content_list);
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() > 0 && FCApplication.dmrDeviceItem != null, 5000));
        shadowOf(list).populateItems();
        return dlna;
    }

    /** Taps the video and waits until the position updates reach the screen. */
    private static void play(DlnaActvity dlna) {
        ListView list = dlna.findViewById(R.id.content_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        SeekBar bar = dlna.findViewById(R.id.media_seekBar);
        assertTrue(AppRun.idleUntil(() -> bar.getMax() == 3723, 10000));
    }

    /** The page's script calls AppControl.fd_smart_tv_view(); returns what the main screen starts. */
    private static Intent smartTvView(MainActivity main) throws Exception {
        WebView web = main.findViewById(R.id.webview);
        Object appControl = shadowOf(web).getJavascriptInterface("AppControl");
        Method m = appControl.getClass().getMethod("fd_smart_tv_view");
        m.setAccessible(true);
        m.invoke(appControl);
        Intent[] next = new Intent[1];
        AppRun.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    /** On Wi-Fi: DlnaActvity opened from the main screen, the server's HTTP service running. */
    private DlnaActvity open() throws Exception {
        AppRun.network(ConnectivityManager.TYPE_WIFI);
        Intent intent = smartTvView(AppRun.launchToMain());
        assertEquals(DlnaActvity.class.getName(), intent.getComponent().getClassName());
        DlnaActvity dlna = Robolectric.buildActivity(DlnaActvity.class, intent).setup().get();
        assertNotNull(AppRun.deliverStartedServices(DMSServerService.class));
        return dlna;
    }

    private static byte[] get(String url, String range, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        assertEquals(status, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void wifiPublishesThePhonesServerWithItsVideos() throws Exception {
        DlnaActvity dlna = open();
        ListView list = dlna.findViewById(R.id.content_list);
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() > 0, 5000));
        assertEquals("TorvoTro (" + android.os.Build.MODEL + ")", FCApplication.deviceItem.toString());
        assertTrue(FCApplication.upnpService.getRegistry().getDevices().contains(FCApplication.deviceItem.getDevice()));
        assertEquals(1, list.getAdapter().getCount());
        NotificationManager nm = (NotificationManager) dlna.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        byte[] all = Files.readAllBytes(movie.toPath());
        assertEquals(all.length, get("http://127.0.0.1:8192/video-item-1", null, 200).length);
    }

    @Test
    public void mobileDataShowsTheToast() throws Exception {
        AppRun.network(ConnectivityManager.TYPE_MOBILE);
        assertNull(smartTvView(AppRun.launchToMain()));
        assertEquals("스마트 티비와 동일한 공유기에서 와이파이를 켜주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsFillAndThePickerSetsTheTarget() throws Exception {
        DlnaActvity dlna = openWithTv();
        RemoteDevice bedroom = addTv("Bedroom TV");
        TextView target = dlna.findViewById(R.id.dmr_serlect_item);
        assertEquals("Living Room TV", target.getText().toString());

        dlna.findViewById(R.id.search_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView tvs = picker.findViewById(R.id.dmr_list_view);
        AppRun.idleUntil(() -> tvs.getAdapter().getCount() == 2, 2000);
        assertEquals(2, tvs.getAdapter().getCount());
        shadowOf(tvs).populateItems();
        assertEquals("Bedroom TV", ((TextView) tvs.getChildAt(1).findViewById(R.id.dlna_device_name)).getText().toString());
        tvs.performItemClick(tvs.getChildAt(1), 1, 1);
        assertEquals("Bedroom TV", target.getText().toString());
        assertEquals(bedroom, FCApplication.dmrDeviceItem.getDevice());
        assertTrue(!picker.isShowing());
    }

    @Test
    public void browsingThePhonesServerListsItsVideos() throws Exception {
        DlnaActvity dlna = openWithTv();
        ListView list = dlna.findViewById(R.id.content_list);
        android.view.View row = list.getChildAt(0);
        assertEquals("movie", ((TextView) row.findViewById(R.id.content_title_tv)).getText().toString());
        assertEquals("01:02:03", ((TextView) row.findViewById(R.id.content_duration_tv)).getText().toString());
        // The thumbnail, made from the video's frame, is served beside it.
        AppRun.idleUntil(() -> new File(Environment.getExternalStorageDirectory(), "TorvoTro/.dlna/thumbnail/video-item-1.jpg").exists(), 5000);
        byte[] jpeg = get("http://127.0.0.1:8192/thumbnail/video-item-1.jpg", null, 200);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void tappingAVideoPlaysItOnTheTv() throws Exception {
        DlnaActvity dlna = openWithTv();
        play(dlna);
        assertEquals("PLAYING", ask(tv, "AVTransport", "GetTransportInfo", "CurrentTransportState"));
        String uri = (String) ask(tv, "AVTransport", "GetPositionInfo", "TrackURI");
        assertEquals("http://127.0.0.1:8192/video-item-1", uri);
        byte[] all = Files.readAllBytes(movie.toPath());
        byte[] part = get(uri, "bytes=100-199", 206);
        assertEquals(100, part.length);
        assertEquals(all[100], part[0]);
        String meta = (String) ask(tv, "AVTransport", "GetPositionInfo", "TrackMetaData");
        assertTrue(meta, meta.contains(">http://127.0.0.1:8192/video-item-1</res>"));
        int at = meta.indexOf("<sec:CaptionInfoEx sec:type=\"srt\">") + 34;
        String srt = new String(get(meta.substring(at, meta.indexOf('<', at)), null, 200), "UTF-8");
        assertTrue(srt, srt.contains("안녕하세요"));

        SeekBar bar = dlna.findViewById(R.id.media_seekBar);
        assertEquals(3723, bar.getMax());
        assertEquals("1:02:03", ((TextView) dlna.findViewById(R.id.media_tv_total_time)).getText().toString());
        assertTrue(((TextView) dlna.findViewById(R.id.media_tv_time)).getText().toString().startsWith("0:00:0"));
    }

    /** Runs the app until the TV's answer starts with the expected text. */
    private void tvShows(String service, String action, String output, String expected) {
        String[] last = new String[1];
        assertTrue(last[0], AppRun.idleUntil(() -> {
            try {
                return (last[0] = String.valueOf(ask(tv, service, action, output))).startsWith(expected);
            } catch (Exception e) {
                return false;
            }
        }, 3000));
    }

    @Test
    public void controlsActOnTheTv() throws Exception {
        DlnaActvity dlna = openWithTv();
        play(dlna);
        dlna.findViewById(R.id.media_iv_pause).performClick();
        tvShows("AVTransport", "GetTransportInfo", "CurrentTransportState", "PAUSED_PLAYBACK");
        dlna.findViewById(R.id.media_iv_play).performClick();
        tvShows("AVTransport", "GetTransportInfo", "CurrentTransportState", "PLAYING");

        SeekBar bar = dlna.findViewById(R.id.media_seekBar);
        bar.setProgress(600);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        tvShows("AVTransport", "GetPositionInfo", "RelTime", "0:10:0");
        bar.setProgress(600);
        dlna.findViewById(R.id.media_iv_ffwd).performClick();
        tvShows("AVTransport", "GetPositionInfo", "RelTime", "0:10:1");
        bar.setProgress(600);
        dlna.findViewById(R.id.media_iv_rewind).performClick();
        tvShows("AVTransport", "GetPositionInfo", "RelTime", "0:09:5");

        dlna.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        tvShows("RenderingControl", "GetVolume", "CurrentVolume", "21");
        // Letting go of the key is no second step.
        dlna.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        Thread.sleep(500);
        tvShows("RenderingControl", "GetVolume", "CurrentVolume", "21");
        dlna.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        tvShows("RenderingControl", "GetVolume", "CurrentVolume", "20");
    }

    @Test
    public void aTurnedScreenShowsATvFoundAfterIt() throws Exception {
        AppRun.network(ConnectivityManager.TYPE_WIFI);
        ActivityController<DlnaActvity> dlna = Robolectric.buildActivity(DlnaActvity.class, smartTvView(AppRun.launchToMain())).setup();
        dlna.recreate();
        addTv("Living Room TV");
        TextView target = dlna.get().findViewById(R.id.dmr_serlect_item);
        assertTrue(AppRun.idleUntil(() -> "Living Room TV".equals(target.getText().toString()), 5000));
    }

    @Test
    public void aFailedUriWithoutAnAnswerStillReachesTheController() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper());
        SetAVTransportURIActionCallback set = new SetAVTransportURIActionCallback(
                new RemoteService(new UDAServiceType("AVTransport")), "http://127.0.0.1:8192/video-item-1", "", handler, 3);
        set.failure(set.getActionInvocation(), null, "Connection refused");
        assertTrue(handler.hasMessages(17));
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        DlnaActvity dlna = openWithTv();
        ListView list = dlna.findViewById(R.id.content_list);
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> true, 0);
        assertTrue(!movie.exists());
        assertEquals(0, list.getAdapter().getCount());
        media.scanRequested();
        try (Cursor c = dlna.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void notificationCloseButtonStopsTheServer() throws Exception {
        DlnaActvity dlna = open();
        NotificationManager nm = (NotificationManager) dlna.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        FrameLayout shade = new FrameLayout(dlna);
        n.contentView.apply(dlna, shade).findViewById(R.id.media_server_close_btn).performClick();
        Intent close = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(NotificationMediaServerActivity.class, close).setup();
        assertNull(AppRun.deliverStartedServices(DMSServerService.class));
        assertEquals(0, shadowOf(nm).size());
        try {
            new java.net.Socket("127.0.0.1", 8192).close();
            throw new AssertionError("port 8192 still open");
        } catch (java.net.ConnectException expected) {
        }
    }
}
