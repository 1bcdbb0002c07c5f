/*
 * Serves as the launch screen: it gets runtime permissions, asks a server for domain settings and
 * a version manifest, then either offers an update, removes old installed packages, or forwards
 * the launch intent to MainActivity. CheckUpdater does both blocking HTTP calls on a background
 * thread, and its onPostExecute stores the domain through FCApplication and hands the manifest to
 * one of three platform routines, picked by which C.MARKET_FLATFORMS value equals 1. Uninstalls
 * run as a chain between onFirePkgDelete and onActivityResult. A direct-update download is
 * installed by mCompleteReceiver, which is registered only between onResume and onPause. mQueue,
 * mDownloadManager, mDownloadQueueId, mFileName and mIn are the state these steps share.
 */
package kr.co.torvotro.webhard.filecitystreaming4.torvotro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.model.C;
import kr.co.torvotro.webhard.filecitystreaming4.view.MainActivity;
import kr.co.torvotro.webhard.misc.AppUtillMisc;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends Activity implements Runnable {
    /**
     * The intent that launched this activity, kept so that its data and extras reach MainActivity.
     * The same object is retargeted with setClass and extra flags rather than copied.
     */
    Intent mIn;

    private Bitmap bm_Logo;
    private ImageView ivTdisk;
    private int splashCount;

    private static final int DELAY_TIME = 1000;

    private static final String TAG = "IntroActivity";

    /**
     * Holds the names of listed old packages that are installed on the device. The no-update
     * branches fill it, and onFirePkgDelete takes one name per uninstall round trip until it is
     * empty.
     */
    private Queue<String> mQueue = new LinkedList<String>();

    private static final int LOCKPATTERN_VERIFY_ACTIVITY = 100;
    /**
     * Request code for the system uninstall screen. onActivityResult uses it to move on to the
     * next queued package whatever the result code is, so cancelling one uninstall still moves the
     * chain forward.
     */
    private static final int DELETE_VERIFY_ACTIVITY = 10001;

    /**
     * The last path segment of the direct download link. DirectUpdate sets it when it queues the
     * download, and the receiver uses it to rebuild the APK path in the public Downloads folder,
     * so both places must name the same file.
     */
    private String mFileName;

    /**
     * The id returned by DownloadManager.enqueue. Zero means nothing has been queued, which
     * onResume uses as its guard, and the receiver ignores completion broadcasts whose id differs
     * from this one.
     */
    private long mDownloadQueueId = 0;
    /**
     * Created lazily by the direct-update button listener. While it is still null the receiver
     * returns at once, so completion broadcasts that arrive before any update click do nothing.
     */
    private DownloadManager mDownloadManager;

    /**
     * Installs the APK from a finished update download. It runs either from the system broadcast
     * or when onResume replays a download that succeeded while the activity was away.
     */
    private BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                if (mDownloadManager == null) {
                    return;
                }
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                long id = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                if (id != mDownloadQueueId) {
                    return;
                }
                Toast.makeText(context, "업데이트 파일 다운로드 완료.", Toast.LENGTH_SHORT).show();
                // This path is rebuilt the same way DirectUpdate chose the download destination,
                // that is, public Downloads plus mFileName. The existence checks below only log;
                // the install intent is built whatever they find.
                String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + mFileName;
                Log.d(TAG, "Run Install File... " + apkPath);
                Intent install = null;
                File apkFile = new File(apkPath);
                // Only the pre-N branch uses this DownloadManager URI. On N and later it is
                // replaced by a FileProvider URI.
                Uri downloadUri = mDownloadManager.getUriForDownloadedFile(id);
                // On N and later the file goes to ACTION_INSTALL_PACKAGE as a content URI with a
                // read grant. The authority string must match a provider declared for this app
                // whose paths cover the Downloads folder, or getUriForFile will not return a URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (apkFile.exists()) {
                        Log.d(TAG, "apk File Exist.......");
                    } else {
                        Log.d(TAG, "apk File Not Exist.......");
                    }
                    install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    downloadUri = FileProvider.getUriForFile(IntroActivity.this,
                            "tv.torvotro.webhard.filecitystreaming5.provider",
                            apkFile);
                    install.setData(downloadUri);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Before N the download's own URI is viewed with the APK MIME type. setFlags
                    // replaces any earlier flags with NEW_TASK alone.
                    install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(downloadUri,
                            "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // When the installer opens, this activity finishes, so this path never reaches
                // MainActivity.
                try {
                    startActivity(install);
                    IntroActivity.this.finish();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Not found. Cannot open file.",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * All calls made here are limited to 3 seconds each for connecting, writing and reading, with
     * no retries and no redirects. A 3xx reply is not isSuccessful, so it counts as a failure. A
     * slow or redirected version fetch therefore returns null, and the platform routines send the
     * user straight to MainActivity.
     */
    OkHttpClient mHttpClient = new OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .followRedirects(false)
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .writeTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .build();

    private AlertDialog mDialog = null;

    /**
     * Crash reporting starts before permissions are requested, so failures later in the startup
     * flow are reported.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        Fabric.with(this, new Crashlytics());
        mIn = getIntent();
        // From M on, the three permissions are requested at run time. If any is denied, the
        // activity finishes without reaching MainActivity; if all are granted, the flow continues
        // exactly as on older versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    // The token is not used here. The call is made only for its side effect of
                    // starting token retrieval.
                    FirebaseInstanceId.getInstance().getToken();
                    CheckUpdate();
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    finish();
                }
            };
            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setRationaleMessage("파일시티가 정상적으로 작동하기 위해 권한이 필요합니다.")
                    .setDeniedMessage("파일시티가 정상적인 작동을 하기 위해서 \n\n[설정]에서 권한을 활성해주세요.")
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                    .check();
        } else {
            FirebaseInstanceId.getInstance().getToken();
            CheckUpdate();
        }
    }

    /**
     * Runs one step of the uninstall chain. It takes the next package, opens the system uninstall
     * screen for a result, and onActivityResult calls this method again. Example: a queue of [a,
     * b] gives uninstall a, then uninstall b, then a third call that finds the queue empty and
     * starts MainActivity.
     */
    private void onFirePkgDelete() {
        if (!mQueue.isEmpty()) {
            String pkgName = mQueue.poll();
            // ACTION_DELETE needs a "package:" URI naming the package to remove.
            Uri packageURI = Uri.parse(String.format("package:%s", pkgName));
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            startActivityForResult(uninstallIntent, DELETE_VERIFY_ACTIVITY);
        } else {
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought to
            // the front and gets the intent through onNewIntent instead of being created again.
            mIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIn.setClass(IntroActivity.this, MainActivity.class);
            startActivity(mIn);
            finish();
        }
    }

    /**
     * Runs on the main thread from the permission callback or from onCreate. The result comes back
     * in onPostExecute, also on the main thread.
     */
    private void CheckUpdate() {
        //업데이트 체크
        (new CheckUpdater()).execute(FCApplication.getAndroidID(getApplicationContext()));
    }

    /**
     * Makes the domain lookup and then the version fetch, one after the other, in doInBackground.
     * The three domain fields are written on the background thread and read in onPostExecute, and
     * AsyncTask makes those writes visible to it.
     */
    private class CheckUpdater extends AsyncTask<String, String, String> {

        String mProtocol;
        String mRootDomain;
        String mDomain;

        @Override
        protected String doInBackground(String... params) {
            // The first MARKET_FLATFORMS entry whose value is 1 decides the platform string, in
            // the same order onPostExecute uses. Example: if GOOGLE_STORE is 0 and ONE_STORE is 1,
            // the string is "one". If no entry is 1, "one" is still sent, but onPostExecute then
            // calls none of the update routines.
            String flatform = "one";
            if (1 == C.MARKET_FLATFORMS.GOOGLE_STORE.getValue()) {
                flatform = "google";
            } else if (1 == C.MARKET_FLATFORMS.ONE_STORE.getValue()) {
                flatform = "one";
            } else if (1 == C.MARKET_FLATFORMS.DIRECT.getValue()) {
                flatform = "direct";
            }

            // These form keys are sent exactly as spelled here.
            RequestBody body = new FormBody.Builder()
                    .add("android_id", params[0])
                    .add("app_market_platfrom", flatform)
                    .build();

            Request mdomain_req = new Request.Builder()
                    .url("https://connect.vendor.example/mmsv/mobile_connect.php")
                    .post(body)
                    .build();
            try {
                Response re = mHttpClient.newCall(mdomain_req).execute();
                // A successful reply is trimmed, decoded as URL-safe Base64 and parsed as JSON.
                // All three strings are read before any field is assigned, so if one key is
                // missing, none of the fields change.
                if (re.isSuccessful()) {
                    String result = re.body().string().trim();

                    Log.d(TAG, "base64decode : " + result);
                    byte[] decodeback = Base64.decode(result, Base64.URL_SAFE);
                    String base64result = new String(decodeback);

                    Log.d(TAG, "base64result : " + base64result);
                    // An empty decoded string is skipped so that an empty JSONObject parse is
                    // never attempted.
                    if (!base64result.equals("")) {
                        JSONObject r = new JSONObject(base64result);
                        String protocol = r.getString("protocol");

                        String domain = r.getString("domain");
                        String rootdomain = r.getString("root_domain");

                        mDomain = domain;
                        mProtocol = protocol;
                        mRootDomain = rootdomain;
                    }
                }
                re.close();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // The version fetch does not depend on the domain lookup and runs even if the lookup
            // failed.
            Request updateCheckRequest = null;
            if (1 == C.MARKET_FLATFORMS.GOOGLE_STORE.getValue()) {
                updateCheckRequest = new Request.Builder()
                        .url("https://webfile.vendor.example/app/torvotro/mtos/version.json")
                        .build();
            } else {
                updateCheckRequest = new Request.Builder()
                        .url("https://webfile.vendor.example/app/torvotro/mtos/android_version.json")
                        .build();
            }

            // Returns the raw manifest body. A non-2xx status or an IO error returns null instead,
            // and every update routine treats null as "no information" and moves on to
            // MainActivity.
            try {
                Response responseBody = mHttpClient.newCall(updateCheckRequest).execute();
                if (responseBody.isSuccessful()) {
                    return responseBody.body().string();
                }
                responseBody.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The domain is applied only when all three values came back. Otherwise FCApplication
            // keeps whatever it held before.
            if (mDomain != null && mProtocol != null && mRootDomain != null) {
                FCApplication.setDomain(mProtocol, mDomain, mRootDomain);
            }

            Log.d(TAG, "Protocol : " + mProtocol + " Domain : " + mDomain + " Root Domain: " + mRootDomain);


            // Dispatches in the same order as the platform choice in doInBackground. When no
            // platform is 1, the manifest is ignored and MainActivity starts at once.
            if (1 == C.MARKET_FLATFORMS.GOOGLE_STORE.getValue()) {
                GoogleStoreUpdate(result);
            } else if (1 == C.MARKET_FLATFORMS.ONE_STORE.getValue()) {
                OneStoreUpdate(result);
            } else if (1 == C.MARKET_FLATFORMS.DIRECT.getValue()) {
                DirectUpdate(result);
            } else {
                mIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mIn.setClass(IntroActivity.this, MainActivity.class);
                startActivity(mIn);
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Called from OkHttp callback threads, so building the dialog is moved onto the UI thread.
         * The dialog cannot be cancelled, so its button listener is the only way out.
         */
        private void openUpdateAlertDialog(String versionName, ArrayList<String> array_message, View.OnClickListener listener) {
            runOnUiThread(() -> {
                final Dialog updateAlertDialog = new Dialog(IntroActivity.this);
                updateAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                updateAlertDialog.setContentView(R.layout.update_notice_alert);
                updateAlertDialog.setCancelable(false);
                updateAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView updateNoticeVersion = updateAlertDialog.findViewById(R.id.update_notice_version);
                updateNoticeVersion.setText("파일시티 " + versionName);

                updateAlertDialog.findViewById(R.id.update_fire_button).setOnClickListener(listener);

                // There are six fixed message slots, and only the ones filled here are made
                // visible. Example: eight notices show the first six, and the last two are
                // dropped.
                ArrayList<TextView> notice_messages = new ArrayList<>();
                notice_messages.add((TextView) updateAlertDialog.findViewById(R.id.update_notice_text1));
                notice_messages.add((TextView) updateAlertDialog.findViewById(R.id.update_notice_text2));
                notice_messages.add((TextView) updateAlertDialog.findViewById(R.id.update_notice_text3));
                notice_messages.add((TextView) updateAlertDialog.findViewById(R.id.update_notice_text4));
                notice_messages.add((TextView) updateAlertDialog.findViewById(R.id.update_notice_text5));
                notice_messages.add((TextView) updateAlertDialog.findViewById(R.id.update_notice_text6));

                int notice_message_index = 0;
                for (String _notice : array_message) {
                    if (notice_message_index >= 6) {
                        break;
                    }
                    TextView tmp = notice_messages.get(notice_message_index);
                    tmp.setVisibility(View.VISIBLE);
                    tmp.setText(_notice);
                    notice_message_index++;
                }

                updateAlertDialog.show();
            });
        }

        /**
         * Google Play path. A null or empty manifest, or any exception while parsing it (missing
         * key, non-numeric code, package lookup failure), sends the launch intent to MainActivity.
         */
        private void GoogleStoreUpdate(String result) {
            if (result != null && !result.equals("")) {
                //구글
                try {
                    final JSONObject object = new JSONObject(result);

                    final ArrayList<String> array_message = new ArrayList<>();
                    // The update button opens the store page for the package named in the
                    // manifest, or for this app's own package if that key is missing. It tries the
                    // market scheme first and falls back to the web store page, then finishes this
                    // activity.
                    final View.OnClickListener listener = view -> {
                        String appPackageName;
                        try {
                            appPackageName = object.getString("android_package_name");
                        } catch (Exception e) {
                            appPackageName = IntroActivity.this.getPackageName();
                        }

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        IntroActivity.this.finish();
                    };

                    String android_version_code = object.getString("android_version_code");
                    final String strServerVersionName = object.getString("android_version_name");
                    // Version codes are compared as integers. Example: server "42" against
                    // installed 41 shows the update dialog; installed 42 or higher goes to the
                    // old-package check instead.
                    int serverVersion = Integer.parseInt(android_version_code);
                    PackageInfo info = getPackageManager().getPackageInfo(IntroActivity.this.getPackageName(), 0);
                    if (serverVersion > info.versionCode) {
                        // The notice text is fetched asynchronously. Whatever happens (failure,
                        // missing body or bad JSON), the dialog still opens, using one default
                        // message if no notices were read. Only one callback runs per call, so
                        // array_message is filled once.
                        Request notice_req = new Request.Builder()
                                .url("http://webfile.vendor.example/app/torvotro/mtos/android_update_notice.json")
                                .build();
                        mHttpClient.newCall(notice_req)
                                .enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        array_message.add("파일시티에서 새로운 버전이 등록되었습니다.");
                                        openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) {
                                        try {
                                            if (response.body() != null) {
                                                String _json = response.body().string();
                                                JSONObject json_body = new JSONObject(_json);
                                                // This routine reads its notices from the Google
                                                // Play key of the notice file.
                                                JSONArray json_messages = json_body.getJSONArray("android_google_play_notice");
                                                for (int i = 0; i < json_messages.length(); i++) {
                                                    array_message.add(json_messages.getString(i));
                                                }
                                                openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                            } else {
                                                array_message.add("파일시티에서 새로운 버전이 등록되었습니다.");
                                                openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            array_message.add("파일시티에서 새로운 버전이 등록되었습니다.");
                                            openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                        }
                                    }
                                });
                    } else {
                        // When the app is up to date, the server's list of old packages is
                        // filtered down to those installed on the device. If the key is missing,
                        // the catch below starts MainActivity.
                        JSONArray pkgArray = object.getJSONArray("android_old_package");

                        for (int i = 0; i < pkgArray.length(); i++) {
                            String pkg = pkgArray.getString(i);
                            if (AppUtillMisc.isExistApp(getApplicationContext(), pkg)) {
                                mQueue.offer(pkg);
                            }
                        }

                        // The confirm dialog cannot be cancelled, so tapping OK, which starts the
                        // uninstall chain, is the only way forward.
                        if (!mQueue.isEmpty()) {
                            new AlertDialog.Builder(IntroActivity.this)
                                    .setTitle("파일시티 구버전 삭제")
                                    .setMessage("사용하지않는 구버전 파일시티를 제거합니다.")
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    onFirePkgDelete();
                                                }
                                            }).setCancelable(false).create().show();
                        } else {
                            mIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mIn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mIn.setClass(IntroActivity.this, MainActivity.class);
                            startActivity(mIn);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mIn.setClass(IntroActivity.this, MainActivity.class);
                    startActivity(mIn);
                    finish();
                }
            } else {
                mIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mIn.setClass(IntroActivity.this, MainActivity.class);
                startActivity(mIn);
                finish();
            }
        }


        /**
         * One Store path. It has the same structure as the Google Play path but uses the onestore
         * keys for version, links and notices.
         */
        private void OneStoreUpdate(String result) {
            if (result != null && !result.equals("")) {
                try {
                    final JSONObject object = new JSONObject(result);

                    final ArrayList<String> array_message = new ArrayList<>();
                    // Opens the store link, and if no activity can handle it, opens the error
                    // link. If either link key is missing, nothing is opened and the activity just
                    // finishes.
                    final View.OnClickListener listener = view -> {
                        // 원스토어
                        try {
                            final String android_onestore_package_link = object.getString("android_onestore_package_link");
                            final String android_onestore_package_error_link = object.getString("android_onestore_package_error_link");
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(android_onestore_package_link)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(android_onestore_package_error_link)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IntroActivity.this.finish();
                    };

                    // Example: an onestore version code of "15" against installed 14 shows the
                    // update dialog. A code that is not numeric throws, and the catch starts
                    // MainActivity.
                    String android_version_code = object.getString("android_onestore_version_code");
                    final String strServerVersionName = object.getString("android_onestore_version_name");
                    int serverVersion = Integer.parseInt(android_version_code);
                    PackageInfo info = getPackageManager().getPackageInfo(IntroActivity.this.getPackageName(), 0);
                    if (serverVersion > info.versionCode) {
                        Request update_msg_req = new Request.Builder()
                                .url("http://webfile.vendor.example/app/torvotro/mtos/android_update_notice.json")
                                .build();
                        mHttpClient.newCall(update_msg_req)
                                .enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        array_message.add("파일시티에서 새로운 버전이 등록되었습니다.");
                                        openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) {
                                        try {
                                            if (response.body() != null) {
                                                String _json = response.body().string();
                                                JSONObject json_body = new JSONObject(_json);
                                                JSONArray json_messages = json_body.getJSONArray("android_onestore_notice");
                                                for (int i = 0; i < json_messages.length(); i++) {
                                                    array_message.add(json_messages.getString(i));
                                                }
                                                openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                            } else {
                                                array_message.add("파일시티에서 새로운 버전이 등록되었습니다.");
                                                openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            array_message.add("파일시티에서 새로운 버전이 등록되었습니다.");
                                            openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                        }
                                    }
                                });
                    } else {
                        JSONArray pkgArray = object.getJSONArray("android_old_package");

                        for (int i = 0; i < pkgArray.length(); i++) {
                            String pkg = pkgArray.getString(i);
                            if (AppUtillMisc.isExistApp(getApplicationContext(), pkg)) {
                                mQueue.offer(pkg);
                            }
                        }

                        if (!mQueue.isEmpty()) {
                            new AlertDialog.Builder(IntroActivity.this)
                                    .setTitle("파일시티 구버전 삭제")
                                    .setMessage("사용하지않는 구버전 파일시티를 제거합니다.")
                                    .setPositiveButton(android.R.string.ok,
                                            (dialog, which) -> onFirePkgDelete()).setCancelable(false).create().show();
                        } else {
                            mIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mIn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mIn.setClass(IntroActivity.this, MainActivity.class);
                            startActivity(mIn);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mIn.setClass(IntroActivity.this, MainActivity.class);
                    startActivity(mIn);
                    finish();
                }
            } else {
                mIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mIn.setClass(IntroActivity.this, MainActivity.class);
                startActivity(mIn);
                finish();
            }
        }

        /**
         * Direct-download path. Instead of nesting, updateMode records whether an update dialog is
         * pending. Example: server 10 and installed 9 sets it and returns. Installed 10 with no
         * old packages falls through to the bottom and starts MainActivity. Installed 10 with old
         * packages shows the uninstall dialog and returns. An exception before updateMode is set
         * also falls through to MainActivity.
         */
        private void DirectUpdate(String result) {
            boolean updateMode = false;

            if (result != null && !result.equals("")) {
                //Direct
                try {
                    final JSONObject object = new JSONObject(result);

                    final ArrayList<String> array_message = new ArrayList<>();
                    // The button queues the APK in DownloadManager and leaves the dialog and
                    // activity open. Installation starts later in mCompleteReceiver, when the
                    // download with this id completes.
                    final View.OnClickListener listener = view -> {
                        try {
                            final String android_direct_package_link = object.getString("android_direct_package_link");
                            try {
                                if (mDownloadManager == null)
                                    mDownloadManager = (DownloadManager) getApplicationContext().
                                            getSystemService(DOWNLOAD_SERVICE);
                                Uri uri = Uri.parse(android_direct_package_link);
                                DownloadManager.Request req = new DownloadManager.Request(uri);
                                req.setTitle("파일시티 업데이트");
                                req.setDescription("업데이트용 설치 파일");

                                // The file name is the last path segment. Example: a link ending
                                // in "/app/x.apk" gives "x.apk". A link with no path segments
                                // throws, and the catch below opens the link in a viewer instead.
                                List<String> segments = uri.getPathSegments();
                                mFileName = segments.get(segments.size() - 1);

                                String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + mFileName;

                                // An earlier file with the same name is deleted first, so the new
                                // download lands at the exact path the receiver rebuilds from
                                // mFileName.
                                File file = new File(apkPath);
                                if (file.exists()) {
                                    file.delete();
                                }

                                req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + "/", segments.get(segments.size() - 1));
                                Log.d(TAG, "File Name " + mFileName);
                                mDownloadQueueId = mDownloadManager.enqueue(req);
                            } catch (Exception e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(android_direct_package_link)));
                                IntroActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            IntroActivity.this.finish();
                        }
                    };

                    String android_version_code = object.getString("android_direct_version_code");
                    final String strServerVersionName = object.getString("android_direct_version_name");
                    int serverVersion = Integer.parseInt(android_version_code);
                    PackageInfo info = getPackageManager().getPackageInfo(IntroActivity.this.getPackageName(), 0);

                    if (serverVersion > info.versionCode) {
                        updateMode = true;
                        Request update_msg_req = new Request.Builder()
                                .url("http://webfile.vendor.example/app/torvotro/mtos/android_update_notice.json")
                                .build();
                        mHttpClient.newCall(update_msg_req)
                                .enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        array_message.add("파일시티에서 새로운 버전이 등록되었습니다.");
                                        openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) {
                                        try {
                                            if (response.body() != null) {
                                                String _json = response.body().string();
                                                JSONObject json_body = new JSONObject(_json);
                                                // This path reads the onestore notice key from the
                                                // shared notice file.
                                                JSONArray json_messages = json_body.getJSONArray("android_onestore_notice");
                                                for (int i = 0; i < json_messages.length(); i++) {
                                                    array_message.add(json_messages.getString(i));
                                                }
                                                openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                            } else {
                                                array_message.add("파일시티에서 새로운 버전이 등록되었습니다.");
                                                openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            array_message.add("파일시티에서 새로운 버전이 등록되었습니다.");
                                            openUpdateAlertDialog(strServerVersionName, array_message, listener);
                                        }
                                    }
                                });
                    }

                    // old packages are checked only when no update was found, as for the stores
                    if (updateMode) return;
                    JSONArray pkgArray = object.getJSONArray("android_old_package");

                    for (int i = 0; i < pkgArray.length(); i++) {
                        String pkg = pkgArray.getString(i);
                        if (AppUtillMisc.isExistApp(getApplicationContext(), pkg)) {
                            mQueue.offer(pkg);
                        }
                    }

                    if (!mQueue.isEmpty()) {
                        new AlertDialog.Builder(IntroActivity.this)
                                .setTitle("파일시티 구버전 삭제")
                                .setMessage("사용하지않는 구버전 파일시티를 제거합니다.")
                                .setPositiveButton(android.R.string.ok,
                                        (dialog, which) -> onFirePkgDelete()).setCancelable(false).create().show();
                        // Returning here keeps the bottom block from starting MainActivity while
                        // the uninstall dialog is showing. The chain starts it later, once the
                        // queue is empty.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This is reached when the manifest was missing, unparseable, or up to date with no
            // old packages installed.
            if (!updateMode) {
                mIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mIn.setClass(IntroActivity.this, MainActivity.class);
                startActivity(mIn);
                finish();
            }
        }
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (Exception e) {

        }
    }

    private void startMainActivity(boolean needCallRunUrl) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // IntentFilter를 통해서 실제 torvotro url 인지 확인.
        boolean isTorvoTroUrl = false;
        if (null != getIntent()) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String checkUrl = uri.getQueryParameter("runurl");
                if (checkUrl != null && !checkUrl.isEmpty()) {
                    isTorvoTroUrl = true;
                    Log.d(TAG, uri.toString());
                    Log.d(TAG, "My Start Url : " + checkUrl);
                    intent.putExtra("runurl", checkUrl);
                    intent.putExtra("isrunurl", 1);
                }
            }
        }
        if (!isTorvoTroUrl) {
            intent.putExtra("runurl", "");
            intent.putExtra("isrunurl", 0);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Returning true without inflating anything leaves the options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        bm_Logo = null;
        super.onDestroy();
    }

    /**
     * Unregisters the receiver registered in onResume, keeping the two calls paired. Any download
     * that completes while the activity is paused is picked up by the query in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mCompleteReceiver);
    }

    @Override
    protected void onStop() {
        if (null != mDialog) {
            mDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mCompleteReceiver, intentFilter);
        // 화면을 떠나 있는 동안 끝난 업데이트 다운로드는 완료 방송을 놓쳤으므로 여기서 설치를 시작한다
        if (mDownloadManager != null && mDownloadQueueId != 0) {
            // The query matches only this download id, and only if its status is successful. When
            // it matches, the receiver is replayed with an intent carrying that id, so
            // installation follows the same path as a live broadcast.
            Cursor c = mDownloadManager.query(new DownloadManager.Query().setFilterById(mDownloadQueueId).setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
            if (c.moveToFirst()) {
                mCompleteReceiver.onReceive(this, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, mDownloadQueueId));
            }
            c.close();
        }
    }

    /**
     * The uninstall result code is ignored, so each return from the system screen moves on to the
     * next queued package. The other request code is accepted but does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCKPATTERN_VERIFY_ACTIVITY:
                break;
            case DELETE_VERIFY_ACTIVITY:
                onFirePkgDelete();
                break;
        }
    }
}
