// Host side of a run under Robolectric: starts the app the way the launcher does, answers its
// permission prompt as a user would, and runs the main looper while the app's background work goes on.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadService;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.IntroActivity;
import kr.co.torvotro.webhard.filecitystreaming4.view.MainActivity;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

public final class AppRun {
    private AppRun() {}

    /** Runs the main looper until done holds; false when timeoutMs passes first. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Robolectric hands a bound connection no binder of its own; as the system would, this creates
     * the service and gives connections that bind it, by its class alone or by its class with one of
     * actions, the service's own binder (Robolectric finds the binder by the whole intent's filterEquals).
     */
    public static void bindServiceForReal(Class<? extends Service> service, String... actions) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        // onBind runs once, with the class-only intent, and that one binder is given to every
        // intent registered below. The system, by contrast, calls onBind again for an intent that
        // differs by filterEquals, such as one with another action.
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        ComponentName name = new ComponentName(app, service);
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
        for (String action : actions) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(intent).setAction(action), name, binder);
        }
    }

    private static final Map<String, ServiceController<? extends Service>> started = new HashMap<>();

    /**
     * Robolectric only records startService: as the system would, this hands each intent the app
     * started to the service's one running instance (created on its first start) and destroys an
     * instance that stopped itself. Returns the running instance of the given class, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T deliverStartedServices(Class<T> of) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = started.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                started.put(name, c);
            }
            // Every start gets startId 1 here. The system gives each start of a running service a
            // new, higher startId, which stopSelf(int) compares against.
            c.withIntent(intent).startCommand(0, 1);
            if (shadowOf(c.get()).isStoppedBySelf()) {
                c.destroy();
                started.remove(name);
            }
        }
        ServiceController<? extends Service> c = started.get(of.getName());
        return c == null ? null : (T) c.get();
    }

    /**
     * The device's network: type is ConnectivityManager's TYPE_WIFI or TYPE_MOBILE (Robolectric starts on
     * mobile data); the WiFi address is this machine's loopback.
     */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    /** What the home screen's launcher starts: IntroActivity with MAIN / LAUNCHER. */
    public static ActivityController<IntroActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // A device has an Android ID from its first boot on; Robolectric's settings start empty.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c0a9d21b7e604");
        // A device has its shared storage mounted and room on it (2 GB each); Robolectric's has neither.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // A device creates the providers of the app's manifest at its start; Robolectric does not.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        bindServiceForReal(DownloadService.class, "funnybank.app.service.DownloadService");
        bindServiceForReal(AndroidUpnpServiceImpl.class);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, IntroActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup();
    }

    /**
     * The stand-in server on dataDir, with the sample launch files (stubs/host/sample-data) copied in
     * where dataDir has none, handing out the domain m.webhard.example.
     */
    public static StandInServer startServer(File dataDir) throws Exception {
        Path sample = Paths.get("stubs/host/sample-data");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = dataDir.toPath().resolve(sample.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else if (!Files.exists(to)) Files.copy(from, to);
            }
        }
        Map<String, String> config = new HashMap<>();
        config.put("protocol", System.getProperty("standin.protocol", "http"));
        config.put("domain", System.getProperty("standin.domain", "m.webhard.example"));
        config.put("root_domain", System.getProperty("standin.root_domain", "webhard.example"));
        return StandInServer.start(dataDir, config);
    }

    /** The launch as a user makes it, up to the main screen: the MainActivity that IntroActivity starts. */
    public static MainActivity launchToMain() {
        ActivityController<IntroActivity> intro = launch();
        answerPermissions(intro.get(), true);
        if (!idleUntil(() -> intro.get().isFinishing(), 15000)) {
            throw new AssertionError("IntroActivity did not go on");
        }
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the page's first load, a moment after the screen shows, brings its AppControl
        WebView web = main.findViewById(R.id.webview);
        idleUntil(() -> shadowOf(web).getJavascriptInterface("AppControl") != null, 5000);
        return main;
    }

    /**
     * The user's answer to the permission prompt: OK on the explanation, then allow or deny in the
     * system's permission screen, which answers the activity with the names and results.
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        if (explanation != null && explanation.isShowing()) {
            explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (request[0] = shadow.getNextStartedActivityForResult()) != null, 2000);
        shadow.getNextStartedActivity(); // the same request, from the list of plain starts
        String[] names = request[0].intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadow.receiveResult(request[0].intent, Activity.RESULT_OK, answer);
        idleUntil(() -> true, 0);
    }
}
