/*
 * Checks the home screen widget against a server that AppRun starts over a temporary folder, whose
 * widget/keyword.txt and widget/tag.txt supply the words the widget lists. The test adds the
 * widget through ShadowAppWidgetManager and fires its repeating alarm. It then rebuilds the
 * widget's last RemoteViews inside an AppWidgetHostView and loads the list through the adapter and
 * factory that the ListView holds. Taps on the rebuilt buttons are checked by popping the next
 * started activity. The FeatureFlags override is installed before the app launches, so
 * HomeScreenControlService binds the list rather than the system converting it.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.flags.FeatureFlags;
import android.appwidget.flags.Flags;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.Map;

import kr.co.torvotro.webhard.dlna.view.DlnaActvity;
import kr.co.torvotro.webhard.filecitystreaming4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import standin.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenControlWidgetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server rooted at its own temporary folder, so the files a test
        // writes there are what the server returns.
        server = AppRun.startServer(tmp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(View row, int id) {
        // Expects the view with this id to be a TextView; any other type fails with a
        // ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The activity the last widget tap started. */
    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next start
        // and null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The widget as the home screen shows it: its last views applied in an AppWidgetHostView. */
    private static View homeScreenView(ShadowAppWidgetManager widgets, int id) {
        // The shadow keeps each widget's state in a private map keyed by widget id, and each entry
        // holds the RemoteViews last pushed for that widget.
        Map<Integer, Object> infos = ReflectionHelpers.getField(widgets, "widgetInfos");
        AppWidgetHostView host = new AppWidgetHostView(RuntimeEnvironment.getApplication());
        // The content is applied with the host's context and attached to the host, so finding
        // views and clicking them works as on a home screen.
        View content = ReflectionHelpers.<RemoteViews>getField(infos.get(id), "lastRemoteViews").apply(host.getContext(), host);
        host.addView(content);
        return content;
    }

    /**
     * The home screen as on devices whose list adapter binds the widget's RemoteViewsService itself
     * (Robolectric's sdk 35 default leaves converting it to items to the system, which it does not run).
     */
    private static void homeScreenBindsListServices() {
        FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        // The proxy forwards every FeatureFlags method to the saved instance, except
        // remoteAdapterConversion, which answers false; the replacement stays in the static field
        // after the test.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
                FeatureFlags.class.getClassLoader(), new Class<?>[] {FeatureFlags.class},
                (proxy, m, args) -> m.getName().equals("remoteAdapterConversion") ? Boolean.FALSE : m.invoke(flags, args)));
    }

    @Test
    public void widgetShowsTheServersWordsAndItsTapsOpenTheApp() throws Exception {
        new File(tmp.getRoot(), "widget").mkdirs();
        // Line one of each file becomes row one and line two becomes row two, so row index 1 below
        // is "액션" with "#코미디"; both files are written as UTF-8.
        Files.write(new File(tmp.getRoot(), "widget/keyword.txt").toPath(), "겨울 왕국\n액션".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(tmp.getRoot(), "widget/tag.txt").toPath(), "#가족\n#코미디".getBytes(StandardCharsets.UTF_8));
        homeScreenBindsListServices();
        AppRun.launchToMain();
        Application app = RuntimeEnvironment.getApplication();

        // added to the home screen: the refresh is scheduled every 5 minutes and the words are read
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(HomeScreenControlWidget.class, R.layout.home_screen_control_widget);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
        assertEquals(300000, tick.getIntervalMs());
        // The words are kept in the app's shared preferences, so waiting for RealtimeTagList shows
        // that the fetch done on adding has finished before the alarm fires.
        assertTrue(AppRun.idleUntil(() -> app.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE).contains("RealtimeTagList"), 5000));
        alarms.fireAlarm(tick);
        // Two requests are expected: one from adding the widget and one from the fired alarm.
        assertTrue(AppRun.idleUntil(() -> server.requests("/module/tab_widget.php").size() == 2, 5000));

        View host = homeScreenView(widgets, id);
        ListView list = host.findViewById(R.id.realtime_search_word);
        // the home screen's adapter for the list, fed by HomeScreenControlService
        BaseAdapter rows = ReflectionHelpers.getField(list, "mRemoteAdapter");
        // the system's adapter connection loads the list first; Robolectric's only creates the factory
        rows.getCount();
        // The getCount call makes the shadow create the factory. Calling onDataSetChanged by hand
        // then does the load the system would do, so rows exist before getView.
        ReflectionHelpers.<RemoteViewsService.RemoteViewsFactory>getField(ReflectionHelpers.getField(
                Shadow.extract(rows), "adapter"), "val$remoteViewsFactory").onDataSetChanged();
        // Position 1 is the second row, numbered "2." in both columns, so joining the four texts
        // gives "2.액션2.#코미디".
        View row = rows.getView(1, null, list);
        assertEquals("2.액션2.#코미디", text(row, R.id.tv_realtime_search_word_number) + text(row, R.id.tv_realtime_search_word)
                + text(row, R.id.tv_realtime_tag_word_number) + text(row, R.id.tv_realtime_tag_word));

        host.findViewById(R.id.home_screen_buy_list_btn_layout).performClick();
        // A zero wait lets the tap's queued work run before the started activity is read.
        AppRun.idleUntil(() -> true, 0);
        // The purchase-list button starts an activity whose subtitle_url is the site's mypage with
        // tab=2 and tab2=1.
        assertEquals("http://m.webhard.example/mypage/#tab=2&tab2=1", started().getStringExtra("subtitle_url"));
        host.findViewById(R.id.home_screen_downloadbox_btn_layout).performClick();
        AppRun.idleUntil(() -> true, 0);
        Intent box = started();
        assertEquals(FileDownloadActivity.class.getName() + " FileBox", box.getComponent().getClassName() + " " + box.getStringExtra("type"));
        // Connectivity is set to Wi-Fi before the TV viewer tap. The tap's start is then awaited
        // for up to 5 seconds, and the one-slot array lets the lambda keep the intent it popped.
        AppRun.network(ConnectivityManager.TYPE_WIFI);
        host.findViewById(R.id.home_screen_tvviewer_btn_layout).performClick();
        Intent[] tv = new Intent[1];
        assertTrue(AppRun.idleUntil(() -> (tv[0] = started()) != null, 5000));
        assertEquals(DlnaActvity.class.getName(), tv[0].getComponent().getClassName());
        host.findViewById(R.id.open_torvotro).performClick();
        AppRun.idleUntil(() -> true, 0);
        Intent open = started();
        // The open_torvotro button brings up MainActivity itself.
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
