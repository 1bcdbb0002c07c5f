/*
 * Drives the in-app payment that the web page starts through the WebView's AppControl JavaScript
 * interface. With no paid result set on IapPlugin, the app loads a
 * javascript:one_store_pay_error(...) URL and posts nothing to StandInServer. Once a paid result
 * is set, it loads one_store_pay_ok(...) and posts the purchase to onestore_pay_ok.php. Each test
 * starts a fresh StandInServer on its own temporary folder before the app launches and stops it
 * afterwards.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.skplanet.dodo.IapPlugin;

import kr.co.torvotro.webhard.filecitystreaming4.R;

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
public class OneStorePaymentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(tmp.getRoot());
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so the next test starts, as this one does, with no paid
        // result on IapPlugin.
        IapPlugin.setPaidForTest(null);
        server.stop();
    }

    @Test
    public void unpaidRequestReportsAnErrorAndAPaidOneIsReportedToTheServer() throws Exception {
        MainActivity main = AppRun.launchToMain();
        WebView web = main.findViewById(R.id.webview);
        MainFragment.CustomNativeAccess page = (MainFragment.CustomNativeAccess) shadowOf(web).getJavascriptInterface("AppControl");

        page.fire_payment_request("OA00700001", "tid-1", "0910012345");
        // Before anything has loaded, the last URL is null. String.valueOf turns that into "null",
        // so the check stays false instead of throwing while the looper runs.
        assertTrue(AppRun.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:one_store_pay_error("), 5000));
        assertTrue(server.requests("/pay/return/onestore_pay_ok.php").isEmpty());

        IapPlugin.setPaidForTest("{\"result\":{\"code\":\"0000\",\"txid\":\"TX9\"}}");
        page.fire_payment_request("OA00700001", "tid-2", "0910012345");
        assertTrue(AppRun.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:one_store_pay_ok("), 10000));
        // Index 0 is the paid request, because the unpaid one was shown above to post nothing. The
        // expected line joins type, appid (the product id passed first), tid and the JSON exactly
        // as it was given to setPaidForTest.
        String report = server.requests("/pay/return/onestore_pay_ok.php").get(0).bodyText();
        assertEquals("first OA00700001 tid-2 {\"result\":{\"code\":\"0000\",\"txid\":\"TX9\"}}",
                StandInServer.param(report, "type") + " " + StandInServer.param(report, "appid") + " "
                        + StandInServer.param(report, "tid") + " " + StandInServer.param(report, "json"));
    }
}
