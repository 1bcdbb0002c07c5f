/*
 * Hosts the site's web interface in two WebViews on a horizontal pager: the main list page on
 * screen 0 and a contents page on screen 1. Page scripts reach native code through an object named
 * AppControl. Each bridge call runs on the WebView's JavaScript thread, so it packs a command name
 * and its arguments into a string list and hands it to WebScriptViewTask. That task's
 * onPostExecute then runs the command on the main thread: navigation, video streaming, downloads,
 * smart-TV, settings, cookies or payment. Downloads go through a bound DownloadService, and the
 * mServiceConnected flag gates every download request. MyWebViewClient routes each URL to an
 * external app, a store page, the comic reader or back into a WebView, and on every finished site
 * page it refreshes the shared cookie parser and the resume-playback banner.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kr.co.torvotro.webhard.dlna.view.DlnaActvity;
import kr.co.torvotro.webhard.ebook.comic.ComicReaderFragment;
import kr.co.torvotro.webhard.ebook.comic.ComicRenderActivity;
import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.control.HorizontalPager;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.CommonUtils;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.model.C;
import kr.co.torvotro.webhard.filecitystreaming4.model.TorvoTroLocalDB;
import kr.co.torvotro.webhard.filecitystreaming4.model.GlobalData;
import kr.co.torvotro.webhard.filecitystreaming4.model.StartDwonloadServiceLimitParam;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItemList;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadService;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadServiceConnection;
import kr.co.torvotro.webhard.filecitystreaming4.service.IDownloadConnectionCallback;
import kr.co.torvotro.webhard.filecitystreaming4.service.IDownloadServiceStub;
import kr.co.torvotro.webhard.filecitystreaming4.service.IntegrationStorageService;
import kr.co.torvotro.webhard.filecitystreaming4.service.NetworkStateReceiver;
import kr.co.torvotro.webhard.misc.OkHttpWebviewCookieHandler;
import kr.co.torvotro.webhard.misc.RealPathUtil;
import kr.co.torvotro.webhard.misc.StringUtilsFC;
import kr.co.torvotro.webhard.misc.UrlUtils;
import kr.co.torvotro.webhard.misc.WebAlertDialogUtil;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.net.URLCodec;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives DownloadService connection events through IDownloadConnectionCallback. Of those
 * callbacks, only onServiceConnected and onServiceDisconnected change state in this class; the
 * download-state callbacks leave it untouched.
 */
public class MainFragment extends Fragment implements IDownloadConnectionCallback {
    private static final String TAG = "MainFragment";
    private static final String TYPE_IMAGE = "image/*";
    /**
     * Query fragment that marks a contents-view page. onPageFinished skips cookie parsing, the
     * resume-banner check and the list-page flag for any URL containing it, so those stay as the
     * last list page left them.
     */
    public static final String WEB_CONTETS_VIEW_PAGE = "pm=board_view";

    /**
     * Which WebView the user is on. curPageType switches between WEB_MAIN and WEB_CONTENTS_VIEW as
     * URLs are routed and pager screens change, and the main-button handler reads it to decide
     * whether to leave the contents screen first.
     */
    public enum WEB_PAGE_TYPE { WEB_MAIN, WEB_CONTENTS_VIEW, WEB_MAX }


    /**
     * Message codes for ViewHandler. msg.obj carries a DownloadItem for code 1 and a
     * DownloadItemList for code 2.
     */
    private static final int HANDLER_MSG_DOWNLOAD_ITEM_STATE = 1;
    /**
     * Screen indices of the HorizontalPager: 0 holds mWebView (the list) and 1 holds
     * mWebContentsView. moveToBack, the screen-switch listener and the click handlers all compare
     * against these two values.
     */
    private final int LIST_VIEW = 0;
    private final int CONTENTS_VIEW = 1;


    private static final int HANDLER_MSG_DOWNLOAD_ITEM_LIST_STATE = 2;
    private DownloadServiceConnection mServiceConnection = null;
    private Intent mServiceIntent = null;
    /**
     * True only between onServiceConnected and onServiceDisconnected. Every download entry point
     * and getDownloadPath check it before calling GetService(), and show a not-connected toast or
     * return null while it is false.
     */
    private boolean mServiceConnected = false;
    /**
     * Request code used when opening FileDownloadActivity, both for the download list and for the
     * file box.
     */
    private static final int FILE_DOWNLOAD_ACTIVITY = 200;
    private View mView;
    WebView mWebView;
    private WebView mWebContentsView;
    private MainFragment.ViewHandler viewHandler = null;
    private TextView mCurrentUrlView;
    /**
     * Request code for the speech recognizer. onActivityResult turns the first recognized phrase
     * into a board_list search, the same way the text search dialog does.
     */
    public static final int VOICE_RECOGNIZE = 100;
    /**
     * Last URL sent to locationUrl or finished in either WebView. webContentsRefresh reloads it
     * into the main WebView, and showSearchDialog reads its search= parameter to prefill the
     * dialog.
     */
    private String curLocationUrl;
    private SearchDialog mSearchDialog = null;
    private OnButtonCallback mButtonClickCallback;
    private ProgressBar loadingProgressBar;
    private MyProgressDialog mDialog = null;
    /**
     * A fresh bridge object is attached as AppControl on every locationUrl call and every
     * contentsView command. These fields hold the most recent objects for the main WebView and the
     * contents WebView.
     */
    private CustomNativeAccess objCustomNativeAccess = null;
    private CustomNativeAccess objCustomNativeContentsView = null;
    private HorizontalPager mPager;
    private ImageView btnLeft;
    private ImageView btnMain;
    private ImageView btnRight;
    private LinearLayout mBottomMenuLayout = null;
    private HashMap<String,Integer> cat_icon_map = null;
    private WEB_PAGE_TYPE curPageType;
    private MyWebViewClient myWebViewClient = null;
    private MyWebViewClient myWebViewClientContentsView = null;
    private String curContentsUrl;
    private String mConentsViewUrl;
    /**
     * Category names reported by the page through set_cur_category and set_cur_category2. While
     * mIsContentsListPage is true, text and voice searches append the first two as the section and
     * sub_sec query values. The third is stored but is not used by the search code.
     */
    private String mSetCategory1 = new String();
    private String mSetCategory2 = new String();
    private String mSetCagetory3 = new String();
    /**
     * Set in onPageFinished from whether the last finished site page URL contained pm=board_list.
     * It decides whether searches are scoped to the current category.
     */
    private boolean mIsContentsListPage = false;
    private WEB_PAGE_TYPE prePageType;
    private int nLogCount = 0;

    /**
     * Must be set before the left menu button is tapped, because mClickListener forwards that
     * button's view id straight to this callback.
     */
    public void setButtonClickCallback(OnButtonCallback callback){
        mButtonClickCallback = callback;
    }

    /**
     * Makes check_replay_memorys run its server lookup at most once per fragment instance. The
     * flag turns true as soon as a logged-in user id is found in the cookies, even if the server
     * later declines to show the banner.
     */
    private boolean mIsReplay_memorys_view_complete = false;

    private View mReplay_memorys_view = null;
    private TextView mReplay_memorys_title_view = null;
    private TextView mReplay_memorys_time_view = null;
    /**
     * JavaScript URL built when the banner is shown. The go button passes it to locationUrl, which
     * runs it in the main WebView; the board and file indexes below are kept for the click log.
     */
    private String mReplay_js = null;
    private String mReplay_BoardIndex = null;
    private String mReplay_FileIndex = null;


    /**
     * Background thread with its own looper, created in onCreateView. startVideoPlay posts the
     * streaming setup to mWorkHandler so that work stays off the main thread.
     */
    private HandlerThread mWorkThread;
    Handler mWorkHandler;
    /**
     * setStartPage may be called before the WebViews are configured. WebViewTask checks this flag
     * once, loads mStartPageUrl instead of the home page, and clears the flag so later reloads use
     * normal navigation.
     */
    private boolean mIsSetStartPage = false;
    private String mStartPageUrl = new String();

    public void setStartPage(String startUrl)
    {
        mIsSetStartPage = true;
        mStartPageUrl = startUrl;
    }

    public MainFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // In the DIRECT build, devices with Play services available get the activity_main_nc
        // layout; every other case uses activity_main. Both layouts must supply every view id
        // looked up in onActivityCreated.
        if(C.MARKET_FLATFORMS.DIRECT.getValue() == 1){
            if( checkPlayServices() ){
                mView = inflater.inflate(R.layout.activity_main_nc, null);
            }else{
                mView = inflater.inflate(R.layout.activity_main, null);
            }
        }else {
            mView = inflater.inflate(R.layout.activity_main, null);
        }

        mWorkThread = new HandlerThread("VideoQueue");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // Layout-stable plus hide-navigation flags lay the content out as if the navigation bar
        // could be hidden. The insets listener below then consumes the system window insets, so
        // child views are not padded for them.
        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        return mView;
    }
    /**
     * Starts from true and returns false only when the activity and its application context are
     * both present and Play services reports anything other than SUCCESS. A detached fragment
     * therefore counts as having Play services.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Activity activity = getActivity();
        boolean available = true;
        if (activity != null) {
            Context ctx = activity.getApplicationContext();
            if(ctx != null) {
                int resultCode = apiAvailability.isGooglePlayServicesAvailable(ctx);
                if (resultCode != ConnectionResult.SUCCESS) {
                    available = false;
                }
            }
        }
        return available;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialised only while still null, so string checks such as contains() in
        // showSearchDialog never meet a null URL before the first page loads.
        if (curLocationUrl == null) {
            curLocationUrl = new String();
        }
        curPageType = WEB_PAGE_TYPE.WEB_MAIN;
        prePageType = WEB_PAGE_TYPE.WEB_MAIN;
        mCurrentUrlView = mView.findViewById(R.id.textCurrentUrl);
        mCurrentUrlView.setVisibility(View.GONE);

        mWebView = mView.findViewById(R.id.webview);
        mWebContentsView = mView.findViewById(R.id.webcontents_view);

        // Identity cookies (android id, OS, app version) are set on the root domain with a leading
        // dot, so every subdomain receives them. They are written here, before WebViewTask loads
        // any page, so the first request already carries them.
        CookieManager.getInstance().setCookie("." + FCApplication.getRootDomain(), "android_id=" + FCApplication.getAndroidID(getContext()));
        CookieManager.getInstance().setCookie("." + FCApplication.getRootDomain(), "app_os=android");
        CookieManager.getInstance().setCookie("." + FCApplication.getRootDomain(), "app_ver=" + getCurrentVersion());
        // When the root domain lacks the co.kr text, the same three cookies are also written for a
        // fixed second domain.
        if (!FCApplication.getRootDomain().contains("co.kr")) {
            CookieManager.getInstance().setCookie(".webhard.example", "android_id=" + FCApplication.getAndroidID(getContext()));
            CookieManager.getInstance().setCookie(".webhard.example", "app_os=android");
            CookieManager.getInstance().setCookie(".webhard.example", "app_ver=" + getCurrentVersion());
        }
        // Exactly one app_market_platfrom cookie is written. The first market flag equal to 1
        // wins, checked in the order GOOGLE_STORE, ONE_STORE, DIRECT; if none equals 1, the cookie
        // is not set.
        if(C.MARKET_FLATFORMS.GOOGLE_STORE.getValue() == 1 ){
            CookieManager.getInstance().setCookie( "."+FCApplication.getRootDomain(), "app_market_platfrom=google");
        }else if(C.MARKET_FLATFORMS.ONE_STORE.getValue() == 1 ){
            CookieManager.getInstance().setCookie( "."+FCApplication.getRootDomain(), "app_market_platfrom=one");
        }else if(C.MARKET_FLATFORMS.DIRECT.getValue() == 1 ) {
            CookieManager.getInstance().setCookie("." + FCApplication.getRootDomain(), "app_market_platfrom=direct");
        }

        mIsReplay_memorys_view_complete = false;
        mReplay_memorys_view = mView.findViewById(R.id.replay_memorys);

        mReplay_memorys_title_view = mView.findViewById(R.id.replay_memorys_text_title);
        mReplay_memorys_time_view  = mView.findViewById(R.id.replay_memorys_text_time);
        // The resume banner swallows every touch, so taps on its background do not reach the
        // WebView underneath. Only its go and close buttons, wired just below, react.
        mReplay_memorys_view.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mView.findViewById(R.id.replay_memorys_go_btn).setOnClickListener(mClickListener);
        mView.findViewById(R.id.replay_memorys_close_btn).setOnClickListener(mClickListener);

        // On re-creation, the main WebView's back/forward state is restored here, and WebViewTask
        // below is skipped because savedInstanceState is non-null.
        if (savedInstanceState != null){
            mWebView.restoreState(savedInstanceState);
        }


        loadingProgressBar = mView.findViewById(R.id.progressbar_Horizontal);
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(0x2B51A2, PorterDuff.Mode.SRC_IN);
        loadingProgressBar.getProgressDrawable().setColorFilter(0x2B51A2, PorterDuff.Mode.SRC_IN);

        // Screens change only from code: sliding is disabled a few lines down, and the listener
        // clears the contents WebView whenever screen 0 becomes current.
        mPager = mView.findViewById(R.id.horizontal_pager);
        mPager.setOnScreenSwitchListener(onScreenSwitchListener);




        mBottomMenuLayout = mView.findViewById(R.id.bottom_menu);
        mView.findViewById(R.id.btn_bottom_back).setOnClickListener(mClickListener);
        mView.findViewById(R.id.btn_bottom_home).setOnClickListener(mClickListener);
        mView.findViewById(R.id.layout_bottom_back).setOnClickListener(mClickListener);
        mView.findViewById(R.id.btn_leftmenu).setOnClickListener(mClickListener);
        mView.findViewById(R.id.btn_rightmenu).setOnClickListener(mClickListener);
        mView.findViewById(R.id.btn_main).setOnClickListener(mClickListener);

        // Local playback history used by the resume banner. It is created before WebViewTask
        // starts, so it exists before any onPageFinished can call check_replay_memorys.
        mPlayerDB   = new TorvoTroLocalDB(getActivity());

        // The cast route button is wired only outside the DIRECT build.
        if(C.MARKET_FLATFORMS.DIRECT.getValue() != 1 ) {
            MediaRouteButton mMediaRouteButton = mView.findViewById(R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), mMediaRouteButton);
        }

        mView.findViewById(R.id.layout_bottom_refresh).setOnClickListener(mClickListener);
        mView.findViewById(R.id.layout_bottom_home).setOnClickListener(mClickListener);
        mView.findViewById(R.id.layout_bottom_point).setOnClickListener(mClickListener);

        mPager.setCurrentScreen(LIST_VIEW, false);
        mPager.setDisableSlide();


        // The main WebView's chrome client also owns popup windows and the file chooser, and
        // moveToBack asks it to close a popup before going back.
        mMainWebviewChromeClient = new MainWebviewChromeClient(getActivity());
        mWebView.setWebChromeClient(mMainWebviewChromeClient);

        // The contents WebView gets a lighter chrome client. It shares the loading progress bar
        // and the JavaScript alert and confirm dialogs, but has no popup or file-chooser handling.
        mWebContentsView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                loadingProgressBar.setProgress(progress);

            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                WebAlertDialogUtil.onJsConfirm(view, url, message, result).show();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {

                WebAlertDialogUtil.onJsAlert(view, url, message, result).show();
                return true;
            }
        });


        // Fresh start only. WebViewTask waits briefly in the background, then configures both
        // WebViews on the main thread and loads the start page or the home page.
        if(savedInstanceState == null) {
            new WebViewTask().execute();
        }


        // The handler holds this fragment weakly. The download service intent is built once, and
        // must exist before bindService passes it to the system.
        viewHandler         = new MainFragment.ViewHandler(this);
        if(mServiceIntent == null){
            mServiceIntent = new Intent(getActivity(), DownloadService.class);
            mServiceIntent.setAction("funnybank.app.service.DownloadService");
        }

        bindService();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // 다운로드가 이어지도록 서비스 연결은 남기고, 닫힌 화면으로는 콜백이 오지 않게 한다
        if (mServiceConnection != null) mServiceConnection.setOnConnectionListener(null);
        super.onDestroy();
    }

    /**
     * Main navigation entry for the list WebView. It brings screen 0 forward, attaches a new
     * CustomNativeAccess as AppControl before loading so the page can call native code, loads the
     * URL and records it in curLocationUrl. A javascript: URL, as the resume banner uses, runs
     * script in the current page instead of navigating. Returns false and does nothing while
     * mWebView has not been looked up.
     */
    public boolean locationUrl(String strUrl) {

        if (mWebView != null) {
            mPager.setCurrentScreen(LIST_VIEW,true);
            mWebView.setVisibility(View.VISIBLE);
            curPageType = WEB_PAGE_TYPE.WEB_MAIN;
            objCustomNativeAccess = new CustomNativeAccess();
            mWebView.addJavascriptInterface(objCustomNativeAccess, "AppControl");
            mWebView.loadUrl(strUrl);
            curLocationUrl = strUrl;
            Log.d(TAG, "location subtitle_url: " + strUrl);


            return true;
        }

        return false;
    }

    /**
     * Opens a new SearchDialog prefilled with the search= value of the current URL. The dismiss
     * listener does the real work: in voice mode it starts speech recognition, otherwise a
     * non-null keyword becomes a board_list search. That search is scoped with section and sub_sec
     * while a list page is shown. Any exception, such as a current URL that new URI cannot parse,
     * ends the method before the dialog is shown.
     */
    public void showSearchDialog() {
        try {
            if( mSearchDialog != null) {
                mSearchDialog = null;
            }

            mSearchDialog = new SearchDialog(getActivity());
            mSearchDialog.mActivity = getActivity();
            mSearchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    SearchDialog tmpDialog = (SearchDialog) dialog;

                    // Toggles the soft keyboard as the dialog closes, using the dialog's own
                    // context.
                    InputMethodManager menager = (InputMethodManager) tmpDialog.getContext2().getSystemService(Context.INPUT_METHOD_SERVICE);
                    menager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    if (tmpDialog.mVoiceRecognition == true) {
                        startVoiceRecognitionActivity();
                    } else if (tmpDialog.mSearchKeyword != null) {

                        String strSearch = new String();
                        if( mIsContentsListPage == true){
                            // Example: keyword k with categories A and B gives
                            // main.php?fm=board&pm=board_list&keyword=k&section=A&sub_sec=B under
                            // the http domain, with each value URL-encoded through CommonUtils.
                            strSearch =  FCApplication.getHttpDomian() + "main.php?fm=board&pm=board_list&keyword=" + CommonUtils.getURLEncode(tmpDialog.mSearchKeyword) + "&section="
                                    + CommonUtils.getURLEncode(mSetCategory1) + "&sub_sec=" + CommonUtils.getURLEncode(mSetCategory2);
                        }else{
                            strSearch =  FCApplication.getHttpDomian() + "main.php?fm=board&pm=board_list&keyword=" + CommonUtils.getURLEncode(tmpDialog.mSearchKeyword);
                        }

                        locationUrl(strSearch);
                    }
                }
            });
            final String curUrl = curLocationUrl;

            mSearchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mSearchDialog.setCancelable(true);
            mSearchDialog.setCanceledOnTouchOutside(false);

            // The current query string is decoded as euc-kr. If several search= pairs are present,
            // the loop keeps the last one, and an empty string is shown when none matches.
            if (curUrl.contains("search=") == true) {
                String searchStr = new String();
                URI uri = new URI(curUrl);
                List<NameValuePair> idx = URLEncodedUtils.parse(uri, "euc-kr");
                for (NameValuePair p : idx) {
                    if (p.getName().equals("search")) {
                        searchStr = p.getValue();
                    }
                }
                mSearchDialog.show2(searchStr);
            } else {
                mSearchDialog.show2("");

            }
        } catch (Exception e) {

        }
    }

    /**
     * Reloads curLocationUrl through locationUrl. That URL may have last finished in the contents
     * WebView, since both clients update it, yet it is always loaded into the main WebView with
     * screen 0 shown.
     */
    public void webContentsRefresh() {
        if (mWebView != null) {
            locationUrl(curLocationUrl);
        }
    }

    /**
     * Back handling in priority order: leave the contents screen, else close an open popup, else
     * let the page go back. Returns false when the press was used up by one of the first two
     * steps, and true in every other case, including after handing back to the page or to the
     * WebView history.
     */
    public boolean moveToBack() {

        if( mPager.getCurrentScreen() == CONTENTS_VIEW ){
            mPager.setCurrentScreen(LIST_VIEW, true);
            curPageType = WEB_PAGE_TYPE.WEB_MAIN;
            return false;
        }

        if (mWebView != null) {

            if( mMainWebviewChromeClient.ClosePopup() == true ){
                return false;
            }

            // Any URL containing the root domain text counts as a site page, and the page's
            // back_location() script decides where back leads. Only pages off the site use the
            // WebView history.
            if( mWebView.getUrl().contains(FCApplication.getRootDomain())){
                mWebView.loadUrl("javascript:back_location();");
            }else if (mWebView.canGoBack() == true) {
                mWebView.goBack();
            }
        }
        return true;
    }

    @Override
    public void onCallbackDownloadFileRegister(String status) {
        String ok = "Set Downlod ok" + status;
    }

    @Override
    public void onCallbackDownloadState(DownloadItem obj) {

    }

    @Override
    public void onCallbackDownloadListState(DownloadItemList obj_list) {

    }

    @Override
    public void onCallbackDownloadThreadBegin() {

    }

    @Override
    public void onCallbackDownloadThreadEnd() {

    }

    @Override
    public void onCallbackNetworkError(String error) {

    }

    /**
     * Runs when DownloadService binds. It marks the service usable, then pushes the storage
     * choice: the external SD path when enabled, or an empty string otherwise. Finally it offers
     * to move content found in a filebong folder on external storage.
     */
    @Override
    public void onServiceConnected() {
        try{
            addLog("다운로드 서비스 연결 성공");
            mServiceConnected = true;

            if (FCApplication.isUseExternal_SD() == true) {
                String newExternalPath = FCApplication.getPathExternal_SD();
                mServiceConnection.GetService().setUseSDCard(newExternalPath);
            } else {
                mServiceConnection.GetService().setUseSDCard("");

            }

            // If that folder exists, the user is asked whether to move its content. On yes, the
            // integration flag is fixed and IntegrationStorageService is started with the folder
            // as source and getDownloadPath() as target. That target is available here because
            // mServiceConnected was set just above.
            File fileboong = new File(Environment.getExternalStorageDirectory(), "filebong");

            if (fileboong.exists()) {

                AlertDialog newFileAlert = new AlertDialog.Builder(getContext())
                        .setTitle("알림")
                        .setMessage("스톤하드에서 다운로드 받으신 컨텐츠를 큐브하드로 이동하시겠습니까?")
                        .setPositiveButton("네", (dialog, which) -> {
                            FCApplication.setIntegrationStoreageFixed(true);
                            IntegrationStorageService.StartIntegrationService(getActivity(), fileboong.getAbsolutePath(), getDownloadPath());
                        })
                        .setNegativeButton("아니오", (dialog, which) -> {

                        }).setCancelable(false).create();

                newFileAlert.setCanceledOnTouchOutside(false);
                newFileAlert.show();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the service stub as is. This class's own download paths check mServiceConnected
     * before using it, and outside callers are expected to check
     * isDownloadConntedDownloadService() the same way.
     */
    public IDownloadServiceStub GetDownloadService(){
        return mServiceConnection.GetService();
    }


    /**
     * Clears mServiceConnected, so download requests show the not-connected toast until the
     * service connects again.
     */
    @Override
    public void onServiceDisconnected() {

        try{
            Toast.makeText(getActivity(),
                    "다운로드 서비스 연결이 끊겼습니다.",
                    Toast.LENGTH_SHORT).show();
            addLog("다운로드 서비스와 연결이 끊겼습니다.");
            mServiceConnected = false;

        }catch (Exception e) {  e.printStackTrace();  }

    }

    /**
     * Binds through the application context, so the binding is not tied to the current activity
     * instance. BIND_AUTO_CREATE starts DownloadService if it is not running. Each call makes a
     * new DownloadServiceConnection with this fragment as listener, and needs both mServiceIntent
     * from onActivityCreated and an attached activity.
     */
    public void bindService(){
        addLog("서비스와 연결 합니다.");

        mServiceConnection = new DownloadServiceConnection();
        mServiceConnection.setOnConnectionListener(this);

        Context context = getActivity().getApplicationContext();
        context.bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void addLog(String txt){
        Log.d(TAG, txt);
    }

    /**
     * Handles two request codes. Speech results become a search URL built like the text dialog's,
     * and file chooser results go to whichever WebView upload callback is pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VOICE_RECOGNIZE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // All matches are logged, but only element 0 is URL-encoded and used as the keyword.
            if (matches.size() > 0) {
                for ( int i = 0 ; i < matches.size() ; i++ ) {
                    Log.d(TAG, "voice Rec Result: " + matches.get(i));
                }
                String voiceSearchResult = CommonUtils.getURLEncode(matches.get(0));
                String searchStr = null;
                if( mIsContentsListPage == true){
                    searchStr =  FCApplication.getHttpDomian() + "main.php?fm=board&pm=board_list&keyword=" + voiceSearchResult + "&section="
                            + CommonUtils.getURLEncode(mSetCategory1) + "&sub_sec=" + CommonUtils.getURLEncode(mSetCategory2);
                }else{
                    searchStr =  FCApplication.getHttpDomian() + "main.php?fm=board&pm=board_list&keyword=" + voiceSearchResult;
                }
                locationUrl(searchStr);
            }
        }

        if( requestCode == INPUT_FILE_REQUEST_CODE ){
            if (resultCode == Activity.RESULT_OK) {
                // On Lollipop and later, the page asked through onShowFileChooser and expects a
                // Uri array. Earlier versions used openFileChooser, which expects a single Uri.
                // Each callback is nulled after being answered, so the next chooser request starts
                // clean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (null == this.mFilePathCallback) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }

                    // A single selection is wrapped in a one-element array. If getResultUri finds
                    // nothing, the array holds one null element.
                    Uri[] results = new Uri[]{getResultUri(data)};

                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                } else {
                    if (null == this.mUploadMessage) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }

                    Uri result = getResultUri(data);

                    Log.d(getClass().getName(), "openFileChooser : "+result);
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else {
                // selection cancelled: release any pending chooser callback
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mFilePathCallback = null;
                mUploadMessage = null;
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Request code shared by every file chooser launch: openFileChooser, onShowFileChooser and
     * imageChooser.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 300;

    /**
     * Pending WebView upload callbacks: mUploadMessage for the single-Uri path and
     * mFilePathCallback for the array path. onActivityResult answers and clears them, and
     * onShowFileChooser answers an older array callback with null before replacing it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * file: URI of a camera temp file created by imageChooser. getResultUri falls back to it when
     * the chooser returns no data.
     */
    private String mCameraPhotoPath;

    private MainWebviewChromeClient mMainWebviewChromeClient = null;

    /**
     * Picks the Uri to hand back to the WebView. With no intent, or an empty data string, it uses
     * the camera photo path, or null when there is none. Otherwise Lollipop and later use the data
     * string as is, while older versions resolve a filesystem path through RealPathUtil and prefix
     * file:, so a path /x/a.jpg becomes file:/x/a.jpg.
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;
        if(data == null || TextUtils.isEmpty(data.getDataString())) {
            if(mCameraPhotoPath != null) {
                result = Uri.parse(mCameraPhotoPath);
            }
        } else {
            String filePath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePath = data.getDataString();
            } else {
                filePath = "file:" + RealPathUtil.getRealPath(getContext(), data.getData());
            }
            result = Uri.parse(filePath);
        }

        return result;
    }

    /**
     * Starts free-form speech recognition with a prompt. The result returns to onActivityResult
     * under VOICE_RECOGNIZE.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra (RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra (RecognizerIntent.EXTRA_PROMPT, "말씀해 보세요 *^^*");
        startActivityForResult(intent, VOICE_RECOGNIZE);
    }

    /**
     * Deferred WebView setup. onPreExecute creates the CookieSyncManager instance, which
     * onPageFinished's CookieSyncManager.getInstance() needs on older versions. doInBackground
     * only sleeps 200 ms. onPostExecute then runs on the main thread, installs clients and
     * settings on both WebViews, and loads the first page.
     */
    private class WebViewTask extends AsyncTask<Void, Void, Boolean> {

        CookieManager cookieManager;
        String sessionCookie = null;

        protected void onPreExecute() {
            CookieSyncManager.createInstance(mView.getContext());
            cookieManager = CookieManager.getInstance();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            SystemClock.sleep(200);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if(sessionCookie != null) {
                cookieManager.setCookie(FCApplication.getDomain(),  sessionCookie);
                CookieSyncManager.getInstance().sync();
            }

            // The two MyWebViewClient instances differ only in page type, which decides whether
            // routed URLs mark the contents view or the main view as current. The popup WebView
            // reuses the main one.
            myWebViewClient = new MyWebViewClient(WEB_PAGE_TYPE.WEB_MAIN);
            myWebViewClientContentsView = new MyWebViewClient(WEB_PAGE_TYPE.WEB_CONTENTS_VIEW);

            mWebView.setWebViewClient(myWebViewClient);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            // Multiple windows plus automatic window opening let window.open reach
            // MainWebviewChromeClient.onCreateWindow, which supplies the popup WebView.
            mWebView.getSettings().setSupportMultipleWindows(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setTextZoom(100);

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                // On Lollipop and later, the main WebView loads http resources inside https pages
                // and accepts third-party cookies; the popup WebView gets the same settings in
                // onCreateWindow.
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                CookieManager mCookieManager = CookieManager.getInstance();
                mCookieManager.setAcceptCookie(true);
                mCookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
            mWebContentsView.setWebViewClient(myWebViewClientContentsView);
            mWebContentsView.getSettings().setJavaScriptEnabled(true);
            mWebContentsView.getSettings().setDomStorageEnabled(true);
            mWebContentsView.getSettings().setTextZoom(100);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // A start page set through setStartPage is used exactly once. Otherwise the site root
            // from getHttpDomian() is loaded, and both paths go through locationUrl so AppControl
            // is attached first.
            if( mIsSetStartPage == true ){
                mIsSetStartPage = false;
                locationUrl(mStartPageUrl);
            }else{
                locationUrl("" + FCApplication.getHttpDomian());
            }
        }
    }

    /**
     * Asks whether to download the file. Yes calls openDownload; No hands the URL to a video
     * player through openStreaming and cancels the dialog.
     */
    private void selectStreamOrDownload(final String url){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setMessage("파일을 다운로드 하시겠습니까?");
        alertbox.setCancelable(false);
        alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                openDownload(url);
            }
        });
        alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                openStreaming(url);

                dialog.cancel();
            }
        });
        AlertDialog enter = alertbox.create();
        enter.setTitle("다운로드/스트림");
        enter.setIcon(R.drawable.icon_72);
        enter.show();
    }

    private void openStreaming(String url){
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setDataAndType(Uri.parse(url), "video/*");
            startActivity(intent);
        }catch (Exception e){
        }
    }

    private void openDownload(String url){
    }

    public boolean isDownloadConntedDownloadService(){
        return mServiceConnected;
    }

    /**
     * Starts one download through the service. On mobile data the user first sees one of two
     * dialogs: a block notice when LTE blocking is on, whose button opens the settings screen in
     * MainActivity, or a data-charge confirmation. On other networks it proceeds directly. A file
     * already complete by vno, name and size opens the file box; a new one starts a NOMAL download
     * with the given limit and opens the download list. Without a connected service, only a toast
     * is shown.
     */
    public void startDownloadServiceLimit(final String vno,final String name, final String md5, final String url, final String fileSize, final String limit) {
        try {
            if(mServiceConnected == true) {
                if( NetworkStateReceiver.getCurrentState(getActivity().getApplicationContext()) == NetworkStateReceiver.TYPE_MOBILE) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
                    if( FCApplication.is_lte_block() == true ){
                        alertbox.setMessage("LTE/3G 다운로드 차단이 설정되어 있습니다.\n\r[설정하기] 에서 LTE/3G 다운로드 차단을 OFF 하신 후 이용해주세요.");
                        alertbox.setCancelable(true);
                        alertbox.setPositiveButton("확인", (dialog, which) -> {
                            if (getActivity() != null) {
                                if (getActivity() instanceof MainActivity) {
                                    MainActivity parent = (MainActivity) getActivity();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "view");
                                    bundle.putString("view", "setting");
                                    parent.switchContent(bundle);
                                }
                            } else {
                                return;
                            }
                            dialog.cancel();
                        });
                    }else{
                        alertbox.setMessage("다운로드 하시겠습니까?\n\r\n\rwi-fi가 아닌 경우 가입하신 요금제에 따라 별도의 요금이 적용될 수 있습니다.");
                        alertbox.setCancelable(false);

                        alertbox.setPositiveButton("네", (dialog, which) -> {
                            try {
                                if( mServiceConnection.GetService().isDownloadComplete(vno,name, fileSize) == true){
                                    Toast.makeText(getActivity(),
                                            "다운로드 완료된 파일입니다. 파일보관함에서 재생가능합니다.",
                                            Toast.LENGTH_SHORT).show();
                                    ArrayList<String> s = new ArrayList<>();
                                    s.add( "openfileboxview");
                                    new WebScriptViewTask().execute(s);
                                }else {
                                    // This mobile-data path passes "0" as the file number, while
                                    // the Wi-Fi path below passes an empty string.
                                    mServiceConnection.GetService().startDownloadSpeedLimit(DownloadService.DOWN_TYPE.NOMAL.name(), vno,"0", name,md5,url, fileSize, limit);
                                    ArrayList<String> s = new ArrayList<>();
                                    s.add( "opendownloadview");
                                    new WebScriptViewTask().execute(s);
                                }
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }).setNegativeButton("아니오", (dialog, which) -> dialog.cancel());
                    }

                    AlertDialog enter = alertbox.create();
                    enter.setTitle("큐브하드");
                    enter.setIcon(R.drawable.icon_32);
                    enter.show();
                } else {
                    if( mServiceConnection.GetService().isDownloadComplete(vno,name,fileSize) == true){
                        Toast.makeText(getActivity(),
                                "다운로드 완료된 파일입니다. 파일보관함에서 재생가능합니다.",
                                Toast.LENGTH_SHORT).show();
                        ArrayList<String> s = new ArrayList<>();
                        s.add( "openfileboxview");
                        new WebScriptViewTask().execute(s);
                    }else {
                        mServiceConnection.GetService().startDownloadSpeedLimit(DownloadService.DOWN_TYPE.NOMAL.name(), vno, "", name, md5, url, fileSize, limit);

                        ArrayList<String> s = new ArrayList<>();
                        s.add( "opendownloadview");
                        new WebScriptViewTask().execute(s);
                    }
                }
            } else {
                Toast.makeText(getActivity(),
                        "죄송합니다. 다운로드 서비스와 연결되지 않았습니다.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Batch form of the method above, with the same network dialogs. Each entry already complete
     * shows a toast, and each other entry starts with its own down type, file number, hash and
     * limit. The number started then picks the next screen. Example: three entries with two
     * complete give count 1 and open the download list, while three complete give 0 and open the
     * file box.
     */
    public void startDownloadServiceLimit(final ArrayList<StartDwonloadServiceLimitParam> download_list) {
        try {
            if(mServiceConnected == true) {

                if( NetworkStateReceiver.getCurrentState(getActivity().getApplicationContext()) == NetworkStateReceiver.TYPE_MOBILE) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
                    if( FCApplication.is_lte_block() == true ){
                        alertbox.setMessage("LTE/3G 다운로드 차단이 설정되어 있습니다.\n\r[설정하기] 에서 LTE/3G 다운로드 차단을 OFF 하신 후 이용해주세요.");
                        alertbox.setCancelable(true);
                        alertbox.setPositiveButton("확인", (dialog, which) -> {
                            if (getActivity() != null) {
                                if (getActivity() instanceof MainActivity) {
                                    MainActivity parent = (MainActivity) getActivity();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "view");
                                    bundle.putString("view", "setting");
                                    parent.switchContent(bundle);
                                }
                            } else {
                                return;
                            }
                            dialog.cancel();
                        });
                    }else{
                        alertbox.setMessage("다운로드 하시겠습니까?\n\r\n\rwi-fi가 아닌 경우 가입하신 요금제에 따라 별도의 요금이 적용될 수 있습니다.");
                        alertbox.setCancelable(false);
                        alertbox.setPositiveButton("네", (dialog, which) -> {
                            try {
                                int count = 0;
                                for (StartDwonloadServiceLimitParam param : download_list) {
                                    if( mServiceConnection.GetService().isDownloadComplete(param.bbsno, param.filename, param.fileSize) == true) {
                                        Toast.makeText(getActivity(),
                                                "다운로드 완료된 파일입니다. 파일보관함에서 재생가능합니다.",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        count++;
                                        mServiceConnection.GetService().startDownloadSpeedLimit(param.downType, param.bbsno, param.fileno, param.filename, param.hash, param.downloadUrl, param.fileSize, param.limit);
                                    }
                                }
                                if( count == 0){
                                    ArrayList<String> s = new ArrayList<>();
                                    s.add("openfileboxview");
                                    new WebScriptViewTask().execute(s);
                                }else{
                                    ArrayList<String> s = new ArrayList<>();
                                    s.add("opendownloadview");
                                    new WebScriptViewTask().execute(s);
                                }
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                    AlertDialog enter = alertbox.create();
                    enter.setTitle("큐브하드");
                    enter.setIcon(R.drawable.icon_32);
                    enter.show();
                } else {

                    int count = 0;
                    for( int i = 0 ; i < download_list.size() ; i++){
                        StartDwonloadServiceLimitParam param = download_list.get(i);
                        if( mServiceConnection.GetService().isDownloadComplete(param.bbsno, param.filename, param.fileSize) == true) {
                            Toast.makeText(getActivity(),
                                    "다운로드 완료된 파일입니다. 파일보관함에서 재생가능합니다.",
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            count++;
                            mServiceConnection.GetService().startDownloadSpeedLimit(param.downType, param.bbsno, param.fileno, param.filename, param.hash, param.downloadUrl, param.fileSize, param.limit);
                        }
                    }

                    if( count == 0 ){
                        ArrayList<String> s = new ArrayList<String>();
                        s.add( "openfileboxview");
                        new WebScriptViewTask().execute(s);
                    }else{
                        ArrayList<String> s = new ArrayList<String>();
                        s.add( "opendownloadview");
                        new WebScriptViewTask().execute(s);
                    }
                }
            } else {
                Toast.makeText(getActivity(),
                        "죄송합니다. 다운로드 서비스와 연결되지 않았습니다.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local playback history. check_replay_memorys prunes and reads it, and the banner's close
     * button removes the user's last record.
     */
    TorvoTroLocalDB                 mPlayerDB           = null;
    /**
     * Shows the resume-playback banner at most once per fragment. It prunes old entries, reads
     * USER_ID from the cookies parsed in onPageFinished, and loads that user's last video record.
     * It then asks app_play_list.php whether the item may be resumed, and fills and shows the
     * banner on a YES reply. With no user id, it returns without setting the done flag, so a page
     * loaded after login retries.
     */
    private void check_replay_memorys(){

        if( mIsReplay_memorys_view_complete == true){
            return;
        }

        mPlayerDB.clearOldVideoInfo();

        String userId = GlobalData.getInstance().mCookieParser.getValue("USER_ID");
        if( userId != null && !userId.equals("") ) {
            mIsReplay_memorys_view_complete = true;
            ArrayList<String> replaz_list = mPlayerDB.GetLastVideoInfo(userId);
            // The record is read by index: 0 board index, 1 file index, 2 title, 4 seek position,
            // 5 duration. Fewer than six entries means no usable record, so nothing is fetched.
            // The user id is passed as a seventh argument.
            if (replaz_list.size() >= 6) {
                Log.d(TAG, " Fire Memorys View ");
                new AsyncTask<String, Void, String>() {

                    @Override
                    protected String doInBackground(String... params){

                        // Values are parsed on the background thread into fields of this task, so
                        // onPostExecute can use them on the main thread.
                        duraction = Long.parseLong(params[5]);
                        seek   = Long.parseLong(params[4]);
                        title       = params[2];
                        boardIndex  = params[0];
                        fileIndex   = params[1];
                        userid      = params[6];

                        // Connect, write and read timeouts are 3 seconds each, which bounds how
                        // late the banner can appear. OkHttpWebviewCookieHandler is the cookie jar
                        // for this request.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                                .writeTimeout(3000, TimeUnit.MILLISECONDS)
                                .readTimeout(3000, TimeUnit.MILLISECONDS)
                                .cookieJar(new OkHttpWebviewCookieHandler())
                                .build();

                        FormBody body = new FormBody.Builder()
                                .add("userid", params[6])
                                .add("bbsidx", boardIndex)
                                .add("fileidx", fileIndex)
                                .build();

                        Request request = new Request.Builder()
                                .url( FCApplication.getHttpDomian() + "module/app_play_list.php")
                                .post(body)
                                .build();

                        try {

                            Response response = client.newCall(request).execute();
                            if (response.isSuccessful()) {

                                return response.body().string();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Network errors and non-2xx replies both yield ERROR, which does not
                        // contain YES, so the banner stays hidden.
                        return "ERROR";
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);


                        if( result.contains("YES") == true){
                            // Example for the resume check below: duration 1000 with seek 960
                            // gives 950 > 960, false, so no banner. Seek 400 gives 950 > 400, so
                            // the banner shows position 400 formatted through StringUtilsFC. A
                            // zero duration or zero seek always passes.
                            mReplay_memorys_title_view.setText( title);
                            // offer resume only if playback stopped before 95% of the duration
                            if( duraction == 0 || seek == 0  || duraction * 0.95 > seek   ){
                                String strTime = String.format("%s 부터 이어보기",StringUtilsFC.generateTime(seek));
                                mReplay_memorys_time_view.setText( strTime );
                                // The stored script calls the page's down_load('replay', board,
                                // file). It runs later, when the go button passes it to
                                // locationUrl.
                                mReplay_js = String.format("javascript:down_load('replay', '%s', '%s');", boardIndex,  fileIndex);
                                mReplay_memorys_view.setVisibility(View.VISIBLE);
                                mReplay_BoardIndex = boardIndex;
                                mReplay_FileIndex = fileIndex;
                                FCApplication.sendLogReplayMemorysViewerOpen(userid, boardIndex, fileIndex);
                            }
                        }
                    }

                    private String title            = null;
                    private String boardIndex       = null;
                    private String fileIndex        = null;
                    private String userid        = null;
                    private long duraction      = 0;
                    private long   seek          = 0;

                }.execute( replaz_list.get(0) , replaz_list.get(1) , replaz_list.get(2) , replaz_list.get(3) , replaz_list.get(4), replaz_list.get(5) , userId);

            }
        }

    }

    /**
     * On mobile data, the user is told to join the same Wi-Fi as the TV. Otherwise IPChecker looks
     * up the Wi-Fi address in the background and opens DlnaActvity if one is found.
     */
    public void startDlnaActvity(){

        if( NetworkStateReceiver.getCurrentState(getActivity()) == NetworkStateReceiver.TYPE_MOBILE) {
            Toast.makeText(getActivity(), "스마트 티비와 동일한 공유기에서 와이파이를 켜주세요.", Toast.LENGTH_SHORT).show();
        }else {
            new IPChecker().execute();
        }
    }

    /**
     * Converts the positional fileplay command into the JSON that fileplay_json uses. Indices 1 to
     * 10 hold url, image, board no, file no, user id, title, file name, play pointer, next index
     * and next file no. url and img_url are URL-encoded as UTF-8 (a space becomes +); the rest are
     * copied as given. Any exception, including a list shorter than 11, drops the request.
     */
    private void startVideoPlay(ArrayList<String> params) {
        try {
            String url          = params.get(1);
            String imgUrl       = params.get(2);
            String bbsno        = params.get(3);
            String fileno       = params.get(4);
            String userid       = params.get(5);
            String title        = params.get(6);
            String filename     = params.get(7);
            String playPointer  = params.get(8);
            String nextIdx      = params.get(9);
            String nextFileno   = params.get(10);
            Log.d(TAG, " info Url = " + url);
            Log.d(TAG, " encode Url = " + URLEncoder.encode(url, "UTF-8"));
            JSONObject playInfo = new JSONObject();
            playInfo.put("url", URLEncoder.encode(url, "UTF-8"));
            playInfo.put("img_url", URLEncoder.encode(imgUrl, "UTF-8"));
            playInfo.put("bbsno", bbsno);
            playInfo.put("fileno", fileno);
            playInfo.put("userid", userid);
            playInfo.put("title", title);
            playInfo.put("filename", filename);
            playInfo.put("play_pointer", playPointer);
            playInfo.put("next_idx", nextIdx);
            playInfo.put("next_fileno", nextFileno);
            startVideoPlay(playInfo.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Runs startStreaming on the worker thread. Its callback returns to the main thread through
     * runOnUiThread with a StartVideoPlayRunnable, and is dropped if the fragment has no activity
     * by then.
     */
    private void startVideoPlay(String jsonData) {
        mWorkHandler.post(() -> FCApplication.getGridControl().startStreaming(getActivity(), jsonData, message -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new StartVideoPlayRunnable(this, message));
            }
        }));
    }

    /**
     * Both methods open FileDownloadActivity, and the file-box variant adds type=FileBox.
     * CLEAR_TOP plus SINGLE_TOP reuses an existing instance at the top of the stack instead of
     * stacking another.
     */
    public void openDownloadActivity() {
        Intent intent = new Intent(getActivity(), FileDownloadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, FILE_DOWNLOAD_ACTIVITY);
    }

    public void openFileBoxActivity() {
        Intent intent = new Intent(getActivity(), FileDownloadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", "FileBox");
        startActivityForResult(intent, FILE_DOWNLOAD_ACTIVITY);
    }

    /**
     * Returns the service's save path, or null when the service is not connected or the remote
     * call fails.
     */
    private String getDownloadPath() {
        String savePath = null;
        try {
            if (mServiceConnected) {
                savePath = mServiceConnection.GetService().getSavePath();
            }
        } catch (Exception e) {
        }
        return savePath;
    }

    /**
     * Finds the device's Wi-Fi IPv4 address off the main thread. If found, it stores the address,
     * host name and host address in FCApplication before opening DlnaActvity; otherwise it shows a
     * Wi-Fi toast.
     */
    class IPChecker extends AsyncTask<Void, Void, Boolean> {

        InetAddress mInetAdress = null;
        private String hostName = null;
        private String  hostAddress = null;
        private List<Map<String, String>> mVideoFilePaths;

        private  InetAddress getIp() {
            WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The int holds the address low byte first: 0x04030201 yields 1.2.3.4. A value of 0
            // means there is no Wi-Fi address.
            int ip = wm.getConnectionInfo().getIpAddress();
            if (ip == 0) return null; // 와이파이에 연결되어 있지 않다

            try {
                // getByName only parses a numeric literal, but getHostName may do a reverse
                // lookup. That network work is why this runs in doInBackground.
                InetAddress addr = InetAddress.getByName( String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff,ip >> 24 & 0xff));
                hostName = addr.getHostName();
                hostAddress = addr.getHostAddress();
                return addr;
            } catch (UnknownHostException e) {
            }
            return null;

        }
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            mInetAdress = getIp();

            // Always returns true; onPostExecute decides by whether mInetAdress was found.
            result = true;
            return result;
        }
        @Override
        protected void onPostExecute(Boolean rst) {

            if (mInetAdress != null){
                FCApplication.setLocalIpAddress( mInetAdress);
                FCApplication.setHostName(hostName);
                FCApplication.setHostAddress(hostAddress);
                Intent intent = new Intent(getActivity(), DlnaActvity.class);
                startActivity( intent);
            } else {
                Toast.makeText(getActivity(), "스마트 티비와 동일한 공유기에서 와이파이를 켜주세요[P2].", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * URL router shared by the main WebView, the contents WebView and popups. mType sets which
     * page type a routed navigation marks as current.
     */
    private class MyWebViewClient extends WebViewClient {
        private WEB_PAGE_TYPE mType;

        public MyWebViewClient( WEB_PAGE_TYPE type ) {
            mType = type;
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            if (url.contains("intent://marifish")) {
                view.loadUrl("about:blank");
                view.goBack();
                checkAppInstalled(view,url, "intent");
            } else {
                super.onLoadResource(view, url);
            }
        }

        /**
         * Both overloads, the string form and the request form from API 24, funnel into
         * preCheckUrl. A true result stops the WebView from loading the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return preCheckUrl( view, url );
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return preCheckUrl( view, request.getUrl().toString() );
        }

        private boolean preCheckUrl(WebView view,String url ){
            Log.d(TAG, "UrlLoading: " + url);

            // URLs containing this scheme are left to the WebView.
            if(url.contains("naversearchapp:")){
                return false;
            }

            // tel: links open the dialer when the device has telephony, and an info dialog
            // otherwise. Either way, the WebView does not load them.
            if( url.startsWith("tel:") ){
                if (getActivity().getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_TELEPHONY)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    getActivity().startActivity(intent);
                } else {
                    new AlertDialog.Builder(view.getContext())
                            .setTitle("알림")
                            .setMessage(
                                    "현재 기기는 전화 기능을 지원하지 않습니다. \n전화가 되는 기기로 1600-0000 번호로 전화를 하시면 됩니다.")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).setCancelable(false).create().show();
                }
                return true;
            }else if( url.startsWith("intent") ){
                return   checkAppInstalled(view,url,"intent");
            }else if(url != null && url.startsWith("market://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        startActivity(intent);
                    }
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }else if( (url.startsWith("http://") || url.startsWith("https://")) ){

                // Comic viewer links on cartoon. hosts open in ComicRenderActivity in streaming
                // mode, with bbs_no, pid, title and filename taken from the query; title and
                // filename default to empty strings. The page's contents_view2 script is called
                // first with the board number.
                if( (url.contains("cartoon.") ) && url.contains("view_full.php") == true ){
                        String bbs_no = UrlUtils.getQueryParameter(url, "bbs_no");
                        String pid = UrlUtils.getQueryParameter(url, "pid");
                        String title = UrlUtils.getQueryParameter(url, "title", "");
                        String filename = UrlUtils.getQueryParameter(url, "filename", "");
                        mWebView.loadUrl("javascript:contents_view2(\"" + bbs_no + "\");");
                        Log.d(TAG, "bbsidx :" + bbs_no + "  pid :" + pid + "  title:" + title);
                        Intent intent = new Intent(getActivity(), ComicRenderActivity.class);
                        intent.putExtra("PARAM_MODE", ComicReaderFragment.Mode.MODE_STREAMING);
                        intent.putExtra("PARAM_BBSIDX", bbs_no);
                        intent.putExtra("PARAM_PID", pid);
                        intent.putExtra("PARAM_TITLE", title);
                        intent.putExtra("PARAM_FILENAME", filename);
                        startActivity(intent);
                        return true;
                }
                // AppControl이 붙은 웹뷰에는 사이트 밖의 페이지를 열지 않고 브라우저로 넘긴다
                String host = Uri.parse(url).getHost();
                if ((view == mWebView || view == mWebContentsView) && host != null && !host.equals(FCApplication.getRootDomain()) && !host.endsWith("." + FCApplication.getRootDomain())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            }else{
                return checkAppInstalled(view,url,"customLink");
            }

            mCurrentUrlView.setText(url);
            // Contents-view navigations. .mp4 links go to a video player. The point-charge URL is
            // redirected to the main WebView through locationUrl, which also returns to screen 0.
            // Anything else loads in place.
            if( mType == WEB_PAGE_TYPE.WEB_CONTENTS_VIEW) {
                curPageType = WEB_PAGE_TYPE.WEB_CONTENTS_VIEW;
                if (url.contains(".mp4") == true) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    startActivity(intent);
                } else if( url.startsWith(FCApplication.getHttpDomian() + "main.php?fm=charge&pm=new_point") ){
                    locationUrl(FCApplication.getHttpDomian() + "main.php?fm=charge&pm=new_point");
                }else {
                    view.loadUrl(url);
                }
            }else{
                curPageType = WEB_PAGE_TYPE.WEB_MAIN;
                // In the main view, any URL containing market, http ones included, is opened with
                // an external VIEW intent instead of loading.
                if( url.contains("market")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else {
                    view.loadUrl(url);
                }
            }
            return true;
        }

        /**
         * Dispatches to the parser for the given header. Unknown headers return false, so the
         * WebView loads the URL.
         */
        private boolean checkAppInstalled(WebView view,String url ,final String header) {

            if(header.equals("intent")) {
                return intentSchemeParser( view, url);
            }else if(header.equals("customLink")) {
                return customSchemeParser(view, url);
            }
            return false;
        }

        /**
         * Handles intent: URIs. When no activity resolves and the intent names a package, it opens
         * that package's store page. Otherwise it opens the intent's data URI with a plain VIEW
         * intent. A parse error, or no activity for that VIEW, returns false and leaves the URL to
         * the WebView.
         */
        private boolean intentSchemeParser(WebView view,String url) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (getActivity().getPackageManager().resolveActivity(intent, 0) == null) {
                    String packagename = intent.getPackage();
                    if (packagename != null) {
                        Uri uri = Uri.parse("market://details?id=" + packagename);
                        Intent market = new Intent(Intent.ACTION_VIEW, uri);

                        startActivity(market);
                        return true;
                    }
                }

                Uri uri = Uri.parse(intent.getDataString());


                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);

                Log.d(TAG, " intentSchemeParser Url: " + url);
                Log.d(TAG, " intentSchemeParser: " + uri.toString());


                startActivity(intent2);
                return true;
            } catch (URISyntaxException ex) {
            } catch (ActivityNotFoundException e) {
            }

            return false;
        }

        // Opens the payment/security app that handles the scheme, or its store page when it is not installed
        private boolean customSchemeParser(WebView view,String url) {

            // Each branch pairs a URL scheme prefix with the package of the app that handles it,
            // and repeats the same install check, data-URI launch and store fallback. Some
            // packages are reached from more than one prefix.
            if (url.startsWith("shinhan-sr-ansimclick://")) {
                final String packageName = "com.shcard.smartpay";

                // When the app is installed, the URL is parsed as an intent URI and only its data
                // string is opened. A parse error skips to the false return at the end.
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

            } else if (url.startsWith("mpocket.online.ansimclick://")) {
                final String packageName = "kr.co.samsungcard.mpocket";
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

            } else if (url.startsWith("hdcardappcardansimclick://")) {
                final String packageName = "com.hyundaicard.appcard";
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

            } else if (url.startsWith("droidxantivirusweb:")) {
                final String packageName = "net.nshc.droidxantivirus";
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

            } else if (url.startsWith("vguardstart://") || url.startsWith("vguardend://")) {
                final String packageName = "kr.co.shiftworks.vguardweb";
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
            } else if (url.startsWith("hanaansim")) {
                final String packageName = "com.ilk.visa3d";
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
            } else if ((url.startsWith("nhappcardansimclick://"))) {
                final String packageName = "nh.smart.mobilecard";
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

            } else if (url.startsWith("ahnlabv3mobileplus")) {
                final String packageName = "com.ahnlab.v3mobileplus";
                if( chkAppInstalled( view , packageName) == true ) {
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
            } else if (url.startsWith("smartxpay-transfer://")) {
                final String packageName = "kr.co.uplus.ecredit";
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

            } else if (url.startsWith("hyundaicardappcardid://")) {

                final String packageName = "com.hyundaicard.appcard";
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

            } else if (url.startsWith("kb-auth://")) {
                final String packageName = "com.kbcard.cxh.appcard";
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
            } else if (url.startsWith("supertoss://")) {
                final String packageName = "viva.republica.toss";
                if( chkAppInstalled( view , packageName) == true ){
                    try {
                        Uri uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
            }

            // Schemes not in the table return false, so the WebView tries to load them itself.
            return false;
        }

        /**
         * An app counts as installed when getPackageInfo finds its package name;
         * NameNotFoundException means it is absent.
         */
        private boolean chkAppInstalled( WebView view,String pkgName ){
            boolean isExist = false;

            PackageManager pkgMgr = getActivity().getPackageManager();

            try {
                pkgMgr.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
                isExist = true;
            } catch (PackageManager.NameNotFoundException e) {
                isExist = false;
            }

            return  isExist;
        }

        /**
         * The shared progress bar is shown when a page starts in any WebView using this client,
         * and hidden on finish. The chrome clients fill in its progress.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingProgressBar.setVisibility(View.VISIBLE);


        }
        /**
         * Records the finished URL as curLocationUrl, whichever WebView finished it. For site
         * pages other than contents views, it rebuilds the shared cookie parser from the WebView
         * cookies (the source of USER_ID), runs the resume-banner check and notes whether a board
         * list is shown. Cookies are then persisted: CookieSyncManager before Lollipop,
         * CookieManager.flush() after.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingProgressBar.setVisibility(View.GONE);

            Log.d(TAG, "Page Finished : " + url);

            curLocationUrl = url;


            // Example: a root-domain URL with pm=board_list sets mIsContentsListPage to true, and
            // one with pm=board_view skips this whole block, keeping the previous flag.
            if( ((url.contains(FCApplication.getRootDomain())) && !url.contains(WEB_CONTETS_VIEW_PAGE) ) ){
                String cookieString = CookieManager.getInstance().getCookie(url);
                // Cleared before parsing, so values from the previous page's cookies do not linger
                // in the parser.
                GlobalData.getInstance().mCookieParser.clear();
                GlobalData.getInstance().mCookieParser.parseCookieString(url, cookieString);
                check_replay_memorys();
                mIsContentsListPage = url.contains("pm=board_list");
            }

            if(url.contains("cert.vno.co.kr")){

                view.setInitialScale(26);

            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);


        }
    }

    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep a destroyed
     * fragment in memory. It switches on the two download message codes and returns early on a
     * null payload.
     */
    public class ViewHandler extends Handler {

        private final WeakReference<MainFragment> mFragment;
        public ViewHandler(MainFragment fragment) {
            this.mFragment = new WeakReference<MainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            DownloadItem obj;
            DownloadItemList obj_list;

            switch(msg.what){
                case HANDLER_MSG_DOWNLOAD_ITEM_STATE:

                    obj = (DownloadItem) msg.obj;
                    if (obj == null)
                        return;


                    break;

                case HANDLER_MSG_DOWNLOAD_ITEM_LIST_STATE:

                    obj_list = (DownloadItemList) msg.obj;
                    if (obj_list == null)
                        return;


                    break;
            }

        }
    }

    /**
     * Moves bridge commands onto the main thread. doInBackground only copies the list, and
     * onPostExecute, which AsyncTask runs on the main thread, dispatches on element 0 with the
     * rest as arguments. Commands match with equals, except openfileboxview and opensmarttvview,
     * which use contains. Any exception in a command, such as a missing index, is caught and
     * printed.
     */
    private class WebScriptViewTask extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {

            return new ArrayList<String>(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<String>  result) {
            try {

                // switch_menu asks the activity's mMainFragment, which need not be this instance,
                // to load the my-page URL.
                if( result.get(0).equals( "switch_menu") ){

                    if (getActivity() == null) {
                        return;
                    } else if (getActivity() instanceof MainActivity) {
                        MainFragment f = ((MainActivity) getActivity()).mMainFragment;
                        f.locationUrl(FCApplication.getHttpDomian() + "main.php?fm=mypage&pm=main");
                    }

                } else if( result.get(0).equals( "setting_menu") ){

                    if (getActivity() == null) {
                        return;
                    } else if (getActivity() instanceof MainActivity) {
                        MainActivity parent = (MainActivity) getActivity();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "view");
                        bundle.putString("view", "setting");

                        parent.switchContent(bundle);
                    }

                }else if( result.get(0).equals( "switch_main_web") ){

                    mPager.setCurrentScreen(LIST_VIEW, true);
                    mWebView.setVisibility(View.VISIBLE);

                }
                else if( result.get(0).equals( "main")){

                    // main with an argument containing close only returns to the list screen. Any
                    // other argument is loaded there as a URL.
                    if( result.get(1).contains("close")){
                        mPager.setCurrentScreen(LIST_VIEW, true);
                    }else{
                        mPager.setCurrentScreen(LIST_VIEW, true);
                        locationUrl(result.get(1));
                    }

                } else if( result.get(0).equals( "contentsView") ){

                    // contentsView shows screen 1, marks it current, attaches a fresh AppControl
                    // bridge to the contents WebView, and loads the URL built in contents_view.
                    mPager.setCurrentScreen(CONTENTS_VIEW,true);
                    curPageType = WEB_PAGE_TYPE.WEB_CONTENTS_VIEW;

                    objCustomNativeContentsView = new CustomNativeAccess();
                    mWebContentsView.addJavascriptInterface(objCustomNativeContentsView, "AppControl");
                    mWebContentsView.loadUrl(result.get(1));
                }else if( result.get(0).equals( "service_view")){

                }else if(result.get(0).equals( "checkversion")){
                    String version = getCurrentVersion();
                    // Replies to the page through its onAppVersion() script with the versionName
                    // from getCurrentVersion.
                    mWebView.loadUrl("javascript:onAppVersion('" + version + "')");

                }else if( result.get(0).equals("fileplay")){
                    startVideoPlay(result);
                }else if( result.get(0).equals( "fileplay_json")){
                    startVideoPlay(result.get(1));
                } else if (result.get(0).equals( "fd_file_ebook_play")) {
                    String bbsidx = result.get(1);
                    String pid = result.get(2);
                    String title = result.get(3);
                    String filename = result.get(4);
                    mWebView.loadUrl("javascript:contents_view2(\"" + bbsidx + "\");");
                    Log.d(TAG, "bbsidx :" + bbsidx + "  pid :" + pid + "  title:" + title);
                    Intent intent = new Intent(getActivity(), ComicRenderActivity.class);
                    intent.putExtra("PARAM_MODE", ComicReaderFragment.Mode.MODE_STREAMING);
                    intent.putExtra("PARAM_BBSIDX", bbsidx);
                    intent.putExtra("PARAM_PID", pid);
                    intent.putExtra("PARAM_TITLE", title);
                    intent.putExtra("PARAM_FILENAME", filename);
                    startActivity(intent);
                }else if( result.get(0).equals( "filedownload_limit")) {
                    String bbsno    = result.get(1);
                    String url      = result.get(2);
                    String fileno   = result.get(3);
                    String filename = result.get(4);
                    String hash     = result.get(5);
                    String filesize = result.get(6);
                    String limit    = result.get(7);
                    Log.d(TAG,"FileDownload Url : " + url );
                    // The page's contents_view2 script is called with the board number before the
                    // download request is made.
                    mWebView.loadUrl("javascript:contents_view2(\"" + bbsno + "\");");
                    startDownloadServiceLimit(bbsno, filename, hash, url, filesize, limit);
                }else if(result.get(0).equals( "filedownload_limit_json")) {

                    // Expects an object with a fileinfo array. Each element needs bbsno, filename,
                    // hash, a URL-encoded url (decoded here), filesize and limitSpeed, and may
                    // carry type and fileno. When the service is not connected, nothing happens
                    // and no toast is shown.
                    String jsondata   = result.get(1);
                    try {
                        JSONObject obj = new JSONObject(jsondata);
                        JSONArray fileinfo = obj.getJSONArray("fileinfo");


                        if ( isDownloadConntedDownloadService() == true ) {
                            try {
                                ArrayList<StartDwonloadServiceLimitParam> downloadArray = new ArrayList<StartDwonloadServiceLimitParam>();

                                for (int jj = 0; jj < fileinfo.length(); jj++) {
                                    JSONObject inner = fileinfo.getJSONObject(jj);
                                    StartDwonloadServiceLimitParam param = new StartDwonloadServiceLimitParam();
                                    param.bbsno = inner.getString("bbsno");
                                    param.filename = inner.getString("filename");
                                    param.hash = inner.getString("hash");
                                    param.downloadUrl = new String(URLCodec.decodeUrl(inner.getString("url").getBytes()));
                                    param.fileSize = inner.getString("filesize");
                                    param.limit = inner.getString("limitSpeed");
                                    param.init = "1";
                                    downloadArray.add(param);
                                    if (inner.has("type") && inner.getString("type").contains("GRID")) {

                                        // files under 30 MB are downloaded normally even when grid is offered
                                        if (Long.valueOf(param.fileSize) < 31457280) {
                                            // 31457280 is 30 × 1024 × 1024. Example: filesize
                                            // 20971520 with a GRID type is sent as NOMAL, and
                                            // 52428800 as GRID. Entries whose type lacks GRID
                                            // always use NOMAL and file number 0.
                                            param.downType = DownloadService.DOWN_TYPE.NOMAL.name();
                                        } else {
                                            param.downType = DownloadService.DOWN_TYPE.GRID.name();
                                        }
                                        param.fileno = inner.has("fileno") == true ? inner.getString("fileno") : "0";

                                    } else {
                                        param.downType = DownloadService.DOWN_TYPE.NOMAL.name();
                                        param.fileno = "0";
                                    }
                                }

                                startDownloadServiceLimit(downloadArray);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }else if( result.get(0).equals( "fire_payment_request")){

                    // Arguments are the in-app product id, the unique transaction id and a uri,
                    // passed on to payment_request.
                    String inapp_id = result.get(1);
                    String unique_pay_id = result.get(2);
                    String uri = result.get(3);

                    payment_request( inapp_id, unique_pay_id,uri);

                }else if( result.get(0).equals("opendownloadview")){
                    openDownloadActivity();
                }else if( result.get(0).contains("openfileboxview")){
                    openFileBoxActivity();
                }else if( result.get(0).contains("opensmarttvview")){

                    startDlnaActvity();
                } else if (result.get(0).equals("reload")) {
                    mWebView.reload();
                } else if (result.get(0).equals("app_set_cookie")) {

                    // Writes key=value for the given domain with a leading dot, so its subdomains
                    // receive the cookie too.
                    String domain = result.get(1);
                    String key = result.get(2);
                    String value = result.get(3);
                    CookieManager.getInstance().setCookie( "."+domain, key+"="+value);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Object exposed to page scripts as AppControl. Its methods run on the WebView's JavaScript
     * bridge thread, not the main thread. Most only queue a command list through
     * WebScriptViewTask; a few read or write application state or fragment fields directly.
     */
    public class CustomNativeAccess {
        CustomNativeAccess() { }

        @JavascriptInterface
        public void fc_set_google_adt(String googleAdt) {
            FCApplication.SetGoogleADT( googleAdt);
        }

        @JavascriptInterface
        public String fc_get_google_adt() {
            return FCApplication.GoogleADT();
        }

        @JavascriptInterface
        public void loading_s() {

            showLoading();
        }

        @JavascriptInterface
        public void loading_h() {

            hideLoadiing();
        }

		/**
		 * md is a path relative to the site root and is appended to getHttpDomian() to form the
		 * contents URL.
		 */
		@JavascriptInterface
        public void contents_view(final String md) {
            mConentsViewUrl = FCApplication.getHttpDomian() + md;
            ArrayList<String> s = new ArrayList<String>();
            s.add( "contentsView");
            s.add( mConentsViewUrl);
            new WebScriptViewTask().execute(s);
        }

        @JavascriptInterface
        public void go_main_list() {
            ArrayList<String> s = new ArrayList<String>();
            s.add( "main");
            s.add( "close");
            new WebScriptViewTask().execute(s);
        }
        @JavascriptInterface
        public void go_main_url(final String md) {
            String urlString = FCApplication.getHttpDomian() + md;
            ArrayList<String> s = new ArrayList<String>();
            s.add( "main");
            s.add( urlString);
            new WebScriptViewTask().execute(s);
        }

        @JavascriptInterface
        public void go_invite_friend_view(){
            ArrayList<String> s = new ArrayList<String>();
            s.add( "service_view");
            s.add( "invite_friendView");
            new WebScriptViewTask().execute(s);
        }
        @JavascriptInterface
        public void check_version(){
            ArrayList<String> s = new ArrayList<String>();
            s.add( "checkversion");
            new WebScriptViewTask().execute(s);
        }

        /**
         * Called on the bridge thread; the search code reads these fields later on the main
         * thread.
         */
        @JavascriptInterface
        public void set_cur_category(final String first, final String second){
            mSetCategory1 = first;
            mSetCategory2 = second;
            Log.d(TAG, "Set Cate: " + mSetCategory1 + " " + mSetCategory2);
        }

        @JavascriptInterface
        public void set_cur_category2(final String first, final String second, final String third){
            mSetCategory1 = first;
            mSetCategory2 = second;
            mSetCagetory3 = third;
            Log.d(TAG, "Set Cate2: " + mSetCategory1 + " " + mSetCategory2);
        }

        /**
         * The order in which arguments are added fixes the list indices that
         * startVideoPlay(ArrayList) reads: url is index 1 and next_fileno is index 10.
         */
        @JavascriptInterface
        public void fd_file_playstart(final String url, final String img, final String bbsno, final String fileno, final String userid, final String title, final String filename, final String play_pointer, final String next_idx, final String next_fileno) {

            Log.d(TAG, "Fire ..... fd_file_playstart" );
            ArrayList<String> s = new ArrayList<String>();
            s.add( "fileplay");
            s.add( url);
            s.add( img);
            s.add( bbsno);
            s.add( fileno);
            s.add( userid);
            s.add( title);
            s.add( filename);
            s.add( play_pointer);
            s.add( next_idx);
            s.add( next_fileno);
            new WebScriptViewTask().execute(s);
        }
        @JavascriptInterface
        public void fd_file_playstart_json(final String jsonData) {

            Log.d(TAG, "Fire ..... fd_file_playstart_json" );
            Log.d(TAG, jsonData);
            ArrayList<String> s = new ArrayList<String>();
            s.add( "fileplay_json");
            s.add( jsonData);
            new WebScriptViewTask().execute(s);

        }

        @JavascriptInterface
        public void fd_file_ebook_play(
                                       final String bbsidx, final String pid, final String title, final String filename) {

            Log.d(TAG, "Fire ..... fd_file_ebook_play" );
            ArrayList<String> s = new ArrayList<String>();
            s.add("fd_file_ebook_play");
            s.add(bbsidx);
            s.add(pid);
            s.add(title);
            s.add(filename);
            new WebScriptViewTask().execute(s);
        }

        /**
         * Arguments are stored in this order and read back by index 1 to 7 in the
         * filedownload_limit branch of WebScriptViewTask.
         */
        @JavascriptInterface
        public void fd_file_download_limit(final String bbsno, final String url, final String fileno, final String filename, final String hash, final String filesize,final String limit) {

            Log.d(TAG, "Download Start Limit");
               ArrayList<String> s = new ArrayList<String>();
            s.add( "filedownload_limit");
            s.add( bbsno );
            s.add( url );
            s.add( fileno );
            s.add( filename );
            s.add( hash);
            s.add( filesize);
            s.add( limit);
            new WebScriptViewTask().execute(s);
        }

        @JavascriptInterface
        public void fd_file_download_limit_json(final String jsonData) {

            Log.d(TAG, "Download Start Limit json\n" + jsonData );
            ArrayList<String> s = new ArrayList<String>();
            s.add( "filedownload_limit_json");
            s.add( jsonData);
            new WebScriptViewTask().execute(s);
        }


        @JavascriptInterface
        public void  fd_open_download_view() {
            ArrayList<String> s = new ArrayList<String>();
            s.add( "opendownloadview");
            new WebScriptViewTask().execute(s);
        }

        @JavascriptInterface
        public void  fd_open_filebox_view() {
            ArrayList<String> s = new ArrayList<String>();
            s.add( "openfileboxview");
            new WebScriptViewTask().execute(s);
        }

        @JavascriptInterface
        public void fd_smart_tv_view(){

            ArrayList<String> s = new ArrayList<String>();
            s.add( "opensmarttvview");
            new WebScriptViewTask().execute(s);
        }

        @JavascriptInterface
        public void fd_open_setting_box() {
            ArrayList<String> s = new ArrayList<String>();
            s.add( "setting_menu");
            new WebScriptViewTask().execute(s);
        }

        @JavascriptInterface
        public void switch_menu() {
            ArrayList<String> s = new ArrayList<String>();
            s.add( "switch_menu");
            new WebScriptViewTask().execute(s);
        }

        @JavascriptInterface
        public void switch_main_web( ){
            ArrayList<String> s = new ArrayList<String>();
            s.add( "switch_main_web");
            new WebScriptViewTask().execute(s);
        }

        @JavascriptInterface
        public void fire_payment_request(final String appid,final String tid ,final String uri){
            ArrayList<String> s = new ArrayList<String>();
            s.add( "fire_payment_request");
            s.add( appid );
            s.add( tid );
            s.add( uri);
            new WebScriptViewTask().execute(s);
        }

        /**
         * The FCM token is returned directly to the script from FCApplication, without going
         * through the main thread.
         */
        @JavascriptInterface
        public String get_fcm_tokenkey(){
            return FCApplication.get_fcm_tonken_key();
        }

        /**
         * Topic subscription and unsubscription are called directly from the bridge thread, and
         * their results are not observed.
         */
        @JavascriptInterface
        public void in_fcm_topic( final String topic){
             FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        @JavascriptInterface
        public void un_fcm_topic(final String topic){
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

        @JavascriptInterface
        public void reload() {
            ArrayList<String> s = new ArrayList<String>();

            s.add("reload");
            new WebScriptViewTask().execute(s);
        }

        @JavascriptInterface
        public void app_set_cookie(final String domain, final String key,final String value){
            ArrayList<String> s = new ArrayList<String>();
            s.add( "app_set_cookie");
            s.add( domain);
            s.add( key );
            s.add( value );
            new WebScriptViewTask().execute(s);
        }


    }

    /**
     * Reads versionName for this package, and returns Unknown if the package lookup fails. Used
     * for the app_ver cookie and for the checkversion reply.
     */
    public String getCurrentVersion(){
        String mVersion = new String("Unknown");
        try {
            mVersion = getActivity().getPackageManager().getPackageInfo( mView.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mVersion;
    }

    /**
     * Each call creates a new dialog in mDialog. hideLoadiing dismisses only the most recent one
     * and leaves the field set.
     */
    public void showLoading() {

        mDialog = MyProgressDialog.show(mView.getContext(), "", "Loading", true, true, null);
    }

    public void hideLoadiing() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Returns the cast session only when the host activity is MainActivity, and null otherwise or
     * when detached.
     */
    public CastSession getCastSession(){

        if (getActivity() == null) {
            return null;
        } else if (getActivity() instanceof MainActivity) {
            MainActivity f = (MainActivity) getActivity();
            return f.getCastSession();
        }

        return null;
    }

    /**
     * Callback for the in-app payment plugin. Errors go to the page's one_store_pay_error with the
     * three values quoted. A response is posted to the server by SendPaymentReport along with
     * mInappId and mUniquePayId, which payment_request stores before sending.
     */
    private IapPlugin.RequestCallback mInappRequestCallback = new IapPlugin.RequestCallback() {
        @Override
        public void onError(String response, String errorCode, String description) {
            String pay_error = String.format("javascript:one_store_pay_error('%s', '%s', '%s');", response, errorCode, description);
            mWebView.loadUrl(pay_error);
        }
        @Override
        public void onResponse(IapResponse iapResponse) {

            try {
                new SendPaymentReport().execute(mInappId, mUniquePayId, iapResponse.getContentToString() );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds PaymentParams from the product id, uri and transaction id, and sends them through the
     * plugin held by MainActivity. The ids are saved to fields first because the response callback
     * reads them. Nothing is sent when the host is not MainActivity or has no plugin.
     */
    public void payment_request(String inappId, String uniquePayId, String uri){

        Log.d(TAG, "Call of payment_request");
        PaymentParams params = new PaymentParams.Builder(inappId, uri).addTid(uniquePayId).build();
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity)getActivity();
            IapPlugin    mOneAndInappPlugin = activity.GetInapp();
            if( mOneAndInappPlugin != null){
                mUniquePayId = uniquePayId;
                mInappId = inappId;
                int ret = mOneAndInappPlugin.sendPaymentRequest(mInappRequestCallback, params);
                Log.d(TAG, "sendPaymentRequest Ret = " + ret);
            }
        }
    }
    String mUniquePayId;
    String mInappId;

    /**
     * Posts the payment result (appid, tid and response JSON) to pay/return/onestore_pay_ok.php,
     * then runs the page's one_store_pay_ok script with the same three values. The script string
     * is built before any network call and is returned whether or not the server acknowledged.
     */
    class SendPaymentReport extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params){

            String result = "";
            try {
                Log.d(TAG, "One Store Result Json d: " + params[2]);
                result = String.format("javascript:one_store_pay_ok( '%s', '%s', '%s');", params[0], params[1], params[2]);


                // Retries and redirects are disabled, so each pass of the loop below sends exactly
                // one POST.
                OkHttpClient  client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .followRedirects(false)
                        .connectTimeout(3000, TimeUnit.MILLISECONDS)
                        .writeTimeout(3000, TimeUnit.MILLISECONDS)
                        .readTimeout(3000, TimeUnit.MILLISECONDS)
                        .cookieJar(new OkHttpWebviewCookieHandler())
                        .build();

                FormBody body = new FormBody.Builder()
                        .add("type", "first")
                        .add("appid", params[0])
                        .add("tid", params[1])
                        .add("json", params[2] )
                        .build();

                Request request = new Request.Builder()
                        .url( FCApplication.getHttpDomian() + "pay/return/onestore_pay_ok.php")
                        .post(body)
                        .build();


                // report up to 5 times until the server acknowledges with "ok"
                for( int i = 0 ; i < 5 ; i++ ) {
                    // A 2xx reply without ok waits 1 s before the next try, while a non-2xx reply
                    // retries at once. Example: replies fail, fail, ok return after about 2 s. An
                    // IOException from execute() leaves the loop through the outer catch.
                    Response response = client.newCall(request).execute();

                    try {

                        if (response.isSuccessful()) {

                            String str = response.body().string();

                            if (str.contains("ok") == true) {
                                return result;
                            }

                            Thread.sleep(1000);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs the pay-ok script in the main WebView on the main thread.
            mWebView.loadUrl(result);
        }
    }


    /**
     * Chrome client for the main WebView. It creates and removes popup WebViews for window.open,
     * routes JavaScript dialogs through WebAlertDialogUtil, logs console output and starts image
     * pickers for file inputs. The context must be the activity so main_layout can be found for
     * popups.
     */
    class MainWebviewChromeClient extends WebChromeClient {
        private static final String TAG = "MainWebviewChromeClient";
        private Context mContext = null;
        private ProgressBar mLoadingProgressBar = null;
        WebView mPopupWebView = null;
        RelativeLayout mMainLayout;

        public MainWebviewChromeClient(Context context) {
            super();
            mContext            = context;
            if (context instanceof Activity) {
                Activity activity       = (Activity) context;
                mLoadingProgressBar     = activity.findViewById(R.id.progressbar_Horizontal);
                mMainLayout = activity.findViewById(R.id.main_layout);
            }
        }

        /**
         * Asks the popup page to close itself; the WebView then calls onCloseWindow, which removes
         * the view. Returns whether a popup was open.
         */
        public boolean ClosePopup() {
            if (mPopupWebView != null) {
                mPopupWebView.loadUrl("javascript:window.close()");
                return true;
            }
            return false;
        }

        /**
         * Creates the popup WebView and stacks it full-size as the last child of main_layout. It
         * is handed to the opener through the WebViewTransport in resultMsg, and sending that
         * message completes window creation. The popup shares this chrome client and the main
         * MyWebViewClient, so routing and nested popups behave the same, but it has no AppControl
         * bridge. Only one popup is tracked, and a second replaces the reference.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            mPopupWebView = new WebView( mContext);

            mPopupWebView.getSettings().setJavaScriptEnabled(true);
            mPopupWebView.getSettings().setDomStorageEnabled(true);
            mPopupWebView.setWebChromeClient(this);
            mPopupWebView.setWebViewClient(myWebViewClient);
            mPopupWebView.getSettings().setDomStorageEnabled(true);
            mPopupWebView.getSettings().setLoadWithOverviewMode(true);
            mPopupWebView.getSettings().setUseWideViewPort(true);
            mPopupWebView.getSettings().setBuiltInZoomControls(true);
            mPopupWebView.getSettings().setTextZoom(100);

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                mPopupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                CookieManager mCookieManager = CookieManager.getInstance();
                mCookieManager.setAcceptCookie(true);
                mCookieManager.setAcceptThirdPartyCookies(mPopupWebView, true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            mPopupWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mMainLayout.addView(mPopupWebView);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

            transport.setWebView(mPopupWebView);

            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (mPopupWebView != null) {
                // Removes the last child, which relies on the popup having been added last in
                // onCreateWindow.
                mMainLayout.removeViewAt(mMainLayout.getChildCount() - 1);
                mPopupWebView = null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {

            loadingProgressBar.setProgress(progress);


        }

        /**
         * Returns false when the dialog cannot be shown, so the WebView falls back to its own
         * handling. onJsAlert, by contrast, always returns true.
         */
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            try{
                WebAlertDialogUtil.onJsConfirm(view, url, message, result).show();
            }catch(Exception e){
                return false;
            }
            return true;
        }

        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            try{
                WebAlertDialogUtil.onJsAlert(view, url, message, result).show();
            }catch (Exception e){
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Returning true marks the message as handled; it is logged here under this tag with its
         * line and source.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(TAG, consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId() );
            return true;
        }

        /**
         * Single-Uri upload path. The two- and three-argument forms below ignore acceptType and
         * capture and end here, so only images are offered.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(i, INPUT_FILE_REQUEST_CODE);
        }

        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
            Log.e(TAG, "openFileChooser 2222");
            openFileChooser(uploadMsg, acceptType, "");

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            Log.e(TAG, "4.1+");
            openFileChooser(uploadMsg);

        }

        /**
         * Any earlier pending array callback is answered with null first, so that request is
         * finished before the new one replaces it. The new callback is answered in
         * onActivityResult.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if( mFilePathCallback != null ){
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            mFilePathCallback = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent , "File Chooser"), INPUT_FILE_REQUEST_CODE);

            return true;
        }


        /**
         * Builds a chooser of gallery images. When a camera app exists and a temp file could be
         * created, it adds a capture intent that writes to that file. mCameraPhotoPath keeps the
         * file's file: URI for getResultUri.
         */
        private void imageChooser() {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (takePhotoIntent.resolveActivity(mContext.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePhotoIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    Log.e(getClass().getName(), "Unable to create Image File", ex);
                }
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePhotoIntent = null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePhotoIntent != null) {
                intentArray = new Intent[]{takePhotoIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        }

        /**
         * The name is JPEG_ plus a yyyyMMdd_HHmmss stamp and an underscore. createTempFile adds a
         * unique part and .jpg, and the file goes in the public Pictures directory.
         */
        private File createImageFile() throws IOException {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        }
    }
    /**
     * Whenever the pager lands on the list screen, the contents WebView is cleared, so the old
     * contents page is not left behind it.
     */
    private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
        @Override
        public void onScreenSwitched(int screen) {

            if( screen == LIST_VIEW ){
                mWebContentsView.clearView();
            }
        }
    };

    /**
     * One listener for the banner and bottom-bar controls, switching on view id.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Go hides the banner and runs the stored resume script in the main WebView. It
                // then logs the click with the current USER_ID and the stored board and file
                // indexes.
                case R.id.replay_memorys_go_btn: {

                    mReplay_memorys_view.setVisibility(View.GONE);
                    Log.d(TAG, "replay_memorys javascript .... " + mReplay_js);
                    locationUrl(mReplay_js);

                    FCApplication.sendLogReplayMemorysViewerClick(GlobalData.getInstance().mCookieParser.getValue("USER_ID"), mReplay_BoardIndex, mReplay_FileIndex);
                }
                break;

                // Close removes the user's last video record from the local DB when a user id is
                // known, then hides the banner.
                case R.id.replay_memorys_close_btn: {

                    String userId = GlobalData.getInstance().mCookieParser.getValue("USER_ID");
                    if( userId != null && !userId.equals("")){
                        mPlayerDB.removeLasterVideoinfo(userId);
                    }
                    mReplay_memorys_view.setVisibility(View.GONE);

                }
                break;

                // Back returns to the list screen without reloading the page.
                case R.id.layout_bottom_back:
                case R.id.btn_bottom_back:
                    mPager.setCurrentScreen(LIST_VIEW, true);
                    mWebView.setVisibility(View.VISIBLE);
                    break;

                case R.id.btn_bottom_home:
                case R.id.layout_bottom_home:
                    locationUrl(FCApplication.getHttpDomian() + "main.php");
                    break;

                case R.id.btn_leftmenu:
                    mButtonClickCallback.OnButtonClick(v.getId());
                    break;
                case R.id.btn_rightmenu:
                    showSearchDialog();
                    break;

                // The main button leaves the contents screen if it is current, then loads
                // main.php, which locationUrl also shows on screen 0.
                case R.id.btn_main:
                    if(  curPageType == WEB_PAGE_TYPE.WEB_CONTENTS_VIEW ){
                        mPager.setCurrentScreen(LIST_VIEW, true);
                        mWebView.setVisibility(View.VISIBLE);
                    }
                    locationUrl(FCApplication.getHttpDomian() + "main.php");
                    break;

                case R.id.layout_bottom_point:
                    locationUrl(FCApplication.getHttpDomian() + "main.php?fm=charge&pm=new_point");
                    break;

                case R.id.layout_bottom_refresh:
                    webContentsRefresh();
                    break;
            }
        }

    };


}
