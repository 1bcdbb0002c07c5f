/*
 * Checks that the streaming screen's request button sends StandInServer's /_hls the m_uid and path
 * of a file, then opens the video player with a stream URL and a subtitle path. The playlist is
 * written under the folder the server runs on, at the path the expected StreamUrl names, before
 * the app starts.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.vlcvideo.video;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StreamingFragmentTest {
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

    @Test
    public void requestOpensTheVideoScreenWithTheServersPlaylist() throws Exception {
        File playlist = new File(tmp.getRoot(), "download/S/test3.m3u8");
        playlist.getParentFile().mkdirs();
        Files.write(playlist.toPath(), "#EXTM3U\n".getBytes());
        MainActivity main = AppRun.launchToMain();
        // Drops the activity starts made during launch, so the first start read below is the one
        // the button makes.
        shadowOf(main).clearNextStartedActivities();
        main.switchContent(new StreamingFragment());
        // The result of this wait is not checked. If the fragment's layout never attaches,
        // findViewById gives null and the click below fails with a NullPointerException.
        AppRun.idleUntil(() -> main.findViewById(R.id.btnRequest) != null, 2000);

        main.findViewById(R.id.btnRequest).performClick();
        Intent[] next = new Intent[1];
        assertTrue(AppRun.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertEquals(video.class.getName(), next[0].getComponent().getClassName());
        assertEquals("http://stream.example:18808/download/S/test3.m3u8", next[0].getStringExtra("StreamUrl"));
        assertEquals("/mnt/sdcard/Download/test3.smi", next[0].getStringExtra("SubtitlePath"));
        assertEquals("m_uid=d:/download/S/test3.avi&path=d:/download/S/test3.avi", server.requests("/_hls").get(0).query);
    }
}
