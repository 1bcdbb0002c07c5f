/*
 * Drives a home-screen widget that shows a live list of search words and four shortcut buttons
 * into the app. onUpdate, and a repeating alarm set in onEnabled, rebuild each widget's
 * RemoteViews through updateAppWidget and then fetch fresh keyword and tag lists over HTTP. The
 * lists are stored in FCApplication, and the widget's list view is told to reload. Every click
 * comes back to this provider as a broadcast carrying one of the action constants, and onReceive
 * turns each action into an activity launch, building web URLs where needed. The TV shortcut first
 * resolves the Wi-Fi address off the main thread in IPChecker and opens the DLNA screen only when
 * one is found.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kr.co.torvotro.webhard.dlna.view.DlnaActvity;
import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.service.HomeScreenControlService;
import kr.co.torvotro.webhard.filecitystreaming4.service.NetworkStateReceiver;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class HomeScreenControlWidget extends AppWidgetProvider {
    /* Action Name */
    public static final String REALTIME_SEARCH_ACTION= "kr.co.torvotro.webhard.filecitystreaming4.HomeScreenControlWidget.REALTIME_SEARCH_ACTION";
    public static final String REALTIME_SEARCH_UPDATE_ACTION = "kr.co.torvotro.webhard.filecitystreaming4.HomeScreenControlWidget.REALTIME_SEARCH_UPDATE_ACTION";
    public static final String OPEN_BUY_LIST_ACTION= "kr.co.torvotro.webhard.filecitystreaming4.HomeScreenControlWidget.OPEN_BUY_LIST_ACTION";
    public static final String OPEN_DOWNLOAD_BOX_ACTION= "kr.co.torvotro.webhard.filecitystreaming4.HomeScreenControlWidget.OPEN_DOWNLOAD_BOX_ACTION";
    public static final String OPEN_TV_VIEWER_ACTION= "kr.co.torvotro.webhard.filecitystreaming4.HomeScreenControlWidget.OPEN_TV_VIEWER_ACTION";
    public static final String OPEN_TORVOTRO_APP_ACTION= "kr.co.torvotro.webhard.filecitystreaming4.HomeScreenControlWidget.OPEN_TORVOTRO_APP_ACTION";
    /**
     * Extra key that onReceive reads as the clicked word for REALTIME_SEARCH_ACTION; the template
     * intent built here never sets it, so it has to arrive through the clicked list item's fill-in
     * intent.
     */
    public static final String EXTRA_ITEM = "kr.co.torvotro.webhard.filecitystreaming4.HomeScreenControlWidget.EXTRA_ITEM";
    /* Log Tag */
    private static final String TAG = HomeScreenControlService.class.getSimpleName();
    private PendingIntent pendingIntent;


    /**
     * No retries, no redirects and no cache, with 3-second connect, write and read limits, so a
     * slow or redirecting server ends a refresh quickly instead of holding the request open.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(false)
            .followRedirects(false)
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .writeTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .cache(null)
            .build();

    /**
     * Rebuilds the whole RemoteViews for one widget from scratch and pushes it, so calling it
     * again for the same id simply replaces the previous views and click bindings.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.home_screen_control_widget);
        /* Adapter Update (Intent -> RemtoeAdapter)*/
        Intent serviceIntent = new Intent(context, HomeScreenControlService.class);
        // The widget id goes into the extras, but Intent equality ignores extras, so the next line
        // copies the whole intent into its data URI; this keeps each widget's adapter intent
        // distinct and stops the system reusing one list factory for every widget.
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.realtime_search_word, serviceIntent);

        /* Widget Click Event Action */
        Intent realtimeSearchClickIntent = new Intent(context, HomeScreenControlWidget.class);
        realtimeSearchClickIntent.setAction(REALTIME_SEARCH_ACTION);
        realtimeSearchClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code 0 is shared by all five broadcasts here; they stay separate PendingIntents
        // only because their actions differ. With several widgets this one is shared, and
        // FLAG_UPDATE_CURRENT leaves it holding the widget id from the last call.
        PendingIntent realtimeSearchPendingIntent = PendingIntent.getBroadcast(context, 0, realtimeSearchClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the pending Intent
        views.setPendingIntentTemplate(R.id.realtime_search_word, realtimeSearchPendingIntent );

        /* Open BuyList Button Action */
        Intent buyListClickIntent = new Intent(context, HomeScreenControlWidget.class);
        buyListClickIntent.setAction(OPEN_BUY_LIST_ACTION);
        // No widget id extra is needed here or on the other buttons, because their handlers in
        // onReceive only open an activity.
        PendingIntent buyListPendingIntent = PendingIntent.getBroadcast(context, 0, buyListClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the pending Intent
        views.setOnClickPendingIntent(R.id.home_screen_buy_list_btn_layout, buyListPendingIntent );

        /* Open DownloadBox Button Action */
        Intent downloadBoxClickIntent = new Intent(context, HomeScreenControlWidget.class);
        downloadBoxClickIntent.setAction(OPEN_DOWNLOAD_BOX_ACTION);
        PendingIntent downloadBoxPendingIntent = PendingIntent.getBroadcast(context, 0, downloadBoxClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the pending Intent
        views.setOnClickPendingIntent(R.id.home_screen_downloadbox_btn_layout, downloadBoxPendingIntent );

        /* Open TV Viewer Button Action */
        Intent tvViewerButtonClickIntent = new Intent(context, HomeScreenControlWidget.class);
        tvViewerButtonClickIntent.setAction(OPEN_TV_VIEWER_ACTION);
        PendingIntent tvViewerButtonBoxPendingIntent = PendingIntent.getBroadcast(context, 0, tvViewerButtonClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the pending Intent
        views.setOnClickPendingIntent(R.id.home_screen_tvviewer_btn_layout, tvViewerButtonBoxPendingIntent );

        /* Open TorvoTro App Button Action */
        Intent openfilecityAppIntent = new Intent(context, HomeScreenControlWidget.class);
        openfilecityAppIntent.setAction(OPEN_TORVOTRO_APP_ACTION);
        PendingIntent openfilecityAppPendingIntent = PendingIntent.getBroadcast(context, 0, openfilecityAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the pending Intent
        views.setOnClickPendingIntent(R.id.open_torvotro, openfilecityAppPendingIntent );

        /* Apply Widget UI */
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Views and click bindings are refreshed first; the network fetch below only fills the
            // list data afterwards.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        /* 실시간 검색어 갱신 요청 */
        RequstRealtimeSearchDataUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        Log.d(TAG, " HomeScreenControlWidget onEnabled");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if( am != null){
            Log.d(TAG, " HomeScreenControlWidget alarmManager regsit");
            // Fires first right away, then about every 300000 ms (5 minutes); RTC does not wake a
            // sleeping device, so ticks due while asleep arrive on the next wake-up. Each tick is
            // the REALTIME_SEARCH_UPDATE_ACTION broadcast handled in onReceive.
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                    300000, createClockTickIntent(context));
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        Log.d(TAG, " HomeScreenControlWidget onDisabled");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if( am != null){
            // Cancelling works because createClockTickIntent rebuilds an equal intent (same
            // component, action and request code 0), which matches the PendingIntent registered in
            // onEnabled.
            am.cancel(createClockTickIntent(context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, " HomeScreenControlWidget onReceive " + action);
        // Any exception in the branches below, including one from a null action or a null clicked
        // word, is caught and printed, so super.onReceive still runs.
        try {
            /* Realtime Search Event Action */
            if(action.equals(REALTIME_SEARCH_ACTION)){
                /*
                 main 을 오픈하고 + 클릭한 실시간 검색어를 search target 페이지로 오픈.
                 */
                String item = intent.getStringExtra(EXTRA_ITEM);

                Intent appIntent = new Intent(context, MainActivity.class);

                // A word starting with '#' is searched as a hash tag, any other as a title. For
                // example "#abc" gives the domain plus contents/#&s_type=hash&s_value=%23abc,
                // since URLEncoder also encodes the '#'.
                String search_url = FCApplication.getHttpDomian() +
                        ( item.startsWith("#") ? "contents/#&s_type=hash&s_value=" : "contents/#&s_type=title&s_value=") +
                        URLEncoder.encode(item,"utf-8");
                // The same URL goes under both keys, with isrunurl set to 1, for MainActivity to
                // read.
                appIntent.putExtra("subtitle_url", search_url);
                appIntent.putExtra("runurl", search_url);
                appIntent.putExtra("isrunurl", 1);

                // The activity is started through a PendingIntent sent at once rather than
                // directly from the receiver's context.
                PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    appPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            /* Realtime List Update Action */
            }else if(action.equals(REALTIME_SEARCH_UPDATE_ACTION)){
                // Looks up every placed instance of this provider, because an alarm broadcast
                // carries no widget ids of its own.
                ComponentName componentName = new ComponentName(context.getPackageName(), getClass().getName());
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
                for (int appWidgetId : appWidgetIds)
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                // Same order as onUpdate: rebind each widget, then fetch new list data for all of
                // them.
                RequstRealtimeSearchDataUpdate(context,appWidgetManager,appWidgetIds);
            }else if(action.equals(OPEN_BUY_LIST_ACTION)){
                Intent appIntent = new Intent(context, MainActivity.class);
                // Fixed page URL on the same domain as the search links, passed through the same
                // three extras.
                String buylist_url = FCApplication.getHttpDomian() + "mypage/#tab=2&tab2=1";
                appIntent.putExtra("subtitle_url", buylist_url);
                appIntent.putExtra("runurl", buylist_url);
                appIntent.putExtra("isrunurl", 1);
                PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    appPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }else if(action.equals(OPEN_DOWNLOAD_BOX_ACTION)){
                Intent appIntent = new Intent(context, FileDownloadActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a download screen already in the task and
                // clears anything above it, instead of stacking another copy.
                appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                appIntent.putExtra("type", "FileBox");
                PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    appPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }else if(action.equals(OPEN_TV_VIEWER_ACTION)){
                /* IP 획득하여 DLNAActivity 로 진입 */
                if(NetworkStateReceiver.getCurrentState(context) == NetworkStateReceiver.TYPE_MOBILE){
                    // A mobile-data connection can't reach a device on the local network, so the
                    // user gets a short toast and nothing is launched; the return also skips
                    // super.onReceive, which has nothing to do for this custom action.
                    Toast.makeText(context, "스마트 티비와 동일한 공유기에서 와이파이를 켜주세요.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // setContext must come before execute, because getIp reads mContext on the
                // background thread.
                IPChecker ipc = new IPChecker();
                ipc.setContext(context);
                ipc.execute();
            }else if(action.equals(OPEN_TORVOTRO_APP_ACTION)){
                Intent appIntent = new Intent(context, MainActivity.class);
                PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    appPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Dispatches the standard widget broadcasts to onUpdate, onEnabled and onDisabled; the
        // custom actions above pass through it with no further effect.
        super.onReceive(context, intent);
    }

    /**
     * 시간 업데이트를 위한 인텐트
     */
    private PendingIntent createClockTickIntent(Context context) {
        // Targets this provider explicitly, so the alarm tick arrives here as
        // REALTIME_SEARCH_UPDATE_ACTION.
        Intent intent = new Intent(context, HomeScreenControlWidget.class);
        intent.setAction(REALTIME_SEARCH_UPDATE_ACTION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * 실시간 검색어 요청
     */
    private void RequstRealtimeSearchDataUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds){
        // enqueue runs the call on OkHttp's own thread and returns at once, so the callbacks below
        // run off the main thread after this method has returned.
        Request request = new Request.Builder().url("https://www.webhard-service.example/module/tab_widget.php").build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            // Failures are ignored; the widget keeps showing whatever list FCApplication already
            // holds.
            @Override public void onFailure(Call call, IOException e) {

            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                try {
                    // With redirects turned off, a 3xx answer is not successful here, so it is
                    // closed without updating anything, as are 4xx and 5xx answers.
                    if( response.isSuccessful()){
                        // string() reads the whole body in one go and can be called only once per
                        // response.
                        String responseString = response.body().string();
                        Log.d(TAG, "Realtime Word List: "+responseString);
                        JSONObject jobject = new JSONObject(responseString);
                        ArrayList<String> list = new ArrayList<String>();
                        // The body must be a JSON object holding both a "keyword" and a "tag"
                        // array; if either is missing, getJSONArray throws, and nothing is stored
                        // or reloaded.
                        JSONArray jarray = jobject.getJSONArray("keyword");
                        for(int i=0; i<jarray.length(); i++){
                            list.add(jarray.getString(i));
                            Log.d(TAG, "Search Item "+jarray.getString(i));
                        }
                        ArrayList<String> tagList = new ArrayList<String>();
                        jarray = jobject.getJSONArray("tag");
                        for(int i=0; i<jarray.length(); i++){
                            // Every '#' is removed from each tag, not just a leading one: "#drama"
                            // becomes "drama" and "a#b" becomes "ab".
                            tagList.add(jarray.getString(i).replace("#", ""));
                            Log.d(TAG, "tag Item "+jarray.getString(i).replace("#", ""));
                        }

                        FCApplication.set_real_time_search_list(list, context);
                        FCApplication.set_real_time_tag_list(tagList, context);
                        // Both lists are stored before this call, because the reload it triggers
                        // makes the list factory read the new data from FCApplication.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.realtime_search_word);
                    }
                    // Runs for both successful and unsuccessful responses, freeing the connection.
                    response.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static void requestAddAppWidget(Context context){
        try {
            // In-launcher pinning needs API 26 (O) or later and is tried only when the
            // manufacturer string matches this check; every other device goes straight to the
            // guide page below.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.MANUFACTURER.toLowerCase().contains("samsung")){
                AppWidgetManager mAppWidgetManager = context.getSystemService(AppWidgetManager.class);
                ComponentName myProvider = new ComponentName(context,HomeScreenControlWidget.class);
                if ( mAppWidgetManager != null && mAppWidgetManager.isRequestPinAppWidgetSupported() ) {
                    // Null callback: no result is reported back, and the launcher shows its own
                    // confirmation to the user.
                    mAppWidgetManager.requestPinAppWidget(myProvider, null, null);
                    return;
                }
            }
            Intent intentView = new Intent(Intent.ACTION_VIEW);
            // When pinning is not available, a guide web page on the app's domain is opened in
            // whatever app handles ACTION_VIEW.
            intentView.setData(Uri.parse(FCApplication.getHttpDomian()+"event/#tab=0&event=201808_widget_guide%5E2018"));
            PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, intentView, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                viewPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Moves the Wi-Fi address lookup off the main thread; the result is kept in fields and used in
     * onPostExecute, which runs on the main thread.
     */
    class IPChecker extends AsyncTask<Void, Void, Boolean>{

        private Context mContext;
        private String hostName;
        private String hostAddress;
        private List<Map<String, String>> mVideoFilePaths;
        InetAddress mInetAdress = null;

        /**
         * Returns null and leaves hostName and hostAddress untouched when Wi-Fi reports no address
         * or the lookup fails.
         */
        private InetAddress getIp(){
            WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            int mIpAddress = mWifiInfo.getIpAddress();
            if (mIpAddress == 0) return null; // not on Wi-Fi
            try {
                InetAddress address = InetAddress.getByName(String.format(Locale.US, "%d.%d.%d.%d",
                        (mIpAddress & 0xff), (mIpAddress >> 8 & 0xff), (mIpAddress >> 16 & 0xff), (mIpAddress >> 24 & 0xff)));
                // getByName on a numeric literal does not query DNS, but getHostName may do a
                // reverse lookup, which is one reason this runs in doInBackground.
                hostName = address.getHostName();
                hostAddress = address.getHostAddress();
                return address;
            } catch (UnknownHostException ex) {

            }
            return null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays null when Wi-Fi has no address or UnknownHostException was caught in getIp.
            mInetAdress = getIp();
            // The returned value is ignored; onPostExecute decides by whether mInetAdress is null.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result){
            // The address and names are stored in FCApplication before the DLNA screen is
            // launched.
            if(mInetAdress != null){
                FCApplication.setLocalIpAddress(mInetAdress);
                FCApplication.setHostName(hostName);
                FCApplication.setHostAddress(hostAddress);

                Intent appIntent = new Intent(mContext, DlnaActvity.class);
                PendingIntent appPendingIntent = PendingIntent.getActivity(mContext, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    appPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }else{
                // The "[P2]" suffix tells this failure, no usable Wi-Fi address, apart from the
                // mobile-data toast shown in onReceive.
                Toast.makeText(mContext, "스마트 티비와 동일한 공유기에서 와이파이를 켜주세요[P2].",
                        Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Receives the broadcast's Context; it is used in getIp and again in onPostExecute after
         * the receiver call has returned.
         */
        public void setContext(Context context){
            this.mContext = context;
        }
    }
}
