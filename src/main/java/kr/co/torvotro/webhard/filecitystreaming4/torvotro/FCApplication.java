/*
 * Sets up process-wide state when the app starts and exposes it through static members: analytics,
 * the image loader, the application context, an HTTP client for video and, on Android O and later,
 * two notification channels. Most static methods read or write "1"/"0" string flags and other
 * strings in one private SharedPreferences file named "meflexfilecityApp", reached through
 * mContext, so they depend on onCreate having run. Calls made before that return defaults, do
 * nothing, or use a context passed in by the caller. The SendLog and sendLog methods build JSON
 * events and hand them to jsonCall, which posts them asynchronously on a short-timeout client.
 * Each open event stores a fresh UUID in a static field, and the matching click, seek or close
 * events reuse it, so an open must come first for related events to share one id.
 */
package kr.co.torvotro.webhard.filecitystreaming4.torvotro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import kr.co.torvotro.webhard.dlna.dmc.DMCControl;
import kr.co.torvotro.webhard.dlna.utill.DeviceItem;
import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.control.ExternalStorage;
import kr.co.torvotro.webhard.filecitystreaming4.control.GridControl;
import kr.co.torvotro.webhard.filecitystreaming4.model.C;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.support.model.DIDLContent;
import org.json.JSONException;
import org.json.JSONObject;

public class FCApplication extends MultiDexApplication {
    public static final String TAG = "FCApplication";

    /**
     * Content type used for every request body that jsonCall builds.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Assigned in onCreate; getDefaultTracker reads it, so that method needs onCreate to have run
     * first.
     */
    private static GoogleAnalytics sAnalytics;
    /**
     * Created lazily by getDefaultTracker and then kept for the life of the process.
     */
    private static Tracker sTracker;
    /**
     * Created lazily by getGridControl once mContext is available.
     */
    private static GridControl gridControl = null;

    /**
     * Holds the application context, assigned by initData during onCreate; it stays null until
     * then, and set_fcm_tonken_key and setCampaignCode may fill it from their own argument.
     */
    public static Context mContext = null;



    /**
     * Public static slots shared across the app; nothing in this class assigns them.
     */
    public static DeviceItem deviceItem;
    public static DeviceItem dmrDeviceItem;

    public DIDLContent didl;

    public static AndroidUpnpService upnpService;

    /**
     * Shared by every jsonCall request: 3-second connect and read timeouts, retry on connection
     * failure, no following of SSL redirects and no response cache, so a slow log endpoint gives
     * up quickly.
     */
    static OkHttpClient  mLogSendHttpClient = new OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .followSslRedirects(false)
            .connectTimeout(3000,TimeUnit.MILLISECONDS)
            .readTimeout(3000,TimeUnit.MILLISECONDS)
            .cache(null)
            .build();


    /**
     * Tri-state cache for the LTE download block flag: 2 means not read yet, 1 means blocked and 0
     * means not blocked. is_lte_block fills it on its first successful read, and set_is_lte_block
     * keeps it in step with the stored value.
     */
    private static int mLteDownloadBlockChecked = 2;
    public static boolean isLocalDmr = true;

    public static String getCurrentVidoeItemId() {
        return currentVidoeItemId;
    }

    public static void setCurrentVidoeItemId(String _currentVidoeItemId) {
        currentVidoeItemId = _currentVidoeItemId;
    }

    /**
     * Empty until setCurrentVidoeItemId is called.
     */
    private static String currentVidoeItemId = "";

    Executor executor;

    protected String userAgent;


    public static DMCControl getDmcControl() {
        return dmcControl;
    }

    public static void setDmcControl(DMCControl _dmcControl) {
        dmcControl = _dmcControl;
    }

    /**
     * Null until setDmcControl is called; getDmcControl returns it as stored.
     */
    private static DMCControl dmcControl = null;

    public static String getHostName() {
        return hostName;
    }

    public static void setHostName(String _hostName) {
        hostName = _hostName;
    }

    public static String getHostAddress() {
        return hostAddress;
    }

    public static void setHostAddress(String _hostAddress) {
        hostAddress = _hostAddress;
    }

    private static String hostName;
    private static String hostAddress;

    /**
     * Stored by setLocalIpAddress; nothing in this class reads it.
     */
    private static InetAddress inetAddress = null;

    public static void setLocalIpAddress(InetAddress _inetaddress) {
        inetAddress = _inetaddress;
    }

    /**
     * Order matters: analytics is fetched before anything could call getDefaultTracker, the image
     * loader is configured before any image is shown, and initData sets mContext, which the static
     * preference helpers depend on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sAnalytics =  GoogleAnalytics.getInstance(this);
        initImageLoader(getApplicationContext());

        initData();

        // The video client uses 30-second timeouts, ten times the log client's 3 seconds, and
        // keeps OkHttp's default cache setting.
        mVideoPlayerHttpClent = new OkHttpClient.Builder()
                                    .retryOnConnectionFailure(true)
                                    .followSslRedirects(false)
                                    .connectTimeout(30000,TimeUnit.MILLISECONDS)
                                    .readTimeout(30000,TimeUnit.MILLISECONDS)
                                        .build();
        // Notification channels exist only from API 26. Notifications must name the channel ids
        // "torvotro" or "torvotro_event", and a channel's importance cannot be changed once it
        // exists on a device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // FS 정보 알림
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The information channel uses low importance with no sound, no lights and no
            // vibration, so its notifications arrive silently.
            NotificationChannel mTorvotroNotification = new NotificationChannel(
                    "torvotro",
                    "예시앱 정보 알림",
                    NotificationManager.IMPORTANCE_LOW
            );

            mTorvotroNotification.setDescription("예시앱 정보 알림입니다. ");
            mTorvotroNotification.enableLights(false);
            // Passing a null sound and null audio attributes makes the channel silent.
            mTorvotroNotification.setSound(null, null);
            mTorvotroNotification.setLightColor(Color.BLUE);

            //진동을 사용할것이면 true / 사용하지 않을것이면 false
            mTorvotroNotification.enableVibration(false);
            // Private visibility keeps the notification's content hidden on a secure lock screen.
            mTorvotroNotification.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // createNotificationChannel is only called when the system service was found.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mTorvotroNotification);
            }

            // FS 이벤트 알림
            NotificationChannel mTorvotroEventNotification = new NotificationChannel(
                    "torvotro_event",
                    "예시앱 이벤트 알림 ",
                    NotificationManager.IMPORTANCE_HIGH
            );

            mTorvotroEventNotification.setDescription("예시앱 이벤트 정보 알림입니다. ");
            mTorvotroEventNotification.enableLights(true);
            mTorvotroEventNotification.setLightColor(Color.BLUE);

            //진동을 사용할것이면 true / 사용하지 않을것이면 false
            mTorvotroEventNotification.enableVibration(true);
            // The pattern alternates off and on in milliseconds: it waits 100, vibrates 200,
            // pauses 100, then vibrates 200.
            mTorvotroEventNotification.setVibrationPattern(new long[]{100, 200, 100, 200});
            mTorvotroEventNotification.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mTorvotroEventNotification);
            }

        }

    }

    /*********************************/
    public static GridControl getGridControl() {
        // Creates the GridControl on first use from mContext. If this is called before initData
        // has run, it returns null and does not cache anything, so a later call can still create
        // the instance.
        if(gridControl == null) {
            if(mContext == null) {
                return null;
            } else {
                gridControl = new GridControl(mContext);
            }
        }
        return gridControl;
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker from the global_tracker
     * XML configuration.
     */
    public synchronized Tracker getDefaultTracker() {
        if(sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void initData() {
        // Stores the application context rather than an activity, so the static reference doesn't
        // tie up any screen.
        mContext = this.getApplicationContext();
    }

    /* domain interface :: ST */
    public static void setDomain(String protocol, String domain, String root_domain) {
        C.MARKET_FLATFORMS flatforms = C.MARKET_FLATFORMS.GOOGLE_STORE;
        int market_flat = flatforms.getValue();

        if(mContext == null) return;
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ec = tprefs.edit();
            ec.putString("torvotro_protocol", protocol);
            ec.putString("torvotro_domain", domain);
            ec.putString("torvotro_root_domain", root_domain);
            ec.commit();
        }
    }
    /**
     * Returns the stored domain when one exists. Otherwise it returns a built-in default, which
     * changes when the GOOGLE_STORE constant's value equals 1.
     */
    public static String getDomain() {
        String g_domain = "m.webhard.example";

        if(1 == C.MARKET_FLATFORMS.GOOGLE_STORE.getValue()) g_domain = "m.store-webhard.example";
        if(mContext == null) return g_domain;

        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            return tprefs.getString("torvotro_domain", g_domain);
        }
        return g_domain;
    }
    public static String getHttpDomian() {
        String g_domain = "m.webhard.example";
        String protocol = "http";

        //Google Store 일 경우 도메인 변경
        if(1 == C.MARKET_FLATFORMS.GOOGLE_STORE.getValue()) g_domain = "m.store-webhard.example";

        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            g_domain = tprefs.getString("torvotro_domain", g_domain);
            protocol = tprefs.getString("torvotro_protocol", "http");
        }

        return protocol + "://" + g_domain + "/";
    }
    /**
     * Same lookup as getDomain, but for the root domain key and its own default.
     */
    public static String getRootDomain() {
        String g_domain = "webhard.example";
        if(1 == C.MARKET_FLATFORMS.GOOGLE_STORE.getValue()) g_domain = "store-webhard.example";
        if(mContext == null) return g_domain;

        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            return tprefs.getString("torvotro_root_domain", g_domain);
        }
        return g_domain;
    }
    /* domain interface :: ED */

    /* Google ADT :: ST */
    public static String GoogleADT() {
        String ADT = "NO_ADT";
        if(mContext == null) return ADT;

        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            ADT  = tprefs.getString("GOOGLE_ADT", "NO_ADT");
            if(ADT == null) ADT = "NO_ADT";
        }
        return ADT;
    }

    public static void SetGoogleADT(String adt) {
        if(mContext == null) return;
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor editoer = tprefs.edit();
            editoer.putString("GOOGLE_ADT", adt);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editoer.apply();
        }
    }

    /**
     * True only when setPasswordSetKey is exactly "1". setUsePwdPattern writes that value together
     * with the pattern itself.
     */
    public static boolean isUsePwdPattern() {
        if(mContext == null) return false;

        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String fssetPasswordSetKey = tprefs.getString("setPasswordSetKey", "");
            if(fssetPasswordSetKey == null) fssetPasswordSetKey = "";
            if(fssetPasswordSetKey.equals("1")) return true;
        }
        return false;
    }

    /**
     * Defaults to enabled: no context, no preferences or a missing key all give true, and only a
     * stored value other than "1" (as written, "0") gives false. isUseInnerPlayer,
     * isNextVideoNotice, isShowCoachMarkPlayer and isHotfileNotice follow the same rule.
     */
    public static boolean isUsePushMessage() {
        if(mContext == null) return true;
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String name = tprefs.getString("UsePushMessage","1");
            if(name != null && name.equals("1")) return true;
        } else {
            return true;
        }
        return false;
    }

    /**
     * A true result means videos play in the app's own player; false means an external player is
     * used.
     */
    public static boolean isUseInnerPlayer() {//내부 플레이어에서 실행  true 외부 플레이어에서 실행 false
        if(mContext == null) return true;
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String name = tprefs.getString("UseInnerPlayer","1");
            if(name != null && name.equals("1")) return true;
        } else {
            return true;
        }
        return false;
    }

    public static boolean isNextVideoNotice() {
        if(mContext == null) return true;
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String name = tprefs.getString("setNextVideoNotice","1");
            if(name != null && name.equals("1")) return true;
        } else {
            return true;
        }
        return false;
    }

    public static boolean isShowCoachMarkPlayer() {
        if(mContext == null) return true;
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String name = tprefs.getString("showCoachMarkPlayer","1");
            if(name != null && name.equals("1")) return true;
        } else {
            return true;
        }
        return false;
    }

    /**
     * Unlike the flags above, a missing key reads as "0" and so gives false; only a null mContext
     * or null preferences give true.
     */
    public static boolean isComicVolumeKeyMove() {   //true如果是音量键移动
        if(mContext == null) return true;
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String name = tprefs.getString("IsComicVolumeKeyMove","0");

            if(name.equals("1")) return true;
            else                 return false;
        } else {
            return true;
        }
    }

    /**
     * Returns an empty string when no pattern is stored. It has no mContext guard.
     */
    public static String getPwdPattern() {
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        String fsPwdPatternKey = new String("");

        if(tprefs != null) {
            fsPwdPatternKey = tprefs.getString("setPwdPatternKey","");
        }
        return fsPwdPatternKey;
    }

    /**
     * A null or empty pattern turns the lock off, setting the flag to "0" and clearing the
     * pattern; any other pattern sets the flag to "1" and stores it. Both keys go into one commit,
     * so the flag and the pattern never disagree on disk.
     */
    public static void setUsePwdPattern(String pattern) {
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            if(pattern == null || pattern.length() <= 0) {
                ed.putString("setPasswordSetKey","0");
                ed.putString("setPwdPatternKey", "");
            } else {
                ed.putString("setPasswordSetKey", "1");
                ed.putString("setPwdPatternKey", pattern);
            }

            ed.commit();
        }
    }

    /**
     * These setters write "1" or "0" to match the readers above. Some use commit, which blocks
     * until written; others use apply, which writes asynchronously but is visible to readers at
     * once.
     */
    public static void setUsePushMessage(boolean flag) {
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            if(flag) ed.putString("UsePushMessage","1");
            else     ed.putString("UsePushMessage", "0");
            ed.commit();
        }
    }

    public static void SetUseInnerPlayer(boolean flag) {//内部播放器设置播放true 否则外部播放器播放false
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            if(flag) ed.putString("UseInnerPlayer","1");
            else     ed.putString("UseInnerPlayer", "0");
            ed.commit();
        }
    }
    public static void SetNextVideoNotice(boolean flag) {
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            if(flag) ed.putString("setNextVideoNotice","1");
            else     ed.putString("setNextVideoNotice", "0");
            ed.commit();
        }
    }

    public static void SetShowCoachMarkPlayer(boolean flag) {
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            if(flag) ed.putString("showCoachMarkPlayer","1");
            else     ed.putString("showCoachMarkPlayer", "0");
            ed.apply();
        }
    }

    public static void SetComicVolumeKeyMove(boolean flag) {  //true 音量键被移动时
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            if(flag) ed.putString("IsComicVolumeKeyMove","1");
            else     ed.putString("IsComicVolumeKeyMove", "0");
            ed.apply();
        }
    }

    /* Google ADT :: ED */
    /*********************************/

    public static String getPathExternal_SD() {
        // Returns an empty string if the lookup throws; otherwise it returns whatever
        // ExternalStorage reports.
        String strExtPathSDCard = "";
        try {
            strExtPathSDCard =  ExternalStorage.getExternalSdCardPath(mContext);
        } catch(Exception e ) {
            e.printStackTrace();
        }
        return strExtPathSDCard;
    }
    /**
     * Opt-in flag: false unless "1" is stored, including when there is no context.
     */
    public static boolean isUseExternal_SD() {
        if(mContext == null) return false;
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String name = tprefs.getString("setUseExtSDCard","0");
            if(name.equals("1")) return true;
        } else {
            return false;
        }
        return false;
    }
    public static void setUseExternal_SD(boolean flag) {
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            if(flag)
                ed.putString("setUseExtSDCard","1");
            else
                ed.putString("setUseExtSDCard","0");
            ed.commit();
        }
    }


    /**
     * Same opt-in rule as the SD card flag, under the integrationstorage key.
     */
    public static boolean isIntegrationStoreageFixed() {
        if(mContext == null) return false;
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String name = tprefs.getString("integrationstorage","0");
            if(name.equals("1")) return true;
        } else {
            return false;
        }
        return false;
    }
    public static void setIntegrationStoreageFixed(boolean flag) {
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            if(flag)
                ed.putString("integrationstorage","1");
            else
                ed.putString("integrationstorage","0");
            ed.commit();
        }
    }

    /**
     * Reads preferences only while the cache holds 2. For example, with "1" stored, the first call
     * sets the cache to 1 and returns true, and later calls return true without touching
     * preferences. A null mContext returns false without caching, so a later call retries the
     * read.
     */
    public static boolean is_lte_block() {
        if(FCApplication.mLteDownloadBlockChecked == 2) {
            if(mContext == null)
                return false;
            SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
            if(tprefs != null) {
                String name = tprefs.getString("isLTEDownloadBlock","0");

                if(name.equals("1")) {
                    FCApplication.mLteDownloadBlockChecked = 1;
                    return true;
                }
                else {
                    FCApplication.mLteDownloadBlockChecked = 0;
                }
            } else {
                return false;
            }
            return false;
        } else if(FCApplication.mLteDownloadBlockChecked ==0) return false;
        else if(FCApplication.mLteDownloadBlockChecked ==1) return true;

        return false;
    }

    /**
     * Sets the cache at the same time as the write, so is_lte_block reflects the change
     * immediately, even though apply writes to disk later.
     */
    public static void set_is_lte_block(boolean flag) {
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            if(flag) {
                ed.putString("isLTEDownloadBlock","1");
                mLteDownloadBlockChecked = 1;
            }
            else  {
                ed.putString("isLTEDownloadBlock","0");
                mLteDownloadBlockChecked = 0;
            }
            ed.apply();
        }
    }

    /**
     * The argument only decides whether the method returns early; the read itself goes through
     * mContext. Items are split on "<#", so an empty stored string gives a list with one empty
     * item, not an empty list.
     */
    public static ArrayList<String> get_real_time_search_list(Context context) {
        ArrayList<String> list = new ArrayList<>();
        if(context == null) return list;

        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String tempList = tprefs.getString("RealtimeSearchList","");
            Collections.addAll(list, tempList.split("<#"));
        }
        return list;
    }

    public static void set_real_time_search_list(ArrayList<String> list, Context context) {
        if(context == null) return;
        // Items are joined with "<#", so ["a","b"] is stored as "a<#b". An item that itself
        // contains "<#" comes back as two items.
        String listTogether = TextUtils.join("<#", list);

        SharedPreferences tprefs = context.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {

            String sTempList = tprefs.getString("RealtimeSearchList","");
            // Writes only when the joined string differs from what is stored, which avoids
            // needless disk writes.
            if(!sTempList.equals(listTogether)) {
                SharedPreferences.Editor ed = tprefs.edit();
                ed.putString("RealtimeSearchList",listTogether);
                ed.apply();
            }
        }
    }

    /**
     * Same storage format and rules as the search list, under the RealtimeTagList key.
     */
    public static ArrayList<String> get_real_time_tag_list(Context context) {
        ArrayList<String> list = new ArrayList<>();
        if(context == null) return list;

        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String tempList = tprefs.getString("RealtimeTagList","");
            Collections.addAll(list, tempList.split("<#"));
        }
        return list;
    }

    public static void set_real_time_tag_list(ArrayList<String> list, Context context) {
        if(context == null) return;
        String listTogether = TextUtils.join("<#", list);

        SharedPreferences tprefs = context.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String sTempList = tprefs.getString("RealtimeTagList","");
            if(!sTempList.equals(listTogether)) {
                SharedPreferences.Editor ed = tprefs.edit();
                ed.putString("RealtimeTagList",listTogether);
                ed.apply();
            }
        }
    }

    /**
     * Returns an empty string when no token is stored.
     */
    public static String get_fcm_tonken_key() {
        String fcmtoken = "";
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            fcmtoken= tprefs.getString("fcmtokenkey","");
        }
        return fcmtoken;
    }

    public static void set_fcm_tonken_key(String token, Context context) {
        // Adopts the caller's context when the application hasn't set mContext yet, so the token
        // can still be saved early. The same applies in setCampaignCode.
        if(mContext == null ) {
            mContext = context;
        }

        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            ed.putString("fcmtokenkey",token);
            ed.commit();
        }
    }

    /* App Unique ID */
    public static String getAndroidID(Context context) {
        String devID = "unknown";

        try {
            devID =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch(Exception e) {}

        // When the id is a particular fixed value or "unknown", it falls back to a random UUID
        // saved under unique_id. The UUID is generated on the first such call and the same one is
        // returned afterwards.
        if("9774d56d682e549c".equals(devID) || "unknown".equals(devID) ) {
            SharedPreferences tprefs = context.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
            if(tprefs != null) {
                devID = tprefs.getString("unique_id","unknown");
                if("unknown".equals(devID)) {
                    devID  = UUID.randomUUID().toString();

                    SharedPreferences.Editor editor = tprefs.edit();
                    editor.putString("unique_id", devID);
                    editor.apply();
                }
            }
        }
        return devID;
    }

    public static String getCampaignCode() {
        String campaigncode = "";
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            // The key, including its leading space, must stay identical to the key in
            // setCampaignCode, or the stored value won't be found.
            campaigncode= tprefs.getString(" campaigncode","");
        }
        return campaigncode;
    }

    public static void setCampaignCode(String campaigncode, Context context) {
        if(mContext == null ) {
            mContext = context;
        }

        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            // Removes every "utm_source=" occurrence before storing, so "utm_source=abc" is saved
            // as "abc".
            String tempaigncode = campaigncode.replace("utm_source=","");
            ed.putString(" campaigncode",tempaigncode);
            ed.apply();
        }
    }

    //////////////////////////////////

    public static void setHotfileNotice(boolean flag) {
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            SharedPreferences.Editor ed = tprefs.edit();
            if(flag)
                ed.putString("setRecommandVideoNotice","1");
            else
                ed.putString("setRecommandVideoNotice","0");
            ed.commit();
        }
    }

    public static boolean isHotfileNotice() {
        if(mContext == null) return true;
        SharedPreferences tprefs = mContext.getSharedPreferences("meflexfilecityApp", Context.MODE_PRIVATE);
        if(tprefs != null) {
            String name = tprefs.getString("setRecommandVideoNotice","1");
            if(name != null && name.equals("1")) return true;
        } else {
            return true;
        }
        return false;
    }

    /**
     * Sets up the global ImageLoader, which must happen before it is used to show images; onCreate
     * calls this. Worker threads run at priority NORM_PRIORITY minus 2, which is 3, and the LIFO
     * order loads the newest requests first.
     */
    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();

        ImageLoader.getInstance().init(config);

    }
    /**
     *
     * json
     */

    private static void jsonCall(String url, JSONObject postData) throws JSONException {
        // Uses a callback that only logs the outcome, so the event is fire-and-forget for the
        // caller.
        jsonCall(url, postData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "jsonCall Faild. " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp background thread. Reading the bytes consumes the response
                // body.
                byte[] data = response.body().bytes();
                Log.d(TAG, "jsonCall Surcess. "+ new String(data));
            }
        });
    }

    private static void jsonCall(String url, JSONObject postData, Callback callback) throws JSONException {

        // Adds a "platform" field to the caller's own JSONObject. The first market constant whose
        // value is 1 wins; if none is 1, no field is added.
        if(1 == C.MARKET_FLATFORMS.GOOGLE_STORE.getValue()) postData.put("platform","google");
        else if(1 == C.MARKET_FLATFORMS.ONE_STORE.getValue()) postData.put("platform","one");
        else if(1 == C.MARKET_FLATFORMS.DIRECT.getValue()) postData.put("platform","direct");



        String jsonStr = postData.toString();
        Log.d(TAG, "Send Json Data : " + jsonStr);

        RequestBody body = RequestBody.create(JSON_TYPE, jsonStr);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // enqueue returns at once; the request runs on OkHttp's dispatcher threads and the
        // callback reports the result there.
        mLogSendHttpClient.newCall(request).enqueue(callback);
    }




    /**
     * 리플레이 데이터 로그
     * 리플레이 화면 오픈
     * @param user_id
     * @param bbs_no
     * @param file_no
     */
    private static String replay_uuid = "";
    public static void sendLogReplayMemorysViewerOpen(String user_id, String bbs_no, String file_no)
    {
        JSONObject postData = new JSONObject();
        try {
            postData.put("code","replay_open");
            postData.put("userid",user_id);
            postData.put("bbsno",bbs_no);
            postData.put("fileno",file_no);

            // Each open makes a new id and replaces the previous one, so later clicks are linked
            // to the latest open.
            replay_uuid = UUID.randomUUID().toString();
            postData.put("uuid",replay_uuid);

            jsonCall("http://m.webhard.example/module/player_record.php", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 리플레이 데이터 로그
     * 리플레이 화면 클릭
     * @param user_id
     * @param bbs_no
     * @param file_no
     */
    public static void sendLogReplayMemorysViewerClick(String user_id, String bbs_no, String file_no)
    {
        JSONObject postData = new JSONObject();
        try {
            postData.put("code","replay_click");
            postData.put("userid",user_id);
            postData.put("bbsno",bbs_no);
            postData.put("fileno",file_no);
            // Reuses the id from the latest replay open instead of making a new one.
            postData.put("uuid", replay_uuid);

            jsonCall("http://m.webhard.example/module/player_record.php", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //NextPlayViewer
    private static String next_uuid = "";
    public static void sendLogNextPlayViewOpen(String user_id, String cureent_bbs_no, String cureent_file_no, String next_bbs_no, String next_file_no, String recommend, String next_video_img) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("code","next_open");
            postData.put("userid", user_id);
            postData.put("bbsno",cureent_bbs_no);
            postData.put("fileno",cureent_file_no);
            postData.put("next_bbsno",next_bbs_no);
            postData.put("next_fileno",next_file_no);
            postData.put("recommend_bbsno",recommend);
            postData.put("next_video_img",next_video_img);



            next_uuid  = UUID.randomUUID().toString();
            postData.put("uuid",next_uuid);

            jsonCall("http://m.webhard.example/module/player_record.php", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The long positions are sent as decimal strings, as the open events send their other fields.
     */
    public static void SendLogNextPlayViewClick(String user_id, String cureent_bbs_no, String cureent_file_no, String next_bbs_no, String next_file_no, String recommend, long current_duration, long duration, String next_video_img) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("code","next_click");
            postData.put("userid",user_id);
            postData.put("bbsno",cureent_bbs_no);
            postData.put("fileno",cureent_file_no);
            postData.put("next_bbsno",next_bbs_no);
            postData.put("next_fileno",next_file_no);
            postData.put("recommend_bbsno",recommend);
            postData.put("close_seek",Long.toString(current_duration));
            postData.put("duration", Long.toString(duration));
            postData.put("next_video_img",next_video_img);
            postData.put("uuid", next_uuid);


            jsonCall("http://m.webhard.example/module/player_record.php", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Links the seek to the current playback through play_uuid. Between SendLogPlayClose and the
     * next SendLogPlayOpen, this id is an empty string.
     */
    public static void SendLogVideoSeekMove(String user_id, String bbs_no, String file_no, String state, long current_seek, long seek, long duration, String next_video_img) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("code","move_seek");
            postData.put("userid",user_id);
            postData.put("bbsno",bbs_no);
            postData.put("fileno",file_no);
            postData.put("move_style",state);
            postData.put("current_seek", Long.toString(current_seek));
            postData.put("move_seek",Long.toString(seek));
            postData.put("duration",Long.toString(duration));
            postData.put("uuid",play_uuid);
            postData.put("next_video_img",next_video_img);
            jsonCall("http://m.webhard.example/module/player_record.php", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created by SendLogPlayOpen, shared by seek and close events, and cleared by
     * SendLogPlayClose.
     */
    private static String play_uuid = "";   // 재생 시 uuid
    public static void SendLogPlayClose(String user_id, String bbs_no, String file_no, long duration, long current_duration) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("code","play_close");
            postData.put("userid",user_id);
            postData.put("bbsno",bbs_no);
            postData.put("fileno",file_no);
            postData.put("close_seek",Long.toString(duration));
            postData.put("duration", Long.toString(current_duration));
            postData.put("uuid",play_uuid);
            // The payload already holds the old id, so clearing it here only affects later events.
            play_uuid = "";
            jsonCall("http://m.webhard.example/module/player_record.php", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void SendLogPlayOpen(String user_id, String bbs_no, String file_no) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("code","play_open");
            postData.put("userid",user_id);
            postData.put("bbsno",bbs_no);
            postData.put("fileno",file_no);

            // Every play open starts a new session id, replacing any id still left from an earlier
            // playback.
            play_uuid = UUID.randomUUID().toString();

            postData.put("uuid",play_uuid);
            jsonCall("http://m.webhard.example/module/player_record.php", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to a separate install endpoint and carries no session id.
     */
    public static void SendLogInstall(String android_id, String pakcage, String campaign) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("code","install");
            postData.put("android_id",android_id);
            postData.put("package",pakcage);
            postData.put("campaign",campaign);

            jsonCall("http://m.webhard.example/module/install_record.php", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built in onCreate with 30-second timeouts and null before that; nothing in this class reads
     * it.
     */
    OkHttpClient mVideoPlayerHttpClent;
}
