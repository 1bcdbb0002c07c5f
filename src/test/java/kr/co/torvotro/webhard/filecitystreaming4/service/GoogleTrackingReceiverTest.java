/*
 * Checks two kinds of log the app posts to the server's module endpoints. An install-referrer
 * broadcast is parsed for its campaign, stored in FCApplication and posted once to
 * install_record.php. A play's open and close logs are posted to player_record.php and share one
 * uuid. The test polls the server's request count before it reads any body.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.Map;
import java.util.TreeMap;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleTrackingReceiverTest {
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
    public void installReferrerIsStoredAndLoggedAndThePlayerLogsReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.launchToMain();

        // the store's broadcast after install
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=summer_event"));
        // Exactly one install post; the stored campaign code is the utm_source value,
        // summer_event.
        assertTrue(AppRun.idleUntil(() -> server.requests("/module/install_record.php").size() == 1, 5000));
        assertEquals("summer_event", FCApplication.getCampaignCode());
        JSONObject install = new JSONObject(server.requests("/module/install_record.php").get(0).bodyText());
        // Five JSON fields are joined with spaces so one assert compares them all; campaign
        // carries the whole referrer string, not just its utm_source value.
        assertEquals("install 5f3c0a9d21b7e604 " + app.getPackageName() + " utm_source=summer_event google",
                install.getString("code") + " " + install.getString("android_id") + " " + install.getString("package")
                        + " " + install.getString("campaign") + " " + install.getString("platform"));

        // the player's open and close logs carry the same play's uuid
        FCApplication.SendLogPlayOpen("kim", "77", "3");
        // The same arguments as the open call, plus 60000 and 1200000; close_seek below is the
        // first of these, 60000.
        FCApplication.SendLogPlayClose("kim", "77", "3", 60000, 1200000);
        assertTrue(AppRun.idleUntil(() -> server.requests("/module/player_record.php").size() == 2, 5000));
        // The two posts may arrive in either order, so they are keyed by code in a sorted map,
        // which lists play_close before play_open.
        Map<String, JSONObject> logs = new TreeMap<>();
        for (StandInServer.Request r : server.requests("/module/player_record.php")) {
            JSONObject log = new JSONObject(r.bodyText());
            logs.put(log.getString("code"), log);
        }
        assertEquals("[play_close, play_open]", logs.keySet().toString());
        // A shared uuid ties the open and close logs to the same play.
        assertEquals(logs.get("play_open").getString("uuid"), logs.get("play_close").getString("uuid"));
        assertEquals("77 60000", logs.get("play_close").getString("bbsno") + " " + logs.get("play_close").getString("close_seek"));
    }
}
