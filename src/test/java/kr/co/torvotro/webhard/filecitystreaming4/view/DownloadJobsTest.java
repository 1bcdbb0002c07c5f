/*
 * Exercises downloads end to end. A page script call through the AppControl bridge queues a file,
 * DownloadService fetches it from the local server into its save folder, and the notification, the
 * FileDownloadActivity list, the storage tab and FileBoxActivity each reflect the steps. Helpers
 * build server files and the fileinfo JSON the page would send, invoke bridge methods by
 * reflection, and render list rows through their adapters so clicks reach the row listeners. Every
 * test starts on wifi and afterwards resets the LTE block flag, which is application-wide state
 * that would otherwise carry into later tests.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadService;
import kr.co.torvotro.webhard.filecitystreaming4.service.IDownloadServiceStub;
import kr.co.torvotro.webhard.filecitystreaming4.service.IntegrationStorageService;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    /**
     * Looks notifications up by id; in these tests 100 is the download progress notification and
     * 888 the folder move notification.
     */
    private final NotificationManager notifications = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(tmp.getRoot());
        // Wifi by default, so the LTE block applies only where a test switches to mobile.
        AppRun.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stopServer() {
        // set_is_lte_block is application-wide, so it is reset here even when a test fails midway.
        FCApplication.set_is_lte_block(false);
        server.stop();
    }

    /** A file of random bytes on the server. */
    private File serverFile(String path, int size) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the bytes repeatable for a given size.
        new Random(size).nextBytes(bytes);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The page's fileinfo entry for a file on the server. */
    private String fileinfo(String bbsno, String name, File served) throws Exception {
        String url = "http://m.webhard.example/" + tmp.getRoot().toPath().relativize(served.toPath()) + "?t=1";
        // Lower-case hex MD5 of the file's bytes, zero-padded to 32 digits because BigInteger
        // drops leading zeros.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(served.toPath()))));
        // The url is URL-encoded inside the JSON, and filesize is the true byte count, which the
        // URL renewal request later sends back to the server.
        return "{\"bbsno\":\"" + bbsno + "\",\"filename\":\"" + name + "\",\"hash\":\"" + md5 + "\",\"url\":\""
                + URLEncoder.encode(url, "UTF-8") + "\",\"filesize\":\"" + served.length() + "\",\"limitSpeed\":\"0\"}";
    }

    /** What the page's script does: calls a method of the AppControl interface. */
    private static void page(MainActivity main, String method, String arg) throws Exception {
        Object control = shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("AppControl");
        // Looks the method up by name with a single String parameter, so a renamed bridge method,
        // or one with a different parameter type, fails here with NoSuchMethodException.
        control.getClass().getMethod(method, String.class).invoke(control, arg);
    }

    private Notification notification(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void pageDownloadRunsToTheServersBytesWithProgressNotification() throws Exception {
        File served = serverFile("files/movie.mp4", 300_000);
        // Slows the server so the 300_000-byte file takes long enough for a progress notification
        // to be seen before the download ends.
        server.throttle(150_000);
        MainActivity main = AppRun.launchToMain();
        MainFragment fragment = main.mMainFragment;
        // Bridge calls only take effect once the fragment is bound to the download service.
        assertTrue(AppRun.idleUntil(fragment::isDownloadConntedDownloadService, 5000));
        String json = "{\"fileinfo\":[" + fileinfo("77", "movie.mp4", served) + "]}";

        page(main, "fd_file_download_limit_json", json);
        assertTrue(AppRun.idleUntil(() -> notification(100) != null
                && notification(100).extras.getInt(Notification.EXTRA_PROGRESS) > 0, 5000));
        // The saved name inserts ==bbsno__ before the extension, so movie.mp4 with bbsno 77 is
        // saved as movie==77__.mp4.
        assertEquals("movie==77__.mp4", notification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Removal of the progress notification marks the end of the download.
        assertTrue(AppRun.idleUntil(() -> notification(100) == null, 10000));
        File saved = new File(fragment.GetDownloadService().getSavePath(), "movie==77__.mp4");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));
        // Even a fresh download sends Range bytes=0-, so the server sees a range request from the
        // first byte.
        assertEquals("bytes=0-", server.requests("/files/movie.mp4").get(0).header("Range"));
        // Starting a download from the page also opens FileDownloadActivity.
        assertEquals(FileDownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The same bbsno again is answered from the finished file with a toast, and no second
        // request reaches the server.
        page(main, "fd_file_download_limit_json", json);
        assertTrue(AppRun.idleUntil(() -> "다운로드 완료된 파일입니다. 파일보관함에서 재생가능합니다.".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(1, server.requests("/files/movie.mp4").size());

        // On mobile with the block on, a new bbsno (78) is refused with the block dialog before
        // any request, so the request count stays at 1.
        AppRun.network(ConnectivityManager.TYPE_MOBILE);
        FCApplication.set_is_lte_block(true);
        page(main, "fd_file_download_limit_json", json.replace("\"77\"", "\"78\""));
        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("LTE/3G 다운로드 차단이 설정되어 있습니다."), 3000));
        assertEquals(1, server.requests("/files/movie.mp4").size());
    }

    /** Row i of a list as its adapter draws it, with the listeners the row's views get. */
    private static View row(ListView list, int i) {
        // Each call inflates a new row, because the convert view is null, so rows are fetched
        // again after every change instead of being kept.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the positive button of the dialog the app shows last. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles once with an always-true condition, so the work the click posted runs before the
        // next assertion.
        AppRun.idleUntil(() -> true, 0);
    }

    /** The page starts one download and opens the download manager, as MainFragment does. */
    private ActivityController<FileDownloadActivity> downloadManager(MainActivity main, String fileinfos) throws Exception {
        assertTrue(AppRun.idleUntil(main.mMainFragment::isDownloadConntedDownloadService, 5000));
        page(main, "fd_file_download_limit_json", "{\"fileinfo\":[" + fileinfos + "]}");
        // peek leaves the started intent in place; getNextStartedActivity then takes that same
        // intent to build the manager.
        assertTrue(AppRun.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        return Robolectric.buildActivity(FileDownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Counts the service connections still bound on the application, so the tests can check that a
     * destroyed screen unbinds exactly one.
     */
    private static int boundConnections() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
    }

    @Test
    public void downloadManagerStopsResumesWithRenewedUrlDeletesAndListsStorage() throws Exception {
        File served = serverFile("files/a.mp4", 300_000);
        // gone.txt exists only long enough for fileinfo to hash it and is deleted before the page
        // asks for it, so its download meets a missing server file.
        File gone = new File(tmp.getRoot(), "files/gone.txt");
        Files.write(gone.toPath(), new byte[1000]);
        server.throttle(100_000);
        MainActivity main = AppRun.launchToMain();
        String goneInfo = fileinfo("2", "gone.txt", gone);
        gone.delete();
        FileDownloadActivity manager = downloadManager(main, fileinfo("1", "a.mp4", served) + "," + goneInfo).get();
        ListView list = manager.findViewById(R.id.download_list_view);

        // Row 0 shows a size line once its download is running.
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 2 && text(row(list, 0), R.id.file_state).startsWith(" 용량:"), 5000));
        File partial = new File(main.mMainFragment.GetDownloadService().getSavePath(), "a==1__.mp4");
        assertTrue(AppRun.idleUntil(() -> partial.length() > 0, 3000)); // the stop lands once bytes have come
        // The action button on a running row stops it, and the file keeps the bytes already
        // written.
        row(list, 0).findViewById(R.id.btnDownloadAction).performClick();
        assertTrue(AppRun.idleUntil(() -> text(row(list, 0), R.id.file_state).startsWith("중지 - 용량:"), 3000));
        long kept = partial.length();
        assertTrue(kept > 0 && kept < 300_000);
        // The missing file ends in the server file error state instead of completing.
        assertTrue(AppRun.idleUntil(() -> "서버파일 오류".equals(text(row(list, 1), R.id.file_state)), 5000));

        row(list, 1).findViewById(R.id.btn_delete).performClick();
        confirm();
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 1, 3000));

        server.throttle(0);
        ((DownloadItem) list.getItemAtPosition(0)).setUrlTime(System.currentTimeMillis() - 3 * 3600 * 1000);
        row(list, 0).findViewById(R.id.btnDownloadAction).performClick();
        assertTrue(AppRun.idleUntil(() -> "다운로드 완료".equals(text(row(list, 0), R.id.file_state)), 5000));
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(partial.toPath()));
        StandInServer.Request resumed = server.requests("/files/a.mp4").get(1);
        assertEquals("bytes=" + kept + "-", resumed.header("Range"));
        assertTrue(resumed.query.startsWith("issued="));
        // The renewal request's body ends with the file size; replaceAll keeps only the text after
        // the last '&'.
        assertEquals("filesize=300000", server.requests("/mobile/app/get_download_url.php").get(0).bodyText().replaceAll(".*&", ""));
        manager.findViewById(R.id.download_all_delete).performClick();
        confirm();
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 0, 3000));

        // Dates gone==2__.txt a day back, so a.mp4 is the row 0 entry the storage assertions below
        // expect.
        new File(partial.getParent(), "gone==2__.txt").setLastModified(System.currentTimeMillis() - 86_400_000);
        manager.findViewById(R.id.layout_storage_view_menu).performClick();
        // The storage tab fills from posted work, so the main looper is idled for a second to let
        // it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView storage = manager.findViewById(R.id.storage_list_view);
        assertTrue(AppRun.idleUntil(() -> storage.getCount() == 2, 3000));
        // The storage list shows the original name, without the ==bbsno__ part.
        assertEquals("a.mp4", text(row(storage, 0), R.id.file_name));
        row(storage, 0).findViewById(R.id.file_info).performClick();
        Intent open = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        assertEquals(partial.getPath(), open.getData().toString());
        row(storage, 0).findViewById(R.id.btnDelete).performClick();
        confirm();
        assertTrue(AppRun.idleUntil(() -> storage.getCount() == 1, 3000));
        // Deleting from storage removes the file from disk, not only its row.
        assertTrue(!partial.exists());
    }

    @Test
    public void fileBoxStartedByItsIntentListsOpensAndDeletesSavedFiles() throws Exception {
        MainActivity main = AppRun.launchToMain();
        assertTrue(AppRun.idleUntil(main.mMainFragment::isDownloadConntedDownloadService, 5000));
        // Files are written straight into the service's save folder, so the file box can only find
        // them by scanning that folder.
        File saved = new File(main.mMainFragment.GetDownloadService().getSavePath(), "clip==5__.mp4");
        Files.write(saved.toPath(), new byte[2048]);
        Files.write(new File(saved.getParent(), "note==6__.txt").toPath(), new byte[10]);

        ActivityController<FileBoxActivity> boxRun = Robolectric.buildActivity(FileBoxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileBoxActivity.class)).setup();
        FileBoxActivity box = boxRun.get();
        ListView list = box.findViewById(R.id.storage_list_view);
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 2, 3000));
        // Row order is not fixed here, so the clip's row is found by its name.
        int clip = text(row(list, 0), R.id.file_name).equals("clip==5__.mp4") ? 0 : 1;
        row(list, clip).findViewById(R.id.file_name).performClick();
        Intent open = shadowOf(box).getNextStartedActivity();
        assertEquals("video/*", open.getType());
        assertEquals(saved.getPath(), open.getData().toString());
        row(list, clip).findViewById(R.id.btnDelete).performClick();
        confirm();
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 1, 3000));
        assertTrue(!saved.exists());

        int bound = boundConnections(); // a closed screen lets go of the service
        boxRun.destroy();
        assertEquals(bound - 1, boundConnections());
    }

    @Test
    public void downloadEndsRightOnCutOrRangelessAnswersClearedStorageAFullCardAndAClosedService() throws Exception {
        File served = serverFile("files/plain.mp4", 300_000);
        byte[] bytes = Files.readAllBytes(served.toPath());
        // A one-element array, so the handler lambda can count its answers.
        int[] answers = {0};
        server.on("/files/plain.mp4", (req, ex) -> { // no length, no Range: the whole file, the first time cut at half
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes, 0, 50_000);
                out.flush();
                Thread.sleep(700);
                // The 700 ms pause between writes lets the client receive a partial body. The
                // first answer stops at byte 150_000 (50_000 plus 100_000), and later answers send
                // all 300_000.
                out.write(bytes, 50_000, (answers[0]++ == 0 ? 150_000 : 300_000) - 50_000);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        MainActivity main = AppRun.launchToMain();
        assertTrue(AppRun.idleUntil(main.mMainFragment::isDownloadConntedDownloadService, 5000));
        IDownloadServiceStub service = main.mMainFragment.GetDownloadService();
        File saved = new File(service.getSavePath(), "plain==3__.mp4");
        Files.write(saved.toPath(), Arrays.copyOf(bytes, 1000)); // left by an earlier try
        ActivityController<FileDownloadActivity> manager = downloadManager(main, fileinfo("3", "plain.mp4", served));
        ListView list = manager.get().findViewById(R.id.download_list_view);
        // The saved file must equal the whole server file. That shows the 1000 stale bytes were
        // not kept in front, and the cut first answer was followed by a full one.
        assertTrue(AppRun.idleUntil(() -> "다운로드 완료".equals(text(row(list, 0), R.id.file_state)), 10000));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

        // clearing the storage tab while a file comes leaves that file and its download
        File b = serverFile("files/b.mp4", 400_000);
        server.throttle(100_000);
        page(main, "fd_file_download_limit_json", "{\"fileinfo\":[" + fileinfo("5", "b.mp4", b) + "]}");
        // Row 1 is b.mp4, still running when the storage tab is opened.
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 2 && text(row(list, 1), R.id.file_state).startsWith(" 용량:"), 5000));
        manager.get().findViewById(R.id.layout_storage_view_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView storage = manager.get().findViewById(R.id.storage_list_view);
        // Storage holds the finished plain file and the b file being written.
        assertTrue(AppRun.idleUntil(() -> storage.getCount() == 2, 3000));
        manager.get().findViewById(R.id.storage_all_delete).performClick();
        confirm();
        assertTrue(AppRun.idleUntil(() -> "다운로드 완료".equals(text(row(list, 0), R.id.file_state)), 10000));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(service.getSavePath(), "b==5__.mp4").toPath()));
        // After the clear, the finished plain file is gone, while b still completes with the
        // server's bytes.
        assertFalse(saved.exists());

        // a card without room stops a download that would go there
        File card = tmp.newFolder("card");
        // Registers the card folder with the StatFs shadow as 1 << 20 blocks with none free or
        // available, so any space check on it fails.
        ShadowStatFs.registerStats(card, 1 << 20, 0, 0);
        // The service's save location now points at the card for the next download.
        service.setUseSDCard(card.getPath());
        page(main, "fd_file_download_limit_json", "{\"fileinfo\":[" + fileinfo("6", "b.mp4", b) + "]}");
        // bbsno 6 is a new file, so it goes to the card and ends in the storage error state.
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 2 && "저장공간 오류".equals(text(row(list, 1), R.id.file_state)), 5000));
        int bound = boundConnections(); // a closed screen lets go of the service
        manager.destroy();
        assertEquals(bound - 1, boundConnections());

        // a service the system destroys stops its download and its worker
        ServiceController<DownloadService> other = Robolectric.buildService(DownloadService.class).create();
        IDownloadServiceStub binder = IDownloadServiceStub.Stub.asInterface(other.get().onBind(null));
        // Starts a download of b.mp4 as bbsno 7 straight through the binder, without the page or
        // the list.
        binder.startDownloadSpeedLimit("NOMAL", "7", "0", "b.mp4", "", "http://m.webhard.example/files/b.mp4", "400000", "0");
        File part = new File(binder.getSavePath(), "b==7__.mp4");
        assertTrue(AppRun.idleUntil(() -> part.length() > 0, 3000));
        // Finds the worker as the thread whose stack is inside startNomalDownloadFile. It must be
        // caught while running, which is why the test first waits for bytes.
        Thread worker = Thread.getAllStackTraces().entrySet().stream().filter(t -> Arrays.stream(t.getValue())
                .anyMatch(f -> f.getMethodName().equals("startNomalDownloadFile"))).findFirst().get().getKey();
        other.destroy();
        // destroy must make the worker end within 5 seconds and leave the file short of its
        // 400_000 bytes.
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertTrue(part.length() < 400_000);
    }

    @Test
    public void oldFolderMovesIntoTheSaveFolderWithNotification888AndItsStopButton() throws Exception {
        // An old download folder on external storage, holding a subfolder and a top-level file,
        // which the app offers to move once the main screen starts.
        File old = new File(Environment.getExternalStorageDirectory(), "filebong");
        new File(old, "drama").mkdirs();
        Files.write(new File(old, "drama/ep1.mp4").toPath(), new byte[4096]);
        Files.write(new File(old, "movie.mp4").toPath(), new byte[2048]);
        MainActivity main = AppRun.launchToMain();

        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("스톤하드에서 다운로드 받으신 컨텐츠를"), 5000));
        // Accepting the offer starts IntegrationStorageService.
        confirm();
        Intent started;
        do { // the binds are listed among the starts
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(IntegrationStorageService.class.getName()));
        // Robolectric does not run started services by itself, so the service is built from the
        // recorded intent and started by hand.
        ServiceController<IntegrationStorageService> service = Robolectric.buildService(IntegrationStorageService.class, started).create().startCommand(0, 1);
        String savePath = main.mMainFragment.GetDownloadService().getSavePath();
        // The old folder disappears once every file has moved, and the subfolder layout is kept
        // under the save path.
        assertTrue(AppRun.idleUntil(() -> !old.exists(), 5000));
        assertEquals(4096, new File(savePath, "drama/ep1.mp4").length());
        assertEquals(2048, new File(savePath, "movie.mp4").length());

        // The notification's custom view, applied against the activity, shows moved files over
        // total files.
        assertEquals("2/2", text(notification(888).contentView.apply(main, null), R.id.file_count));
        service.destroy();
        // Destroying the service also removes notification 888.
        assertEquals(null, notification(888));

        // a move stopped by the notification's button while it runs leaves the rest and no notification;
        // holding the service's monitor keeps the move thread before its first file until the stop is done
        old.mkdirs();
        for (int i = 0; i < 5; i++) Files.write(new File(old, "clip" + i + ".mp4").toPath(), new byte[16]);
        service = Robolectric.buildService(IntegrationStorageService.class, started).create();
        synchronized (service.get()) {
            service.startCommand(0, 1);
            // The close button starts NotificationIntegrationStorageActivity. Building that
            // activity is what asks for the service to stop.
            notification(888).contentView.apply(main, null).findViewById(R.id.integration_storage_close_btn).performClick();
            Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(NotificationIntegrationStorageActivity.class, stop).setup();
            assertEquals(IntegrationStorageService.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
            service.destroy();
        }
        // No 888 notification may appear within a second after the stop. Files stay in the old
        // folder because the move never got to copy them.
        assertFalse(AppRun.idleUntil(() -> notification(888) != null, 1000));
        assertTrue(old.list().length > 0);
    }
}
