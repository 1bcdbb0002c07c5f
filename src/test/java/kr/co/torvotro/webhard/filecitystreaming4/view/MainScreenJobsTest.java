/*
 * Exercises MainActivity's main screen through its WebView, the AppControl JavaScript interface,
 * its native buttons, its dialogs and the intents it receives. Each test starts from a launched
 * app whose portal page has begun loading. Calls through page() act as the site's script would.
 * Results are read from the WebView's last loaded URL, from the shadows' started activities and
 * dialogs, and from the server's request log. Files written under the temporary folder are what
 * the server returns, and server.on replaces the handler for one path.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.control.HorizontalPager;
import kr.co.torvotro.webhard.filecitystreaming4.model.TorvoTroLocalDB;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.vlcvideo.VlcVideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AppRun;
import standin.StandInServer;

/** The main screen's jobs, each from its start in the app, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * All expected page URLs are built on this root: a relative name the app loads, such as
     * "main.php?fm=event", comes out as H plus that name.
     */
    private static final String H = "http://m.webhard.example/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private MainActivity main;
    private WebView web;

    @Before
    public void startApp() throws Exception {
        server = AppRun.startServer(tmp.getRoot());
        main = AppRun.launchToMain();
        web = main.findViewById(R.id.webview);
        // Setup only returns once a first URL has been loaded, so every test begins with the
        // portal in the WebView.
        assertTrue(AppRun.idleUntil(() -> url() != null, 5000));
    }

    @After
    public void stopServer() {
        FCApplication.set_is_lte_block(false); // the settings test turns it on; the app keeps it in a static
        server.stop();
    }

    private String url() {
        // Only the last loadUrl is visible here. The javascript: URLs the app runs count as loads
        // too, which is how the page callbacks are checked.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page's AppControl, as its script sees it. */
    private MainFragment.CustomNativeAccess page() {
        // Returns null if no interface named AppControl has been added to the WebView.
        return (MainFragment.CustomNativeAccess) shadowOf(web).getJavascriptInterface("AppControl");
    }

    private void waitFor(String expectedUrl) {
        // Waits up to 3 seconds, then asserts, so a timeout fails with both URLs in the message.
        AppRun.idleUntil(() -> expectedUrl.equals(url()), 3000);
        assertEquals(expectedUrl, url());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // A zero wait lets the click's queued work run once before the test reads the result.
        AppRun.idleUntil(() -> true, 0);
    }

    @Test
    public void webPortalLoadsWithCookiesAndAnswersThePage() throws Exception {
        assertEquals(H, url());
        String cookies = CookieManager.getInstance().getCookie(".webhard.example");
        // Each cookie the app sets for the site's domain must be present; the version here is the
        // same one check_version reports.
        for (String c : new String[] {"android_id=5f3c0a9d21b7e604", "app_os=android", "app_ver=1.7.5.240", "app_market_platfrom=google"}) {
            assertTrue(cookies, cookies.contains(c));
        }
        // loading_s shows the app's MyProgressDialog, and loading_h hides that same dialog instead
        // of creating another.
        page().loading_s();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof MyProgressDialog && loading.isShowing());
        page().loading_h();
        assertFalse(loading.isShowing());
        page().go_main_url("main.php?fm=event");
        waitFor(H + "main.php?fm=event");
        page().check_version();
        // The version answer reaches the page by running onAppVersion, so it appears as a
        // javascript: load.
        waitFor("javascript:onAppVersion('1.7.5.240')");
        page().switch_menu();
        waitFor(H + "main.php?fm=mypage&pm=main");
        page().reload();
        // reload calls WebView.reload, which the shadow counts rather than recording as a URL.
        assertTrue(AppRun.idleUntil(() -> shadowOf(web).getReloadInvocations() == 1, 3000));
        page().app_set_cookie("webhard.example", "lang", "ko");
        // Setting the cookie may finish later than the call, so the check waits.
        assertTrue(AppRun.idleUntil(() -> CookieManager.getInstance().getCookie(".webhard.example").contains("lang=ko"), 3000));
        page().fc_set_google_adt("adt-42");
        // The ad id is kept by the app and read back through the same interface.
        assertEquals("adt-42", page().fc_get_google_adt());

        // bottom bar
        click(R.id.layout_bottom_point);
        assertEquals(H + "main.php?fm=charge&pm=new_point", url());
        // Running a javascript: URL does not change the page that refresh reloads, so afterwards
        // the URL is the charge page again, not the script.
        page().check_version();                   // refresh loads the page shown again
        waitFor("javascript:onAppVersion('1.7.5.240')");
        click(R.id.layout_bottom_refresh);
        assertEquals(H + "main.php?fm=charge&pm=new_point", url());
        click(R.id.layout_bottom_home);
        assertEquals(H + "main.php", url());

        // back: a root-domain page asks the page, another page goes back in history, twice quickly leaves
        main.onBackPressed();
        // main.php on H is a root-domain page, so back runs the page's back_location instead of
        // leaving.
        assertEquals("javascript:back_location();", url());
        web.loadUrl("https://pay.other.example/");
        shadowOf(web).setCanGoBack(true);
        // On a page of another host with history, back goes back once. The second press in a row
        // also finishes the activity, as asserted next.
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(main.isFinishing());

        // a link off the site opens in the browser, not in the page's WebView with AppControl
        web.loadUrl(H + "main.php");
        // A true result means the WebView does not load the link. An activity is started with the
        // link as its data, and the last loaded URL stays main.php.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://outside.example/page"));
        assertEquals("https://outside.example/page", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(H + "main.php", url());

        // a popup opens in a new WebView over the page and closes on back
        RelativeLayout layout = main.findViewById(R.id.main_layout);
        int children = layout.getChildCount();
        // onCreateWindow fills this message's WebViewTransport with the new WebView and adds that
        // WebView after the existing children, at index children.
        Message msg = Message.obtain(new android.os.Handler(), 0, web.new WebViewTransport());
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg);
        WebView popup = (WebView) layout.getChildAt(children);
        assertSame(popup, ((WebView.WebViewTransport) msg.obj).getWebView());
        web.loadUrl("https://pay.other.example/");
        // With the popup open, back loads window.close into the popup rather than acting on the
        // main WebView.
        main.onBackPressed();
        assertEquals("javascript:window.close()", shadowOf(popup).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onCloseWindow(popup); // what the engine does on window.close()
        assertEquals(children, layout.getChildCount());

        // file upload: the chooser goes out, the picked file comes back to the page's callback
        Uri[][] picked = new Uri[1][];
        // The chooser is started for a result and carries the GET_CONTENT intent in EXTRA_INTENT;
        // this callback stores the Uris that come back.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> picked[0] = v, null);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // Returning a result for the chooser intent routes the image Uri to the callback given
        // above.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals(Uri.parse("content://media/external/images/1"), picked[0][0]);
    }

    @Test
    public void contentsPaneOpensOnScreenOneAndClosesBack() {
        HorizontalPager pager = main.findViewById(R.id.horizontal_pager);
        WebView contents = main.findViewById(R.id.webcontents_view);
        // contents_view loads into the second WebView and moves the pager to screen 1.
        // go_main_list moves it back to 0 and clears that WebView.
        page().contents_view("main.php?fm=board&pm=board_view&idx=5");
        AppRun.idleUntil(() -> pager.getCurrentScreen() == 1, 3000);
        assertEquals(H + "main.php?fm=board&pm=board_view&idx=5", shadowOf(contents).getLastLoadedUrl());
        page().go_main_list();
        assertTrue(AppRun.idleUntil(() -> pager.getCurrentScreen() == 0 && shadowOf(contents).wasClearViewCalled(), 3000));

        page().contents_view("main.php?fm=board&pm=board_view&idx=6");
        AppRun.idleUntil(() -> pager.getCurrentScreen() == 1, 3000);
        // With screen 1 showing, back returns the pager to screen 0 and does not finish the
        // activity.
        main.onBackPressed();
        assertTrue(AppRun.idleUntil(() -> pager.getCurrentScreen() == 0, 3000));
        assertFalse(main.isFinishing());
    }

    @Test
    public void leftMenuLoadsEachTargetAndCloses() {
        // buttons and pages must stay in the same order: each button loads main.php with the query
        // at its own index.
        int[] buttons = {R.id.menu_layout_zzim, R.id.menu_layout_event2, R.id.menu_layout_charge, R.id.menu_layout_downlist,
                R.id.menu_layout_point, R.id.menu_layout_mypage, R.id.menu_layout_qna};
        String[] pages = {"fm=mypage&pm=bookmark", "fm=event&pm=event_list", "fm=charge&pm=new_point", "fm=mypage&pm=buy",
                "fm=mypage&pm=point", "fm=mypage&pm=main", "fm=mypage&pm=counsel"};
        for (int i = 0; i < buttons.length; i++) {
            // The menu is reopened before every button, because each target closes it.
            click(R.id.btn_leftmenu);
            assertTrue(main.getSlidingMenu().isMenuShowing());
            click(buttons[i]);
            assertEquals(H + "main.php?" + pages[i], url());
            assertTrue(AppRun.idleUntil(() -> !main.getSlidingMenu().isMenuShowing(), 3000));
        }
        ListView list = main.findViewById(R.id.left_menu_list);
        String[] rows = {"cateCode=BD_ES&cateCode2=BD_ES_01", "cateCode=BD_MV", "cateCode=BD_DM&cateCode2=BD_DM_04", "cateCode=BD_AN", "cateCode=BD_EC"};
        for (int i = 0; i < rows.length; i++) {
            click(R.id.btn_leftmenu);
            // Rows are clicked by position, and the query at index i holds that row's category
            // codes. The 200 ms wait gives the menu time to close before the check.
            list.performItemClick(list.getChildAt(i), i, i);
            AppRun.idleUntil(() -> true, 200);
            assertEquals(H + "main.php?fm=board&pm=board_list&" + rows[i], url());
            assertFalse("row " + i + " leaves the menu open", main.getSlidingMenu().isMenuShowing());
        }
        click(R.id.menu_layout_setting);
        // Settings opens inside the main screen: its version row appears in this activity's layout
        // rather than in a new activity.
        assertTrue(AppRun.idleUntil(() -> main.findViewById(R.id.layout_version_menu) != null, 3000));
    }

    @Test
    public void searchLoadsTheSearchUrl() {
        // a text search by the button, with the section of the list page
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // loads from now on finish
        // The category set here is appended as section and sub_sec only when the page shown is a
        // board_list page.
        page().set_cur_category("BD_MV", "BD_MV_01");
        page().go_main_url("main.php?fm=board&pm=board_list");
        waitFor(H + "main.php?fm=board&pm=board_list");
        AppRun.idleUntil(() -> true, 0); // the page finishes
        click(R.id.btn_rightmenu);
        SearchDialog dialog = (SearchDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editKeyword)).setText("영화 밤");
        dialog.findViewById(R.id.btn_search).performClick();
        AppRun.idleUntil(() -> true, 0);
        // The app percent-encodes the Korean keyword in the query, and the category from
        // set_cur_category follows it.
        assertEquals(H + "main.php?fm=board&pm=board_list&keyword=%BF%B5%C8%AD+%B9%E3&section=BD_MV&sub_sec=BD_MV_01", url());

        // pre-filled from a search parameter; the keyboard's search key searches
        page().go_main_url("main.php?search=abc");
        waitFor(H + "main.php?search=abc");
        AppRun.idleUntil(() -> true, 0);
        click(R.id.btn_rightmenu);
        dialog = (SearchDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.editKeyword);
        assertEquals("abc", edit.getText().toString());
        // Masking the IME options with IME_MASK_ACTION leaves only the action id, which is what
        // the dialog's editor listener receives.
        edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);   // the keyboard's action key
        AppRun.idleUntil(() -> true, 0);
        assertEquals(H + "main.php?fm=board&pm=board_list&keyword=abc", url()); // not a list page: no section

        // a touch outside closes without a search
        click(R.id.btn_rightmenu);
        dialog = (SearchDialog) ShadowDialog.getLatestDialog();
        // A down event at (-5, -5) lies outside the dialog's window. It closes the dialog and
        // leaves the URL at the previous search.
        dialog.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, -5, -5, 0));
        AppRun.idleUntil(() -> true, 0);
        assertFalse(dialog.isShowing());
        assertEquals(H + "main.php?fm=board&pm=board_list&keyword=abc", url());

        // voice: the speech intent goes out, its result is searched
        click(R.id.btn_rightmenu);
        // btn_speech starts the speech recognizer for a result, and the word returned in
        // EXTRA_RESULTS becomes the keyword.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_speech).performClick();
        AppRun.idleUntil(() -> true, 0);
        ShadowActivity.IntentForResult speech = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        ArrayList<String> said = new ArrayList<>();
        said.add("drama");
        shadowOf(main).receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        AppRun.idleUntil(() -> true, 0);
        // The page shown is now the board_list page of the previous search, so the voice search
        // gets section and sub_sec back.
        assertEquals(H + "main.php?fm=board&pm=board_list&keyword=drama&section=BD_MV&sub_sec=BD_MV_01", url());
    }

    @Test
    public void settingsTogglesShowVersionAndOpenScreens() throws Exception {
        File card = main.getExternalFilesDir(null); // the device's storage is a removable card
        // Marking the external files directory as removable and mounted lets the external SD
        // toggle pick it as the save location.
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        ShadowEnvironment.setExternalStorageState(card, android.os.Environment.MEDIA_MOUNTED);
        // The store check returns this version.json. Its version name and package are what the
        // version row later passes to VersionActivity.
        Files.write(new File(tmp.getRoot(), "app/service/mtos/version.json").toPath(),
                "{\"android_version_name\":\"1.8.0\",\"android_package_name\":\"tv.torvotro.webhard.filecitystreaming5\"}".getBytes(StandardCharsets.UTF_8));
        page().fd_open_setting_box();
        assertTrue(AppRun.idleUntil(() -> main.findViewById(R.id.layout_version_menu) != null, 3000));
        assertTrue(AppRun.idleUntil(() -> !server.requests("/app/service/mtos/version.json").isEmpty(), 5000));
        AppRun.idleUntil(() -> ((TextView) main.findViewById(R.id.text_version_info)).getText().length() > 0, 3000);
        // The row shows the installed version with a "V " prefix, not the store's 1.8.0.
        assertEquals("V 1.7.5.240", ((TextView) main.findViewById(R.id.text_version_info)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.text_storage_size)).getText().length() > 0);

        // Each toggle is read first so the test does not depend on the starting state; each click
        // must flip exactly its own flag.
        boolean push = FCApplication.isUsePushMessage(), inner = FCApplication.isUseInnerPlayer(), next = FCApplication.isNextVideoNotice(),
                hot = FCApplication.isHotfileNotice(), lte = FCApplication.is_lte_block(), ext = FCApplication.isUseExternal_SD();
        click(R.id.btn_check_push);
        click(R.id.btn_check_player);
        click(R.id.btn_check_player_next_video);
        click(R.id.btn_check_player_open_hotfile);
        click(R.id.btn_check_lte_block);
        click(R.id.btn_check_ext_sd);
        assertEquals(!push, FCApplication.isUsePushMessage());
        assertEquals(!inner, FCApplication.isUseInnerPlayer());
        assertEquals(!next, FCApplication.isNextVideoNotice());
        assertEquals(!hot, FCApplication.isHotfileNotice());
        assertEquals(!lte, FCApplication.is_lte_block());
        assertEquals(!ext, FCApplication.isUseExternal_SD());
        // ext starting false means the click turned external storage on, so downloads go to the
        // removable card's TorvoTro folder.
        assertFalse(ext);
        assertEquals(card + "/TorvoTro/", main.GetDownloadService().getSavePath());
        // The push button's background shows the new state: the off icon if push had been on.
        assertEquals(push ? R.drawable.icon_check_off : R.drawable.icon_check_on,
                shadowOf(main.findViewById(R.id.btn_check_push).getBackground()).getCreatedFromResId());

        click(R.id.layout_version_menu);
        Intent version = shadowOf(main).getNextStartedActivity();
        assertEquals(VersionActivity.class.getName(), version.getComponent().getClassName());
        assertEquals("1.8.0", version.getStringExtra("storeVersion"));
        assertEquals("tv.torvotro.webhard.filecitystreaming5", version.getStringExtra("update_arg1"));
        click(R.id.layout_download_menu);
        // The download row starts an activity with no type, while the contents-box row starts
        // FileDownloadActivity with type FileBox.
        assertNull(shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        click(R.id.layout_download_contents_box);
        Intent box = shadowOf(main).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), box.getComponent().getClassName());
        assertEquals("FileBox", box.getStringExtra("type"));

        // leaving the screen before the store's version arrives: the late answer is dropped
        CountDownLatch answer = new CountDownLatch(1);
        // The handler holds the version request until the latch opens or 5 seconds pass, then
        // serves the file; an interrupt ends it without an answer.
        server.on("/app/service/mtos/version.json", (req, ex) -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            server.serveFile(req, ex);
        });
        click(R.id.btn_back);
        page().fd_open_setting_box();
        // This second request is the one held open while the settings screen is left.
        assertTrue(AppRun.idleUntil(() -> server.requests("/app/service/mtos/version.json").size() == 2, 5000));
        click(R.id.btn_back);
        // The settings screen is gone before the answer is released.
        assertTrue(AppRun.idleUntil(() -> main.findViewById(R.id.layout_version_menu) == null, 3000));
        answer.countDown();
        // The false condition makes this wait last the whole second, giving the late answer time
        // to arrive; the test passes only if handling it throws nothing.
        AppRun.idleUntil(() -> false, 1000);
    }

    @Test
    public void continueWatchingBannerAsksTheServerAndResumes() throws Exception {
        new File(tmp.getRoot(), "bbs/1234/7").mkdirs();
        TorvoTroLocalDB db = new TorvoTroLocalDB(main);
        // The record ties file 7 and bbs 1234 to the user. The update stores 600000 and 125000 ms,
        // and 125000 ms is 2 min 5 s, shown as 02:05.
        db.insertVideoPlayerInfo("7", "kim", "1234", "밤의 영화", "night.mp4");
        db.UpdateVideoPlayerInfo("7", "kim", 600000, 125000);
        // The USER_ID cookie is where the app finds the user id it posts for the banner.
        CookieManager.getInstance().setCookie(H, "USER_ID=kim"); // as the site's login page sets it
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // loads from now on finish
        page().go_main_url("main.php");
        View banner = main.findViewById(R.id.replay_memorys);
        assertTrue(AppRun.idleUntil(() -> banner.getVisibility() == View.VISIBLE, 5000));
        // The banner's query is a POST with the user id as the form field userid.
        StandInServer.Request asked = server.requests("/module/app_play_list.php").get(0);
        assertEquals("POST", asked.method);
        assertEquals("kim", StandInServer.param(asked.bodyText(), "userid"));
        assertEquals("02:05 부터 이어보기", ((TextView) main.findViewById(R.id.replay_memorys_text_time)).getText().toString());
        click(R.id.replay_memorys_go_btn);
        // Resuming runs the page's down_load with 'replay', the bbs number and the file number,
        // and hides the banner.
        assertEquals("javascript:down_load('replay', '1234', '7');", url());
        assertEquals(View.GONE, banner.getVisibility());

        // close forgets the video: a later page asks no more
        banner.setVisibility(View.VISIBLE);
        // Close hides the banner and deletes the user's stored video info, so GetLastVideoInfo
        // returns an empty result.
        click(R.id.replay_memorys_close_btn);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(db.GetLastVideoInfo("kim").isEmpty());
    }

    @Test
    public void deepLinksAndShortcutsReachTheirTargets() throws Exception {
        // The URL fields are encoded inside the JSON, and the whole JSON is encoded again into the
        // link; the player intent gets vurl back decoded as its data.
        String json = "{\"murl\":\"" + Uri.encode(H + "main.php?fm=board") + "\",\"vurl\":\"" + Uri.encode("http://stream.example/v.mp4")
                + "\",\"fileno\":\"7\",\"userid\":\"kim\",\"filename\":\"night.mp4\",\"play_point\":\"0\",\"iurl\":\""
                + Uri.encode("http://m.webhard.example/i.jpg") + "\",\"bbsno\":\"1234\",\"title\":\"밤\",\"seekbar_thumbnail\":\"\"}"; // no next item
        Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("torvotro://play?json=" + Uri.encode(json)));
        // The manifest routes a torvotro play link to MainActivity.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        // The link is tried on a cold start and then on the running activity through onNewIntent,
        // and both must start the player the same way.
        for (boolean running : new boolean[] {false, true}) {
            MainActivity linked = running ? main : Robolectric.buildActivity(MainActivity.class, play).setup().get();
            if (running) main.onNewIntent(play);
            Intent player = shadowOf(linked).getNextStartedActivity();
            assertEquals(VlcVideoActivity.ACTION_VIEW, player.getAction());
            assertEquals("http://stream.example/v.mp4", player.getDataString());
            JSONObject sent = new JSONObject(player.getStringExtra("json"));
            // iurl arrives as img_url, and next_idx is empty because the JSON names no next item.
            for (String key : new String[] {"fileno", "userid", "img_url", "title", "bbsno", "filename", "seekbar_thumbnail"}) {
                assertTrue(key, sent.has(key));
            }
            assertEquals("http://m.webhard.example/i.jpg", sent.getString("img_url"));
            assertEquals("", player.getStringExtra("next_idx"));
        }
        // When the JSON has no seekbar_thumbnail, the player still gets that extra, as an empty
        // string.
        MainActivity bare = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("torvotro://play?json=" + Uri.encode(json.replace(",\"seekbar_thumbnail\":\"\"", ""))))).setup().get();
        assertEquals("", shadowOf(bare).getNextStartedActivity().getStringExtra("seekbar_thumbnail"));
        // The running main activity loaded the play link's murl.
        assertEquals(H + "main.php?fm=board", url());

        // down, from a cold start: the page is murl and fileinfo's file arrives with the server's bytes
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // Any known bytes would do here; their length is the filesize sent in fileinfo.
        Files.write(new File(tmp.getRoot(), "d.mp4").toPath(), bytes);
        String file = "{\"bbsno\":\"5\",\"filename\":\"d.mp4\",\"hash\":\"\",\"url\":\"" + Uri.encode(H + "d.mp4") + "\",\"filesize\":\"" + bytes.length + "\",\"limitSpeed\":\"0\"}";
        MainActivity downed = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("torvotro://down?json="
                + Uri.encode("{\"murl\":\"" + Uri.encode(H + "dl.php") + "\",\"fileinfo\":[" + file + "]}")))).setup().get();
        // The saved name places bbsno 5 between the base name and the extension.
        File saved = new File(downed.GetDownloadService().getSavePath(), "d==5__.mp4");
        assertTrue(AppRun.idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("다운로드 하시겠습니까?"), 5000));
        // The download waits for confirmation first, and the test taps the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // on mobile data the user confirms
        // Waits up to 10 seconds until the full length is on disk, then compares every byte.
        assertTrue(AppRun.idleUntil(() -> saved.length() == bytes.length, 10000));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        assertEquals(H + "dl.php", shadowOf((WebView) downed.findViewById(R.id.webview)).getLastLoadedUrl());

        // A go link loads its url into the running WebView at once.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("torvotro://go?url=" + Uri.encode(H + "event/"))));
        assertEquals(H + "event/", url());
        MainActivity viaRunUrl = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("torvotro://open?runurl=" + Uri.encode(H + "a.php")))).setup().get();
        WebView other = viaRunUrl.findViewById(R.id.webview);
        // An open link with runurl on a cold start loads after setup, so the test waits for it.
        assertTrue(AppRun.idleUntil(() -> (H + "a.php").equals(shadowOf(other).getLastLoadedUrl()), 3000));

        // shortcuts forward their intent
        Intent shortcut = new Intent().putExtra("runurl", H + "b.php");
        // ShortCutMainActivity starts MainActivity with the shortcut's intent. Handing that intent
        // to the running main loads its runurl.
        Activity s = Robolectric.buildActivity(ShortCutMainActivity.class, shortcut).setup().get();
        Intent forwarded = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        main.onNewIntent(forwarded);
        assertEquals(H + "b.php", url());
        Activity d = Robolectric.buildActivity(ShortCutDownloadActivity.class, new Intent().putExtra("type", "FileBox")).setup().get();
        Intent down = shadowOf(d).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), down.getComponent().getClassName());
        assertEquals("FileBox", down.getStringExtra("type"));
        // Both shortcut activities finish after forwarding their intent.
        assertTrue(s.isFinishing() && d.isFinishing());
    }
}
