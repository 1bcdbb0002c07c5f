/*
 * Drives the comic reader end to end under Robolectric against a local server that
 * AppRun.startServer roots in the temporary folder, so files written there are served back by
 * their path. Each test builds ComicRenderActivity from an intent and waits for its ViewPager2. It
 * then checks the page count, the title and the first page's image before turning pages by tap,
 * swipe and volume key. The remote test starts from the main screen's JavaScript bridge, the
 * second holds the page-list reply open across a recreate and then answers with an error, and the
 * third reads its pages out of a local zip.
 */
package kr.co.torvotro.webhard.ebook.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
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
import org.robolectric.android.controller.ActivityController;

import standin.AppRun;
import standin.StandInServer;
import tv.torvotro.webhard.filecitystreaming5.R;

@RunWith(RobolectricTestRunner.class)
public class ComicRenderActivityTest {
    /**
     * A fresh folder for each test; the server reads from its root, so pages written here become
     * files the server can return.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;

    /**
     * A new server for every test, so request lists start empty and a handler set with on() never
     * carries into the next test.
     */
    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(tmp.getRoot());
    }

    /**
     * Runs after each test even when it fails, so every startServer is paired with a stop.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /** Page images 10.png, 2.png, 1.png (written out of order) in dir, n.png 10 + n pixels wide. */
    private static File pages(File dir) throws Exception {
        dir.mkdirs();
        for (String name : new String[] {"10.png", "2.png", "1.png"}) {
            // The width is 10 plus the number before the dot, so 1.png is 11 pixels wide, 2.png is
            // 12 and 10.png is 20, all 40 high; the zip test reads this width back to tell which
            // file is shown first.
            ImageIO.write(new BufferedImage(10 + Integer.parseInt(name.substring(0, name.indexOf('.'))), 40, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
        }
        return dir;
    }

    /**
     * Polls for up to 5000 ms until the pager view exists; the assert turns a timeout into a
     * failure here rather than a null later.
     */
    private static ViewPager2 shownPager(ComicRenderActivity reader) {
        assertTrue(AppRun.idleUntil(() -> reader.findViewById(R.id.comic_reader_pager) != null, 5000));
        return reader.findViewById(R.id.comic_reader_pager);
    }

    /**
     * Runs every main-looper task due within two seconds of virtual time, so page-turn animations
     * and posted callbacks finish before getCurrentItem is read.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Every event lands at the vertical middle of v, so only x moves; down is the gesture's start
     * time and must be the same for all events of one gesture, while at is this event's own time.
     * The event is recycled because obtain takes it from a shared pool.
     */
    private static void touch(View v, int action, float x, long down, long at) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Tap on the right third of the page, then a swipe to the left, each turns one page on. */
    private static void tapAndSwipe(ViewPager2 pager) {
        // Starting from page 0 means each of the two asserts below expects exactly one page per
        // gesture.
        assertEquals(0, pager.getCurrentItem());
        // ViewPager2's only child is its internal RecyclerView, which holds the page views.
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        View page = list.findViewHolderForAdapterPosition(0).itemView;
        long t = SystemClock.uptimeMillis();
        // The tap goes to the page view itself at 90% of its width, inside the right third, with
        // up following down 50 ms later.
        touch(page, MotionEvent.ACTION_DOWN, page.getWidth() * 0.9f, t, t);
        touch(page, MotionEvent.ACTION_UP, page.getWidth() * 0.9f, t, t + 50);
        settle();
        assertEquals(1, pager.getCurrentItem());

        // The swipe goes to the pager instead and drags from 90% to 10% of its width in eight 10
        // ms steps of one tenth each (0.8, 0.7 … 0.1), 90 ms in all, a leftward drag that moves
        // forward.
        t = SystemClock.uptimeMillis();
        float w = pager.getWidth();
        touch(pager, MotionEvent.ACTION_DOWN, w * 0.9f, t, t);
        for (int i = 1; i <= 8; i++) {
            touch(pager, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), t, t + 10 * i);
        }
        touch(pager, MotionEvent.ACTION_UP, w * 0.1f, t, t + 90);
        settle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void remoteComicFromThePageShowsItsPagesAndTurnsThem() throws Exception {
        // Pages for bbs_no 77 and pid p5 sit under the path the server is later asked for,
        // /cartoon/77/p5/1.png and its siblings.
        pages(new File(tmp.getRoot(), "cartoon/77/p5"));
        MainActivity main = AppRun.launchToMain();
        // The cookie stored for this host must ride along on the page-list request; it is checked
        // below as the Cookie header.
        CookieManager.getInstance().setCookie("http://renew.comics.example/", "log_id=reader1");
        WebView web = main.findViewById(R.id.webview);
        ((MainFragment.CustomNativeAccess) shadowOf(web).getJavascriptInterface("AppControl"))
                .fd_file_ebook_play("77", "p5", "첫 만화", "comic.zip");
        // The bridge call starts the reader as a new activity, so the intent is caught from the
        // shadow and the activity is built from it by hand; the one-element array lets the lambda
        // hand the intent out.
        Intent[] next = new Intent[1];
        assertTrue(AppRun.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        ComicRenderActivity reader = Robolectric.buildActivity(ComicRenderActivity.class, next[0]).setup().get();

        ViewPager2 pager = shownPager(reader);
        // The first list request carries the bridge's ids as query parameters: 77 and p5 become
        // bbs_no=77&pid=p5.
        StandInServer.Request list = server.requests("/mmsv/cartoon_list.php").get(0);
        assertEquals("bbs_no=77&pid=p5", list.query);
        assertEquals("log_id=reader1", list.header("Cookie"));
        assertEquals("첫 만화", reader.getTitle().toString());
        // Three pages, one for each file written by pages().
        assertEquals(3, pager.getAdapter().getItemCount());
        // Page 1 is the image 1.png, fetched from the server and shown.
        assertTrue(AppRun.idleUntil(() -> !server.requests("/cartoon/77/p5/1.png").isEmpty()
                && ((ImageView) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView)
                        .getDrawable() != null, 5000));
        tapAndSwipe(pager);

        // The volume keys turn pages only once the setting is on.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Still on page 2: with the setting off, the volume-up press does not turn a page.
        assertEquals(2, pager.getCurrentItem());
        FCApplication.SetComicVolumeKeyMove(true);
        // With the setting on, volume up goes back one page, so the pager moves from 2 to 1 after
        // settle().
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        settle();
        assertEquals(1, pager.getCurrentItem());

        // A link to a comic the server does not have ends the reader.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://cartoon.webhard.example/view_full.php?bbs_no=78&pid=p9&title=none");
        // The web client opens the link as a new reader whose extras carry bbs_no 78 as
        // PARAM_BBSIDX.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("78", link.getStringExtra("PARAM_BBSIDX"));
        ComicRenderActivity missing = Robolectric.buildActivity(ComicRenderActivity.class, link).setup().get();
        // Nothing exists under cartoon/78, and the reader finishes itself; the second list request
        // still asked for bbs_no=78&pid=p9, with title left out of the query.
        assertTrue(AppRun.idleUntil(missing::isFinishing, 5000));
        assertEquals("bbs_no=78&pid=p9", server.requests("/mmsv/cartoon_list.php").get(1).query);
    }

    @Test
    public void aTurnWhileTheListLoadsStillShowsItAndAnErrorEndsTheReader() throws Exception {
        // The latch holds back the page-list reply, so the activity is recreated while its load is
        // still pending.
        CountDownLatch reply = new CountDownLatch(1);
        server.on("/mmsv/cartoon_list.php", (req, ex) -> {
            try {
                reply.await();
            } catch (InterruptedException e) {
                // The handler may throw IOException but not InterruptedException, so the interrupt
                // is wrapped.
                throw new IOException(e);
            }
            // A one-entry list, so the reader should show exactly one page.
            StandInServer.reply(ex, 200, "application/json", "[{\"url\":\"http://renew.comics.example/1.png\"}]");
        });
        // The extras a streaming reader reads, set here directly instead of coming from the main
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicRenderActivity.class)
                .putExtra("PARAM_MODE", ComicReaderFragment.Mode.MODE_STREAMING)
                .putExtra("PARAM_BBSIDX", "77").putExtra("PARAM_PID", "p5").putExtra("PARAM_TITLE", "첫 만화");
        ActivityController<ComicRenderActivity> reader = Robolectric.buildActivity(ComicRenderActivity.class, intent).setup();
        // recreate rebuilds the activity before the reply is released, so the list that arrives
        // afterwards must still reach the new instance's pager.
        reader.recreate();
        reply.countDown();
        assertEquals(1, shownPager(reader.get()).getAdapter().getItemCount());

        // Replacing the handler makes every later list request fail with a 500.
        server.on("/mmsv/cartoon_list.php", (req, ex) -> StandInServer.reply(ex, 500, "text/plain", "error"));
        ComicRenderActivity failed = Robolectric.buildActivity(ComicRenderActivity.class, intent).setup().get();
        // A 500 from the list endpoint makes the new reader finish itself within five seconds.
        assertTrue(AppRun.idleUntil(failed::isFinishing, 5000));
    }

    @Test
    public void localZipShowsItsPagesTheSameWay() throws Exception {
        // The same three images are zipped in the order 10, 2, 1, so the reader has to order them
        // itself.
        File dir = pages(tmp.newFolder("pages"));
        File zip = tmp.newFile("comic.zip");
        try (ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(zip))) {
            for (String name : new String[] {"10.png", "2.png", "1.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(java.nio.file.Files.readAllBytes(new File(dir, name).toPath()));
                out.closeEntry();
            }
        }
        // Browser mode takes the zip File itself as PARAM_HANDLER, sent as a Serializable extra;
        // no title extra is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicRenderActivity.class)
                .putExtra("PARAM_MODE", ComicReaderFragment.Mode.MODE_BROWSER)
                .putExtra("PARAM_HANDLER", zip);
        ComicRenderActivity reader = Robolectric.buildActivity(ComicRenderActivity.class, intent).setup().get();
        ViewPager2 pager = shownPager(reader);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Without a title extra, the title shown is the zip's file name.
        assertEquals("comic.zip", reader.getTitle().toString());
        // Page 1 is 1.png, 11 pixels wide.
        assertTrue(AppRun.idleUntil(() -> ((ImageView) ((RecyclerView) pager.getChildAt(0))
                .findViewHolderForAdapterPosition(0).itemView).getDrawable() != null, 5000));
        // 11 pixels means 1.png is the first page even though it was zipped last.
        assertEquals(11, ((ImageView) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView)
                .getDrawable().getIntrinsicWidth());
        // The same tap and swipe as the remote reader, now over pages read from the zip.
        tapAndSwipe(pager);
    }
}
