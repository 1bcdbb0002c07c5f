/*
 * Runs a full-screen libVLC video player. It supports touch gestures, a seek bar with thumbnail
 * preview, A-B repeat, speed control, a sliding next-video button, a web sub view, a floating
 * popup mode and hand-off to a Cast receiver. onCreate binds views in findViewById, reads the
 * intent's JSON into fields with getjson, lays out for the current orientation and then builds the
 * player in createMediaPlayer. That order matters because getjson touches views, and
 * createMediaPlayer needs the parsed URL, subtitle path and thumbnail adapter. Three
 * self-reposting main-thread loops drive the rest: runSeekbarTime each second applies seek
 * requests left in flags by buttons and gestures, onUpdateVideoTime every 100 ms decides when to
 * reveal the next-video button or open the sub view, and AllHide every 10 s hides the controls.
 * Pages in the two web views call back through CustomNativeAccess, which routes to startVideoPlay
 * to swap videos in place.
 */
package kr.co.torvotro.webhard.vlcvideo;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.request.target.CustomTarget;
import com.github.rubensousa.previewseekbar_lib.PreviewLoader;
import com.github.rubensousa.previewseekbar_lib.PreviewSeekBar;
import com.github.rubensousa.previewseekbar_lib.PreviewView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.model.C;
import kr.co.torvotro.webhard.filecitystreaming4.model.TorvoTroLocalDB;
import kr.co.torvotro.webhard.misc.ScreenUtills;
import kr.co.torvotro.webhard.misc.WebAlertDialogUtil;
import kr.co.torvotro.webhard.vlcvideo.glidemodul.CustomAdapterViewPager2;

import org.apache.commons.codec.net.URLCodec;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import tv.torvotro.webhard.filecitystreaming5.R;

import wei.mark.standout.StandOutWindow;

/**
 * Implements three callback interfaces: onNewVideoLayout receives video sizes from the VLC output,
 * loadPreview picks the thumbnail page while the seek bar is dragged, and the preview-change
 * callbacks pause and resume the periodic loops around a drag.
 */
public class VlcVideoActivity extends FragmentActivity implements IVLCVout.OnNewVideoLayoutListener, PreviewLoader, PreviewView.OnPreviewChangeListener {

    /**
     * Intent action that getjson requires before it reads the "json" extra; startVideoPlay builds
     * its replacement intents with this same action.
     */
    public static final String ACTION_VIEW = "kr.co.torvotro.webhard.vlcvideo.action.VIEW";

    private FrameLayout mVideoSurfaceFrame = null;
    private SurfaceView mVideoSurface;
    /**
     * Assigned the inflated SurfaceView in createMediaPlayer; updateVideoSurfaces resizes it so
     * the video can overflow the frame and be cropped.
     */
    private View mVideoView = null;
    /**
     * Video geometry reported by onNewVideoLayout. All stay 0 until VLC reports a layout, and
     * updateVideoSurfaces treats a zero width-times-height as "size unknown".
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    /**
     * Sample aspect ratio of the video pixels; when numerator equals denominator the pixels are
     * treated as square.
     */
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;
    /**
     * Aspect ratio handed to the popup player: set to 16/9 when a player exists at the moment the
     * popup is requested, otherwise 0.
     */
    private float mVideoRate = 0f;



    /**
     * Process-wide java.net cookie store installed in onCreate; ACCEPT_ORIGINAL_SERVER keeps only
     * cookies whose domain matches the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * System UI flags. ShowSystemUiOption is the decor flags captured in onCreate,
     * HideSystemUiOption adds the hide and immersive bits, and currentUiOption records which one
     * was applied last.
     */
    private int currentUiOption;
    private int ShowSystemUiOption;
    private int HideSystemUiOption;
    private View decorView;

    MediaRouteButton playerRoutButton = null;
    private WebView mWebView, mwebViewVer;
    /**
     * Static, so the zoom mode chosen here outlives this activity instance within the process;
     * releasePlayer puts FIT_SCREEN back to BEST_FIT.
     */
    private static int CURRENT_SIZE = 0;

    /**
     * A second recognised intent action; getjson only clears mIsSubtitle for it and parses
     * nothing.
     */
    private static final String ACTION_VIEW_LIST = "kr.co.torvotro.webhard.video.action.VIEW_LIST";
    public static final String TAG = "Vlcvidoe";

    private LibVLC mLibVlc;
    private MediaPlayer mMediaPlayer;

    private String mTitle;
    private String  mUrl;
    private String  mImageUrl;
    private String  mBoardNo;
    private String  mFileNo;
    private String  mUserID;
    private String  mFileName;
    /**
     * URL-decoded "seekbar_thumbnail" value from the JSON; a non-empty value turns on the
     * thumbnail pager while dragging the seek bar.
     */
    String  mPreViewItem;
    private String  mSubtilePath;
    /**
     * Next-video targets from the JSON. The click handler and logging use them in priority order:
     * file index first, then board index, then recommendation index. Empty strings mean absent.
     */
    private String mNextBoardIndex;
    private String mNextFileIndex;
    private String mNextRecommendIndex;
    private boolean mIsLeftAutoHotfileCheck;
    /**
     * Playback rate, changed in 0.1 steps by the plus and minus buttons and held between 0.5 and
     * 2.0; releasePlayer resets it to 1.0.
     */
    private float mCurrentSpeedRate = 1.0f;
    /**
     * Decoded "right_recommend_img" URL: Picasso loads it into the next-video image, and it is
     * sent with the next-view logs.
     */
    private String videoImg;
    /**
     * Raw JSON from the intent, forwarded unchanged to the popup player by showPopUp.
     */
    private String mParamJson;

    private CustomAdapterViewPager2 adapter;

    /**
     * Play time captured by releasePlayer just before the player is released, in milliseconds.
     */
    long mPlayerPosition;

    /**
     * Seek requests left by the rewind and fast-forward buttons and by double taps. runSeekbarTime
     * consumes them on its next one-second tick, moving 10000 ms, so the jump can land up to a
     * second after the tap.
     */
    private boolean ffwdCheck =false;
    private boolean rewCheck =false;
    private boolean mPlayerLock   = false;

    /**
     * -1 means "not yet read in this gesture": the first slide event reads the current level, and
     * endGesture puts the sentinel back. newPosition is the last seek target computed by
     * onProgressSlide.
     */
    private float    brightness = -1;
    private int      volume     = -1;
    private long     newPosition = -1;

    /**
     * Maximum STREAM_MUSIC volume index, read once in findViewById and used to scale swipe
     * distance to volume steps.
     */
    private int   mMaxVolume;
    private int mCurrentOrientation;
    /**
     * mIsShowSubView tracks whether the web sub view is open. mIsOneshotShowSubview is an
     * auto-open request armed by getjson; onUpdateVideoTime clears it once it fires.
     */
    private boolean mIsShowSubView = false;
    private boolean mIsOneshotShowSubview = false;
    /**
     * Play time in ms after which the sub view auto-opens; 0 switches onUpdateVideoTime to the
     * 90%-of-length rule.
     */
    private long mLeftMenuAutoOpenTime;

    /**
     * Play time in ms after which the next-video button slides in; 0 switches to the 92%-of-length
     * rule.
     */
    private long mNextPopupOpenTime;
    private CustomNativeAccess mJavaScriptUnterface = null;

    /**
     * Only read here; while false, horizontal scroll gestures seek.
     */
    private boolean isLive = false;
    /**
     * Deferred seek from a horizontal swipe: onProgressSlide stores the target in setNewPosition
     * and sets slideSeek, and runSeekbarTime performs the setTime and clears the flag.
     */
    private boolean slideSeek = false;
    long setNewPosition;
    private Handler handlerSeekbar;
    private Runnable runnableSeekbar;
    private Handler handlerVisubility;
    private Runnable runnableVisubility;


    /**
     * While true, the Opening player event seeks to saveTime. getjson sets both from the saved DB
     * point and clears the flag when there is no saved point.
     */
    private boolean saveTimeCheck = true;
    /**
     * A-B repeat bounds in ms: point A in fristTime and point B in endTime, both reset to 0 when
     * repeat is cleared.
     */
    long fristTime, endTime;
    private long saveTime;
    /**
     * Set when createMediaPlayer attaches a subtitle slave. It decides whether the Cast load
     * includes a text track and which popup variant showPopUp opens.
     */
    private boolean mIsSubtitle = false;
    /**
     * Posted 500 ms after each finger lift on the video frame, so the volume, brightness and seek
     * overlays disappear shortly after a gesture ends.
     */
    private Handler endGestureGONEHandler = null;
    private Runnable endGestureGONERunnable = null;
    /**
     * Screen width, refreshed on orientation changes; onScroll uses it to split the screen into a
     * brightness half and a volume half.
     */
    private int screenWidthPixels;

    private LinearLayout mainlayout;
    private static final int endGestureTime = 500;
    private TorvoTroLocalDB vlcPlayerDB;

    CustomTarget<Bitmap> target;

    /**
     * Attached to the time and button bars; returning true consumes every touch on those bars so
     * it is not passed on to other views.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Scale modes read by updateVideoSurfaces and changeMediaPlayerLayout; setResizeMode only
     * moves between BEST_FIT and FIT_SCREEN.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    private static final int MODE_VERTICAL = 1;
    private static final int MODE_HORIZONTAL = 2;

    private boolean IsRotationLock = false;

    /**
     * 0.75 means subview view range is 75% of screen width.
     */
    private static final float SUBVIEW_RANGE_HORIZONTAL = 0.75f;

    /**
     * One listener shared by every control button, dispatching on the clicked view's id.
     */
    View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.section_repeat_play:
                    setRePlay();
                    break;
                case R.id.current_play_speed_rate_text:
                case R.id.player_speed_btn:
                case R.id.play_speed_change:
                    // Toggles the speed selector between GONE and VISIBLE; an INVISIBLE box is
                    // left as it is.
                    if (playerSelectSpeedcontrolboxRel.getVisibility() == View.GONE){
                        playerSelectSpeedcontrolboxRel.setVisibility(View.VISIBLE);
                    } else if (playerSelectSpeedcontrolboxRel.getVisibility() == View.VISIBLE){
                        playerSelectSpeedcontrolboxRel.setVisibility(View.GONE);
                    }
                    break;
                case R.id.layer_view_rotation_change:
                    // Flips the screen orientation through ScreenUtills and records that the user
                    // has rotated manually.
                    ScreenUtills.forceOrientationChange(VlcVideoActivity.this);
                    if (!IsRotationLock)  {
                        IsRotationLock = true;
                    }
                    break;
                case R.id.torvotro_toogle_infinity_zoom:
                    setResizeMode();
                    break;
                case R.id.next_btn_view:
                case R.id.next_btn_img:
                    // Taps count only after the slide animation has finished. A fully shown button
                    // starts the next video through page script; a button that is sliding out or
                    // has slid out is slid back in with ShowNextView.
                    if (mIsCanNextViewTouch) {
                        if (mIsCanGoNextVideo) {
                            final long playTime = mMediaPlayer.getTime();
                            final long playTotalTime = mMediaPlayer.getLength();
                            // Builds the script call in priority order, with jsStringLiteral
                            // quoting the value. For example, next file index "123" gives
                            // "javascript:video_play_app('123');", and with no file index a board
                            // index "45" gives "javascript:down_load('point', '45');".
                            String
                                    action =
                                    mNextFileIndex != null && !mNextFileIndex.equals("")
                                            ? String.format(
                                            "javascript:video_play_app(%s);", jsStringLiteral(mNextFileIndex))
                                            : mNextBoardIndex != null && !mNextBoardIndex.equals("")
                                                    ? String.format(
                                                    "javascript:down_load('point', %s);", jsStringLiteral(mNextBoardIndex))
                                                    : String.format(
                                                    "javascript:down_load('point', %s);", jsStringLiteral(mNextRecommendIndex));
                            // Logs the click with the same priority, putting the chosen index in
                            // its own argument slot and empty strings in the others, together with
                            // the current and total play time in ms.
                            if (mNextFileIndex != null && !mNextFileIndex.equals(""))
                                FCApplication
                                        .SendLogNextPlayViewClick(mUserID, mBoardNo, mFileNo, "", mNextFileIndex, "", playTime,
                                                playTotalTime, videoImg);
                            else if (mNextBoardIndex != null && !mNextBoardIndex.equals(""))
                                FCApplication
                                        .SendLogNextPlayViewClick(mUserID, mBoardNo, mFileNo, mNextBoardIndex, "", "", playTime,
                                                playTotalTime, videoImg);
                            else
                                FCApplication
                                        .SendLogNextPlayViewClick(mUserID, mBoardNo, mFileNo, "", "", mNextRecommendIndex,
                                                playTime, playTotalTime, videoImg);
                            Log.d(TAG, "Javascript Run :" + action);

                            // The same script is run in both the landscape and the portrait web
                            // view.
                            mWebView.loadUrl(action);
                            mwebViewVer.loadUrl(action);
                        } else {
                            ShowNextView();
                        }
                    }
                    break;
                case R.id.torvotro_toogle_subview:
                case R.id.media_stars_vertical:
                    // Cancels the pending auto-hide, toggles the sub view and schedules
                    // togleRunnable 10 s later to resize the video window and hide the controls.
                    // If an earlier togleRunnable already ran (checktogle), the new post is
                    // removed at once and the flag cleared.
                    handlerVisubility.removeCallbacks(runnableVisubility);
                    toggleShowSubView();
                    toglechekHandler = new Handler();
                    toglechekHandler.postDelayed(togleRunnable,10000);

                    if (checktogle){
                        toglechekHandler.removeCallbacks(togleRunnable);
                        checktogle = false;
                    }
                    break;
                case R.id.player_view_lock:
                    // Locking fixes the orientation, swaps the icon and hides the controls. While
                    // locked, gestures and double taps are ignored and Back toggles the sub view;
                    // unlocking restores the controls.
                    if (!isPlayerLock()){
                        setPlayerLock(true);
                        ScreenUtills.lockOrientation(VlcVideoActivity.this);
                        playerViewLock.setImageResource(R.drawable.btn_player_unlock);
                        controHide();
                    }else {
                        setPlayerLock(false);
                        playerViewLock.setImageResource(R.drawable.btn_player_lock);
                        controlShow();
                    }
                    break;
                case R.id.select_play_speed_rate_plus_btn:
                case R.id.select_play_speed_rate_subtract_btn:
                    int id = v.getId();
                    // Ignores minus at or below 0.5 and plus at or above 2.0. Otherwise the rate
                    // moves by 0.1; for example, three minus taps from 1.0 give about 0.7, shown
                    // as "0.7 X".
                    if (((mCurrentSpeedRate <= 0.5f) && (id == R.id.select_play_speed_rate_subtract_btn) ||
                            ((mCurrentSpeedRate >= 2.0f) && (id == R.id.select_play_speed_rate_plus_btn))))
                        break;
                    if (id == R.id.select_play_speed_rate_plus_btn) {
                        mCurrentSpeedRate += 0.1f;
                    } else if (id == R.id.select_play_speed_rate_subtract_btn) {
                        mCurrentSpeedRate -= 0.1f;
                    }
                    mMediaPlayer.setRate(mCurrentSpeedRate);
                    // Locale.US keeps a dot as the decimal separator whatever the device locale.
                    String rateText = String.format(Locale.US, "%.1f X", mCurrentSpeedRate);
                    playerSpeedTv.setText(rateText);
                    playerSelectSpeedTv.setText(rateText);
                    break;
                case R.id.media_rew_horizontal :
                case R.id.media_rew_vertical:
                    // Only flags the request; runSeekbarTime performs the 10-second jump on its
                    // next tick.
                    rewCheck =true;
                    break;
                case R.id.media_ffwd_horizontal :
                case R.id.media_ffwd_vertical:
                    ffwdCheck =true;
                    break;
                case R.id.media_play_horizontal :
                case R.id.media_play_vertical:
                    // Starts playback and swaps both orientations' play buttons for pause buttons
                    // so either layout is correct after a rotation.
                    mMediaPlayer.play();
                    mPlayVertical.setVisibility(View.GONE);
                    mPlayHor.setVisibility(View.GONE);
                    mPauseHor.setVisibility(View.VISIBLE);
                    mPauseVertical.setVisibility(View.VISIBLE);
                    break;
                case R.id.media_pause_horizontal :
                case R.id.media_pause_vertical:
                    mMediaPlayer.pause();
                    mPlayVertical.setVisibility(View.VISIBLE);
                    mPlayHor.setVisibility(View.VISIBLE);
                    mPauseHor.setVisibility(View.GONE);
                    mPauseVertical.setVisibility(View.GONE);
                    break;
                case R.id.media_minipopup_horizontal :
                case R.id.media_minipopup_vertical:
                    // On API 23 and later, the overlay permission is checked through TedPermission
                    // and showPopUp runs only when it is granted; older versions open the popup
                    // directly.
                    mVideoRate = 0;
                    if (mMediaPlayer != null)
                        mVideoRate = 16f / 9f;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionListener permissionlistener = new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                showPopUp();
                            }
                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            }
                        };
                        new TedPermission(VlcVideoActivity.this)
                                .setPermissionListener(permissionlistener)
                                .setRationaleMessage("팝업형태로 비디오를 보기 위해서는 권한이 추가로 필요합니다.")
                                .setDeniedMessage("팝업플레이가 작동 할 수 있도록 \n\n[설정]에서 권한을 활성해주세요.")
                                .setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                                .check();
                    } else {
                        showPopUp();
                    }
            }
        }
    };

    private static String jsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Character.isLetterOrDigit also accepts non-ASCII letters, so those pass through
            // unescaped.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-')
                sb.append(c);
            else
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
        }
        // Closing quote appended after the loop, so an empty input yields '' (two quotes).
        return sb.append('\'').toString();
    }

    /**
     * Set by togleRunnable after it hides everything; the sub-view click handler reads it to drop
     * its next delayed post.
     */
    boolean checktogle =false;
    private Handler toglechekHandler;

    /**
     * Runs 10 s after a sub-view toggle. It gives VLC the current frame size as its window and
     * hides all controls; it does nothing when no player exists.
     */
    private Runnable togleRunnable = new Runnable() {
        @Override
        public void run() {
            if(mMediaPlayer != null) {
                mMediaPlayer.getVLCVout().setWindowSize(mVideoSurfaceFrame.getWidth(), mVideoSurfaceFrame.getHeight());
                AllHide();
                checktogle = true;
            }
        }
    };


    private Handler mainHandler;
    private Handler checkHandler;
    /**
     * Polls onUpdateVideoTime, which returns at once without a player, so the loop keeps ticking
     * across video switches.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            onUpdateVideoTime();
            // Re-posts every 100 ms for as long as the activity lives (with no delay the main
            // looper never went idle).
            checkHandler.postDelayed(checkRunnable, 100);
        }
    };

    private RelativeLayout mainControl;
    LinearLayout mControlTop;
    LinearLayout controlVerical;
    LinearLayout controlHorizontal;

    /**
     * Thumbnail pagers for portrait and landscape; createMediaPlayer gives both the same adapter,
     * built from mPreViewItem.
     */
    ViewPager2 mViewPagerVerical, mviewpagerHor;
    PreviewSeekBar previewSeekBarVerical, previewSeekBarHorizontal;
    TextView  tvfastForwar,tvfastForwarAll,tvfastForwartarget;
    LinearLayout mvideofastForwardBox,mvideoVolumeBoxLin,mVideoBrightnessBoxLin;
    FrameLayout  mVideoSeekControlDisplayCenterBox,mVideoDisplayCenterBox;
    ProgressBar progressBar;

    TextView mTopTitle, playerSpeedTv, playerSelectSpeedTv;
    ImageButton mediaStarsVertical,mPlayVertical, mPauseVertical, mFfwdVertical, mRewVertical, mMinpopupVertical;
    ImageButton mFfwHor, mRewHor, mPauseHor, mPlayHor, mMinpopupHor;
    TextView leftTimeVercal,rightTimeVercal, leftTimeHor,rightTimeHor,mVideoVolumeTv,mVideobrightnessTv;
    ImageView mVideoVolumeIcon, mVideoBrightnessIcon;

    RelativeLayout timeVer,Horizontimes,HorizonBtn;
    LinearLayout Verbar;


    RelativeLayout rightToolbar,playerSelectSpeedcontrolboxRel;
    ImageView playerViewLock,playerInfinityZoom, playerRepeatPlay, playerSpeedChange, playerSelectSpeedUp, playerSelectSpeedDown, NextBtnView, NextBtnImg;
    LinearLayout playerSpeedBtnLin;

    ImageView rotationChange;
    FrameLayout frameLayoutver;
    FrameLayout frameLayoutHor;
    private CastSession mCastSession;

    /**
     * Binds every view, attaches the shared click and touch listeners, sets up Cast, configures
     * both web views identically and creates the handlers. It must run before getjson and
     * createMediaPlayer, which use these views and handlers. This no-argument overload is separate
     * from Activity.findViewById(int).
     */
    private void findViewById (){
        // Width and orientation are snapshotted here and refreshed by setOrientation and
        // onConfigurationChanged.
        screenWidthPixels = getResources().getDisplayMetrics().widthPixels;
        mCurrentOrientation = getResources().getConfiguration().orientation;

        mainlayout = findViewById(R.id.mainlayout_linear);

        frameLayoutver = findViewById(R.id.previewFrameLayout);
        frameLayoutHor = findViewById(R.id.previewFrameLayout_hor);

        // Audio manager and max volume feed onVolumeSlide.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mVideoSurfaceFrame = findViewById(R.id.video_surface_frame);
        // A ViewStub can be inflated only once, so this method must run only once per activity
        // instance.
        mVideoSurface = (SurfaceView) ((ViewStub) findViewById(R.id.surface_stub)).inflate();

        mControlTop = findViewById(R.id.controls_root);

        mTopTitle = findViewById(R.id.current_file_name_view);

        progressBar = findViewById(R.id.player_prepairing);

        //FastForward
        tvfastForwar = findViewById(R.id.app_video_fastForward);
        tvfastForwartarget = findViewById(R.id.app_video_fastForward_target);
        tvfastForwarAll = findViewById(R.id.app_video_fastForward_all);
        mvideofastForwardBox = findViewById(R.id.app_video_fastForward_box);

        mVideoDisplayCenterBox = findViewById(R.id.app_video_side_control_display_center_box);
        mVideoSeekControlDisplayCenterBox = findViewById(R.id.app_video_seek_control_display_center_box);

        //volume, brightness
        mvideoVolumeBoxLin = findViewById(R.id.app_video_volume_box);
        mVideoVolumeIcon = findViewById(R.id.app_video_volume_icon);
        mVideoVolumeTv = findViewById(R.id.app_video_volume);

        mVideoBrightnessBoxLin = findViewById(R.id.app_video_brightness_box);
        mVideoBrightnessIcon = findViewById(R.id.app_video_brightness_icon);
        mVideobrightnessTv = findViewById(R.id.app_video_brightness);

        controlVerical = findViewById(R.id.controls_vertical);

        previewSeekBarVerical = findViewById(R.id.media_progress_vertical);
        mViewPagerVerical = findViewById(R.id.viewpager_vertical);
        mviewpagerHor =  findViewById(R.id.viewpager_hor);
        leftTimeVercal = findViewById(R.id.media_position_vertical);
        rightTimeVercal = findViewById(R.id.media_duration_vertical);

        mediaStarsVertical = findViewById(R.id.media_stars_vertical);
        mediaStarsVertical.setOnClickListener(mOnclickListener);

        mPlayVertical = findViewById(R.id.media_play_vertical);
        mPlayVertical.setOnClickListener(mOnclickListener);

        mPauseVertical = findViewById(R.id.media_pause_vertical);
        mPauseVertical.setOnClickListener(mOnclickListener);

        mRewVertical = findViewById(R.id.media_rew_vertical);
        mRewVertical.setOnClickListener(mOnclickListener);

        mFfwdVertical = findViewById(R.id.media_ffwd_vertical);
        mFfwdVertical.setOnClickListener(mOnclickListener);

        mMinpopupVertical = findViewById(R.id.media_minipopup_vertical);
        mMinpopupVertical.setOnClickListener(mOnclickListener);

        controlHorizontal = findViewById(R.id.controls_horizontal);

        previewSeekBarHorizontal = findViewById(R.id.media_progress_horizontal);
        leftTimeHor = findViewById(R.id.media_position_horizontal);
        rightTimeHor = findViewById(R.id.media_duration_horizontal);
        mRewHor = findViewById(R.id.media_rew_horizontal);
        mRewHor.setOnClickListener(mOnclickListener);
        mFfwHor = findViewById(R.id.media_ffwd_horizontal);
        mFfwHor.setOnClickListener(mOnclickListener);
        mPlayHor = findViewById(R.id.media_play_horizontal);
        mPlayHor.setOnClickListener(mOnclickListener);
        mPauseHor = findViewById(R.id.media_pause_horizontal);
        mPauseHor.setOnClickListener(mOnclickListener);
        mMinpopupHor = findViewById(R.id.media_minipopup_horizontal);
        mMinpopupHor.setOnClickListener(mOnclickListener);

        rightToolbar = findViewById(R.id.overlay_toolbar);
        playerViewLock = findViewById(R.id.player_view_lock);
        playerViewLock.setOnClickListener(mOnclickListener);

        playerRoutButton = findViewById(R.id.media_route_button_vlc);
        playerInfinityZoom = findViewById(R.id.torvotro_toogle_infinity_zoom);
        playerInfinityZoom.setOnClickListener(mOnclickListener);
        playerRepeatPlay = findViewById(R.id.section_repeat_play);
        playerRepeatPlay.setOnClickListener(mOnclickListener);
        playerSpeedBtnLin = findViewById(R.id.player_speed_btn);
        playerSpeedBtnLin.setOnClickListener(mOnclickListener);
        playerSpeedChange = findViewById(R.id.play_speed_change);
        playerSpeedChange.setOnClickListener(mOnclickListener);
        playerSpeedTv = findViewById(R.id.current_play_speed_rate_text);

        // The four bars get the consuming touch listener so taps on them are handled there and not
        // passed on.
        Horizontimes = findViewById(R.id.times);
        Horizontimes.setOnTouchListener(mOnTouchListener);
        HorizonBtn = findViewById(R.id.horizonBtn);
        HorizonBtn.setOnTouchListener(mOnTouchListener);
        Verbar = findViewById(R.id.Verbar);
        Verbar.setOnTouchListener(mOnTouchListener);
        timeVer = findViewById(R.id.timeVer);
        timeVer.setOnTouchListener(mOnTouchListener);

        // Both seek bars report drag start, progress and stop to this activity's preview
        // callbacks.
        previewSeekBarVerical.addOnPreviewChangeListener(this);
        previewSeekBarHorizontal.addOnPreviewChangeListener(this);

        mainHandler = new Handler();

        playerSelectSpeedcontrolboxRel = findViewById(R.id.select_play_speed_rate_control_box);
        playerSelectSpeedDown= findViewById(R.id.select_play_speed_rate_subtract_btn);
        playerSelectSpeedDown.setOnClickListener(mOnclickListener);
        playerSelectSpeedUp = findViewById(R.id.select_play_speed_rate_plus_btn);
        playerSelectSpeedUp.setOnClickListener(mOnclickListener);
        playerSelectSpeedTv = findViewById(R.id.select_play_speed_rate_text);

        rotationChange = findViewById(R.id.layer_view_rotation_change);
        rotationChange.setOnClickListener(mOnclickListener);

        NextBtnView = findViewById(R.id.next_btn_view);
        NextBtnView.setOnClickListener(mOnclickListener);
        NextBtnImg = findViewById(R.id.next_btn_img);
        NextBtnImg.setOnClickListener(mOnclickListener);

        handlerVisubility = new Handler();
        runnableVisubility = new Runnable() {
            @Override
            public void run() {
                AllHide();
            }
        };
        mIsShowSubView = false;
        mSubviewLayout = findViewById(R.id.sub_layout);
        mSubviewLayoutVer = findViewById(R.id.sub_layout_ver);

        mSubViewToogleBtn = findViewById(R.id.torvotro_toogle_subview);
        mSubViewToogleBtn.setOnClickListener(mOnclickListener);
        mWebView = findViewById(R.id.player_sub_webviews);
        mwebViewVer = findViewById(R.id.player_sub_webviews_ver);

        // Cast is configured only when the DIRECT platform value is not 1. Otherwise
        // mSessionManager stays null, which is why onPause and onResume test the same condition
        // before using it.
        if(C.MARKET_FLATFORMS.DIRECT.getValue() != 1) {
            CastContext.getSharedInstance(this);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), playerRoutButton);
            mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
            mCastContext = CastContext.getSharedInstance(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WebView.setWebContentsDebuggingEnabled(true);
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Both web views get JavaScript, DOM storage and script-opened windows, since the sub
        // pages call AppControl and run script actions from the next button.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setBackgroundColor(Color.parseColor("#131325"));
        // Text zoom pinned at 100% so the system font size does not resize the sub pages.
        mWebView.getSettings().setTextZoom(100);
        mwebViewVer.getSettings().setJavaScriptEnabled(true);
        mwebViewVer.getSettings().setDomStorageEnabled(true);
        mwebViewVer.getSettings().setSupportMultipleWindows(true);
        mwebViewVer.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mwebViewVer.setBackgroundColor(Color.parseColor("#131325"));
        mwebViewVer.getSettings().setTextZoom(100);

        // A plain WebViewClient keeps link navigation inside the web view instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mwebViewVer.setWebViewClient(new WebViewClient());
        // One chrome client shared by both web views turns page alert and confirm calls into
        // dialogs.
        WebChromeClient chrome = new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Returning true tells the web view the dialog built by WebAlertDialogUtil handles
                // the JsResult.
                AlertDialog dialog = WebAlertDialogUtil.onJsConfirm(view, url, message, result);
                ShowSystemUI(dialog);
                return true;
            }

            // The dialog is shown while not focusable and given the activity's current system UI
            // flags, and only then made focusable. Doing it in this order keeps the immersive
            // full-screen state from being reset when the dialog appears.
            private void ShowSystemUI(AlertDialog dialog){
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();
                dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AlertDialog dialog = WebAlertDialogUtil.onJsAlert(view, url, message, result);
                ShowSystemUI(dialog);
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to logcat under TAG; returning true marks the message
                // as handled.
                Log.d(TAG, consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }
        };
        mWebView.setWebChromeClient(chrome);
        mwebViewVer.setWebChromeClient(chrome);
        // clearCache(true) also drops disk-cached files, so each activity start fetches the sub
        // pages fresh.
        mwebViewVer.clearCache(true);
        mWebView.clearCache(true);

        // Expose native functions to the sub web pages
        mJavaScriptUnterface = new CustomNativeAccess();
        // One CustomNativeAccess instance is exposed to both pages under the name AppControl; only
        // its @JavascriptInterface methods are callable from script.
        mWebView.addJavascriptInterface(mJavaScriptUnterface, "AppControl");
        mwebViewVer.addJavascriptInterface(mJavaScriptUnterface, "AppControl");

        // Handler() binds to the looper of the calling thread, here the main thread, so all posted
        // runnables touch views safely.
        checkHandler = new Handler();
        endGestureGONEHandler = new Handler();
        endGestureGONERunnable = new Runnable() {
            @Override
            public void run() {
                endGesture();
            }
        };
    }

    /**
     * Order matters. Window flags and system UI options come first, then the DB and cookie store,
     * then views, then JSON parsing, orientation layout and player creation, and only then the
     * periodic loops and touch handling that read those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_video);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView = getWindow().getDecorView();
        currentUiOption = getWindow().getDecorView().getSystemUiVisibility();
        // Both options start as the current decor flags; the following lines add hide-navigation,
        // fullscreen and immersive-sticky bits to the hide option only, each gated on the API
        // level that introduced it.
        ShowSystemUiOption = HideSystemUiOption = currentUiOption;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            HideSystemUiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            HideSystemUiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            HideSystemUiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        vlcPlayerDB = new TorvoTroLocalDB(VlcVideoActivity.this);
        // Installs the cookie store only if it is not already the default, so a second activity
        // instance does not reset it.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER)
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        findViewById();
        getjson();
        checkConfiguration();
        createMediaPlayer();

        // seekbar
        handlerSeekbar = new Handler();
        runnableSeekbar = new Runnable() {
            @Override
            public void run() {
                runSeekbarTime();
            }
        };
        // Each of these runs once right away to start its loop. The seekbar task re-posts itself
        // every second, and AllHide re-posts the hide task every 10 s. The check task re-posts
        // every 100 ms, and the gesture task hides the centre overlays.
        runnableSeekbar.run();
        //visubility
        runnableVisubility.run();
        //checkhander
        checkRunnable.run();
        endGestureGONERunnable.run();

        // Building PlayerGestureListener runs its tap toggle once, which flips the control
        // visibility set by checkConfiguration.
        final GestureDetector GestureTap = new GestureDetector(this, new PlayerGestureListener());
        mVideoSurfaceFrame.setClickable(true);
        mVideoSurfaceFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The detector sees every event first; returning false then lets the clickable
                // frame continue its own handling.
                GestureTap.onTouchEvent(event);

                // The overlay hide is scheduled after each finger lift, 500 ms later.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    endGestureGONEHandler.postDelayed(endGestureGONERunnable, endGestureTime);
                }
                return false;
            }
        });

        // Open popup players are closed when this activity starts. On API 23 and later this
        // happens only with overlay permission; older versions close them directly, catching
        // NoClassDefFoundError.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(Settings.canDrawOverlays(getApplicationContext())) {
                StandOutWindow.closeAll(this, VlcMiniVideoActivity.class);
                Log.d(TAG, "팝업 종료 권한");
            } else {
                Log.d(TAG, "팝업 종료 권한 없음");
            }
        }
        else {
            Log.d(TAG, "팝업 종료 권한2");
            try {
                StandOutWindow.closeAll(this, VlcMiniVideoActivity.class);
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Placement presets for the next-video button: landscape, portrait with the sub view closed,
     * and portrait with the sub view open.
     */
    enum PLAYER_SUBVIEW_LAYOUT_STATUS{
        HORIZONTAL,
        VERTICAL,
        VERTICAL_SUBVIEW,
    }

    /**
     * Positions the next-video button and its image. Landscape and portrait-with-sub-view anchor
     * them to the top with a top margin; portrait without the sub view anchors them to the bottom
     * with a bottom margin.
     */
    private void setSubviewLayout(PLAYER_SUBVIEW_LAYOUT_STATUS status){
        if (PLAYER_SUBVIEW_LAYOUT_STATUS.HORIZONTAL == status){
            RelativeLayout.LayoutParams nextViewLayout = (RelativeLayout.LayoutParams) NextBtnView.getLayoutParams();
            nextViewLayout.topMargin = (int) getResources().getDimension(R.dimen.next_viedo_horizontal_img_hot_nextview);
            nextViewLayout.bottomMargin = 0;

            RelativeLayout.LayoutParams nextImgLayout = (RelativeLayout.LayoutParams) NextBtnImg.getLayoutParams();

            nextImgLayout.topMargin = (int) getResources().getDimension(R.dimen.next_viedo_horizontal_img_hot_nextimg);
            nextImgLayout.bottomMargin = 0;

            // addRule(rule, 0) removes the opposite anchor first; leaving both top and bottom
            // alignment would stretch the view between them.
            nextViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            nextViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            NextBtnView.setLayoutParams(nextViewLayout);

            nextImgLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            nextImgLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            NextBtnImg.setLayoutParams(nextImgLayout);

        }else if (PLAYER_SUBVIEW_LAYOUT_STATUS.VERTICAL == status){
            RelativeLayout.LayoutParams nextViewLayout = (RelativeLayout.LayoutParams) NextBtnView.getLayoutParams();
            nextViewLayout.bottomMargin = (int) getResources().getDimension(R.dimen.next_video_vertical_mode_no_subview_height);
            nextViewLayout.topMargin = 0;

            RelativeLayout.LayoutParams nextImgLayout = (RelativeLayout.LayoutParams) NextBtnImg.getLayoutParams();

            nextImgLayout.bottomMargin = (int) getResources().getDimension(R.dimen.next_video_vertical_img_no_subview_height);
            nextImgLayout.topMargin = 0;

            nextViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            nextViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            NextBtnView.setLayoutParams(nextViewLayout);

            nextImgLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            nextImgLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            NextBtnImg.setLayoutParams(nextImgLayout);

        }else if (PLAYER_SUBVIEW_LAYOUT_STATUS.VERTICAL_SUBVIEW == status){
            RelativeLayout.LayoutParams nextViewLayout = (RelativeLayout.LayoutParams) NextBtnView.getLayoutParams();
            nextViewLayout.topMargin = (int) getResources().getDimension(R.dimen.next_video_vertical_mode_subview_height);
            nextViewLayout.bottomMargin = 0;

            RelativeLayout.LayoutParams nextImgLayout = (RelativeLayout.LayoutParams) NextBtnImg.getLayoutParams();

            nextImgLayout.topMargin = (int) getResources().getDimension(R.dimen.next_video_vertical_img_subview_height);
            nextImgLayout.bottomMargin = 0;

            nextViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            nextViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            NextBtnView.setLayoutParams(nextViewLayout);

            nextImgLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            nextImgLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            NextBtnImg.setLayoutParams(nextImgLayout);

        }
    }

    /**
     * Applies an orientation's layout: records it, refreshes the screen width, sets the control
     * bar height, flips the main layout direction, sets the sub view weight, closes the sub view
     * and moves the toolbar buttons to that orientation's margins.
     */
    private void setOrientation(int orientation) {
        mCurrentOrientation = orientation;
        screenWidthPixels = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = mControlTop.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.player_root_view_vertical);
            mTopTitle.setPadding(0, 0, 0, 0);
            mSubViewToogleBtn.setVisibility(View.GONE);
            mainlayout.setOrientation(LinearLayout.VERTICAL);
            // Weight 1.35 in portrait versus 2 in landscape sets how much of the main layout the
            // sub view gets when shown.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.35f);
            mSubviewLayoutVer.setLayoutParams(params);
            // The sub view is closed without animation on every orientation switch, since the two
            // orientations use different sub layouts.
            CloseSubView();

            setSubviewLayout(PLAYER_SUBVIEW_LAYOUT_STATUS.VERTICAL);
            setRelativeLayoutTopMargin(playerViewLock, R.dimen.player_lock_btn_top_margin_vertical);
            setRelativeLayoutTopMargin(playerRoutButton, R.dimen.player_chromcast_btn_top_margin_vertical);
            setRelativeLayoutTopMargin(playerInfinityZoom, R.dimen.player_zoom_btn_top_margin_vertical);
            setRelativeLayoutTopMargin(playerRepeatPlay, R.dimen.player_repeat_btn_top_margin_vertical);
            setRelativeLayoutTopMargin(playerSpeedBtnLin, R.dimen.player_speed_btn_top_margin_vertical);
            setRelativeLayoutTopMargin(rotationChange, R.dimen.player_rotation_btn_top_margin_vertical);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.player_root_view_horizontal);
            mSubViewToogleBtn.setVisibility(View.VISIBLE);
            mainlayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2f);
            mSubviewLayout.setLayoutParams(params);
            CloseSubView();
            setSubviewLayout(PLAYER_SUBVIEW_LAYOUT_STATUS.HORIZONTAL);

            setRelativeLayoutTopMargin(playerViewLock, R.dimen.player_lock_btn_top_margin_horizontal);
            setRelativeLayoutTopMargin(playerRoutButton, R.dimen.player_chromcast_btn_top_margin_horizontal);
            setRelativeLayoutTopMargin(playerInfinityZoom, R.dimen.player_zoom_btn_top_margin_horizontal);
            setRelativeLayoutTopMargin(playerRepeatPlay, R.dimen.player_repeat_btn_top_margin_horizontal);
            setRelativeLayoutTopMargin(playerSpeedBtnLin, R.dimen.player_speed_btn_top_margin_horizontal);
            setRelativeLayoutTopMargin(rotationChange, R.dimen.player_rotation_btn_top_margin_horizontal);
        }
    }

    /**
     * Sets a view's top margin from a dimension resource. It logs and returns on null, and expects
     * the view's parent to be a RelativeLayout because of the cast.
     */
    private void setRelativeLayoutTopMargin(View view, int dimesID) {
        if (view == null) {
            Log.d(TAG, "View Is null.....");
            return;
        }
        RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        viewParams.topMargin = (int) getResources().getDimension(dimesID);
        view.setLayoutParams(viewParams);
    }

    /**
     * Runs every second. It applies a pending swipe seek, reads the time, applies a pending ±10 s
     * jump relative to that time, checks A-B repeat and refreshes the time labels. It re-posts
     * itself even without a player; onStartPreview removes it and onStopPreview posts it again.
     */
    private void runSeekbarTime(){
        if(mLibVlc != null && mMediaPlayer != null) {
            // The swipe seek is applied before reading the position, so a fast-forward flagged in
            // the same tick jumps from the swiped-to point.
            if (slideSeek == true) {
                mMediaPlayer.setTime(setNewPosition);
                slideSeek = false;
            }
            long position = mMediaPlayer.getTime();

            if (ffwdCheck == true) {
                mMediaPlayer.setTime(position + 10000);
                ffwdCheck = false;
            }
            if (rewCheck == true) {
                mMediaPlayer.setTime(position - 10000);
                rewCheck = false;
            }
            // A-B repeat is checked only when both points are set.
            if(countRe == countReB){
                setReplays();
            }

            // libVLC's getPosition is the played fraction from 0 to 1, so dividing the elapsed ms
            // by it gives the total length; for example, 30000 ms at 0.25 yields 120000 ms.
            long duration = (long) (position / mMediaPlayer.getPosition());

            // total time
            int positionHour = (int) (position / 3600 / 1000);
            // For example, 3725000 ms gives hour 1, minute 2, second 5 and is shown "01:02:05";
            // 125000 ms has hour 0 and is shown "02:05".
            int positionMinute = (int) (position / 1000 / 60 % 60);
            int positionSecond = (int) (position / 1000 % 60);
            int durationMinuteAll = (int) (duration / 1000 / 60 % 60);
            int durationSecondAll = (int) (duration / 1000 % 60);
            int durationHourAll = (int) (duration / 3600 / 1000);

            String durationText;
            String position_view;
            if (positionHour > 0) {
                position_view = String.format("%02d:%02d:%02d", positionHour, positionMinute, positionSecond);
            } else {
                position_view = String.format("%02d:%02d", positionMinute, positionSecond);
            }
            if (durationHourAll > 0) {
                durationText = String.format("%02d:%02d:%02d", durationHourAll, durationMinuteAll, durationSecondAll);
            } else {
                durationText = String.format("%02d:%02d", durationMinuteAll, durationSecondAll);
            }

            leftTimeHor.setText(position_view);
            leftTimeVercal.setText(position_view);
            rightTimeHor.setText(durationText);
            rightTimeVercal.setText(durationText);
        }
        // Reposted unconditionally, so the loop survives a missing player or a released one.
        handlerSeekbar.postDelayed(runnableSeekbar, 1000);
    }

    /**
     * Hides the bars, toolbar and speed box and applies the hidden system UI. With the sub view
     * closed, it also gives VLC the full decor size. It then re-posts itself 10 s later, which
     * keeps the hide loop running.
     */
    private void AllHide(){
        mControlTop.setVisibility(View.GONE);
        rightToolbar.setVisibility(View.GONE);
        controlVerical.setVisibility(View.GONE);
        controlHorizontal.setVisibility(View.GONE);
        if (playerSelectSpeedcontrolboxRel.getVisibility() == View.VISIBLE)
            playerSelectSpeedcontrolboxRel.setVisibility(View.GONE);

        currentUiOption = HideSystemUiOption;
        if (decorView != null)
            decorView.setSystemUiVisibility(currentUiOption);

        // With the sub view open, its width is subtracted from the video area, so the full-screen
        // resize is skipped.
        if (!mIsShowSubView)
            returnResize();  // For resize
        handlerVisubility.postDelayed(runnableVisubility, 10000);
    }

    /**
     * When locked, only the lock button and its toolbar come back, with the other toolbar buttons
     * hidden. Unlocked, the full controls, the system bars and the landscape navigation-bar resize
     * are applied.
     */
    private void AllShow(){
        if (isPlayerLock()){
            playerViewLock.setVisibility(View.VISIBLE);
            rightToolbar.setVisibility(View.VISIBLE);

            playerRoutButton.setVisibility(View.GONE);
            playerRepeatPlay.setVisibility(View.GONE);
            playerInfinityZoom.setVisibility(View.GONE);
            playerSpeedBtnLin.setVisibility(View.GONE);
            rotationChange.setVisibility(View.GONE);

        }else {
            mControlTop.setVisibility(View.VISIBLE);
            rightToolbar.setVisibility(View.VISIBLE);
            controlShowVisibility();

            currentUiOption = ShowSystemUiOption;
            if (decorView != null)
                decorView.setSystemUiVisibility(currentUiOption);

            configurationLANDSCAPEResize();  // For resize
        }    }

    /**
     * Shows the control set for the current orientation and hides the other; the two sets are
     * never visible together.
     */
    private void controlShowVisibility() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            controlVerical.setVisibility(View.VISIBLE);
            controlHorizontal.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlHorizontal.setVisibility(View.VISIBLE);
            controlVerical.setVisibility(View.GONE);
        }
    }


    /**
     * Next-button state. The one-shot flag is armed by getjson and cleared by ShowNextView so the
     * timer reveals it once. The touch flag opens only after a slide animation ends. The go flag
     * is true only while the button is fully shown.
     */
    private boolean mIsOneshotNextViewCheck = false;
    private boolean mIsCanNextViewTouch = false;
    private boolean mIsCanGoNextVideo = false;

    // Slides the next video button back out of the screen
    private Runnable mNextViewHideAction = new Runnable() {
        // Runs 5 s after the button finished sliding in. It slides the button out over 1 s and
        // hides the image at the start. At the end it allows touches again but leaves the go flag
        // false, so the next tap slides it back in.
        @Override
        public void run() {
            if (NextBtnView != null && NextBtnView.getVisibility() == View.VISIBLE) {
                mIsCanNextViewTouch = false;
                mIsCanGoNextVideo = false;
                NextBtnView.clearAnimation();
                ObjectAnimator animation = ObjectAnimator.ofFloat(NextBtnView, "translationX",
                        0, getResources().getDimension(R.dimen.next_video_move_axis_width));
                animation.setDuration(1000);
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        NextBtnImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mIsCanNextViewTouch = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animation.start();
            }
        }
    };

    /**
     * Slides the button in from its off-screen offset over 1 s. At the end it allows touch and
     * going next, shows the image and schedules the slide-out 5 s later. It then logs the reveal,
     * putting the next file or recommendation index in its slot.
     */
    private void ShowNextView() {

        // Clearing the one-shot flag stops onUpdateVideoTime from calling this again on every 100
        // ms tick.
        mIsOneshotNextViewCheck = false;
        mIsCanNextViewTouch = false;
        mIsCanGoNextVideo = false;
        if (NextBtnView.getVisibility() != View.VISIBLE)
            NextBtnView.setVisibility(View.VISIBLE);
        ObjectAnimator animation = ObjectAnimator.ofFloat(NextBtnView, "translationX",
                getResources().getDimension(R.dimen.next_video_move_axis_width), 0);
        animation.setDuration(1000);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsCanNextViewTouch = true;
                mIsCanGoNextVideo = true;
                mainHandler.postDelayed(mNextViewHideAction, 5000);
                NextBtnImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
        if(mNextFileIndex != null && !mNextFileIndex.equals(""))
            FCApplication.sendLogNextPlayViewOpen(mUserID, mBoardNo, mFileNo,"", mNextFileIndex,"", videoImg);
        else if(mNextBoardIndex != null && !mNextBoardIndex.equals(""))
            FCApplication.sendLogNextPlayViewOpen(mUserID, mBoardNo, mFileNo, "","","", videoImg);
        else
            FCApplication.sendLogNextPlayViewOpen(mUserID, mBoardNo, mFileNo, "","", mNextRecommendIndex, videoImg);
    }

    /**
     * Resets all next-button flags, cancels a pending slide-out and hides the button and its
     * image; getjson calls it before deciding whether to arm a new reveal.
     */
    private void clearNextView() {
        mIsOneshotNextViewCheck = false;
        mIsCanNextViewTouch = false;
        mIsCanGoNextVideo = false;
        if (NextBtnView != null) {
            mainHandler.removeCallbacks(mNextViewHideAction);
            if (NextBtnView.getVisibility() != View.GONE) {
                NextBtnImg.setVisibility(View.GONE);
                NextBtnView.setVisibility(View.GONE);
            }
        }
    }


    private LinearLayout mSubviewLayout;
    private LinearLayout mSubviewLayoutVer;
    private View mSubViewToogleBtn;
    private SessionManager mSessionManager;
    CastContext mCastContext;

    /**
     * Closing plays the leave animation, then hides both layouts and gives VLC the full decor
     * size. Opening loads the sub page for the current orientation and resizes the VLC window so
     * the video fits beside or above the page. The resize runs at both the start and the end of
     * the animation because the layout shifts during it.
     */
    private void toggleShowSubView() {
        if (mIsShowSubView) {
            mIsShowSubView = false;
            Animation animation;

            if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_horizontal_leave);
            } else {
                animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_vertical_leave);
            }

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSubviewLayout.setVisibility(View.GONE);
                    mSubviewLayoutVer.setVisibility(View.GONE);

                    // Restores the VLC window to the whole decor once the sub view is gone. In
                    // portrait, the next button goes back to its bottom placement.
                    int screenWidth = getWindow().getDecorView().getWidth();
                    int screenHeight = getWindow().getDecorView().getHeight();
                    mMediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);
                    if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT)
                        setSubviewLayout(PLAYER_SUBVIEW_LAYOUT_STATUS.VERTICAL);
                }

                @Override
                public void onAnimationStart (Animation animation){
                }

                @Override
                public void onAnimationRepeat (Animation animation){
                }
            });

            changeLinearLayoutOrientation(animation);

        } else {
            mIsShowSubView = true;
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                final String path = FCApplication.getHttpDomian() + "contents/app_horizontal_2019.html";
                String url = String.format("%s?userid=%s&bbsno=%s&fileno=%s", path, mUserID, mBoardNo, mFileNo);
                // The page is loaded only if neither web view already shows the same URL;
                // otherwise the landscape view just scrolls back to the top.
                if (!url.equals(mWebView.getUrl()) && !url.equals(mwebViewVer.getUrl()))

                    mWebView.loadUrl(url);
                else
                    mWebView.scrollTo(0,0);

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_horizontal_enter);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Looks up the system navigation_bar_height dimension. An id of 0
                            // means it is absent, and then no resize happens.
                            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                            if (id > 0) {
                                bottomBarHeight = getResources().getDimensionPixelSize(id);
                                int screenWidth = mVideoSurfaceFrame.getWidth();
                                int screenHeight = mVideoSurfaceFrame.getHeight();
                                mMediaPlayer.getVLCVout().setWindowSize(screenWidth - bottomBarHeight, screenHeight);
                            }
                        }
                    }

                    @Override
                    public void onAnimationStart (Animation animation){

                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                            if (id > 0) {
                                bottomBarHeight = getResources().getDimensionPixelSize(id);
                                int screenWidth = mVideoSurfaceFrame.getWidth();
                                int screenHeight = mVideoSurfaceFrame.getHeight();
                                mMediaPlayer.getVLCVout().setWindowSize(screenWidth - bottomBarHeight, screenHeight);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat (Animation animation){
                    }
                });
                changeLinearLayoutOrientation(animation);
            } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                final String path = FCApplication.getHttpDomian() + "contents/app_vertical_2019.html";
                String url = String.format("%s?userid=%s&bbsno=%s&fileno=%s", path, mUserID, mBoardNo, mFileNo);
                if (!url.equals(mWebView.getUrl()) && !url.equals(mwebViewVer.getUrl()))
                    mwebViewVer.loadUrl(url);
                else
                    mwebViewVer.scrollTo(0,0);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_vertical_enter);
                // The next button moves to its top placement before the animation so it stays
                // clear of the sub page.
                setSubviewLayout(PLAYER_SUBVIEW_LAYOUT_STATUS.VERTICAL_SUBVIEW);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart (Animation animation){
                        // Video height is the decor height minus the web view height; for example,
                        // a 1920 px decor with an 800 px page leaves 1120 px.
                        int screenWidth = mVideoSurfaceFrame.getWidth();
                        int subWebheight = mwebViewVer.getHeight();
                        int screenHeight = getWindow().getDecorView().getHeight();
                        int mHeight = screenHeight - subWebheight;
                        mMediaPlayer.getVLCVout().setWindowSize(screenWidth, mHeight);
                    }

                    @Override
                    public void onAnimationEnd (Animation animation){
                        int screenWidth = mVideoSurfaceFrame.getWidth();
                        int subWebheight = mwebViewVer.getHeight();
                        int screenHeight = getWindow().getDecorView().getHeight();
                        int mHeight = screenHeight - subWebheight;
                        mMediaPlayer.getVLCVout().setWindowSize(screenWidth, mHeight);
                    }

                    @Override
                    public void onAnimationRepeat (Animation animation){
                    }
                });
                changeLinearLayoutOrientation(animation);
            }
        }
    }

    /**
     * Picks the sub layout from the main layout's current direction rather than from
     * mCurrentOrientation. It shows that layout, hides the other and starts the animation on the
     * one shown.
     */
    private void changeLinearLayoutOrientation(Animation animation) {
        if (mainlayout.getOrientation() == LinearLayout.HORIZONTAL) {
            mSubviewLayout.setVisibility(View.VISIBLE);
            mSubviewLayoutVer.setVisibility(View.GONE);
            mSubviewLayout.startAnimation(animation);
        } else if (mainlayout.getOrientation() == LinearLayout.VERTICAL) {
            mSubviewLayout.setVisibility(View.GONE);
            mSubviewLayoutVer.setVisibility(View.VISIBLE);
            mSubviewLayoutVer.startAnimation(animation);
        }
    }

    public CastSession getCastSession() {
        return mCastSession;
    }

    /* Pop Up Video */
    private void showPopUp() {
        // Copies the subtitle flag and path first, because releasePlayer clears mIsSubtitle.
        // releasePlayer also saves the position that GetVideoPlayerPoint reads back as the popup's
        // start point.
        try {
            boolean mIsSubtitle_copy = mIsSubtitle;
            String mSubtilePath_copy = mSubtilePath;

            releasePlayer();

            // Close any pop up video before opening a new one
            StandOutWindow.closeAll(this, VlcMiniVideoActivity.class);

            // The subtitle variant also passes the copied path so the popup can attach the same
            // subtitles.
            if (!mIsSubtitle_copy) {
                VlcMiniVideoActivity.showPlayer(this, mParamJson, mUrl, mImageUrl, mBoardNo, mFileNo,
                        mUserID, mTitle, mFileName, vlcPlayerDB.GetVideoPlayerPoint(mFileNo, mUserID, mBoardNo, mTitle, mFileName), mVideoRate,
                        mNextBoardIndex, mNextFileIndex);
            } else {
                VlcMiniVideoActivity.showPlayer(this, mParamJson, mUrl, mImageUrl, mBoardNo, mFileNo,
                        mUserID, mTitle, mFileName, vlcPlayerDB.GetVideoPlayerPoint(mFileNo, mUserID, mBoardNo, mTitle, mFileName), mVideoRate,
                        mNextBoardIndex, mNextFileIndex, true, mSubtilePath_copy);
            }

            // The activity finishes only when the popup was started; on an exception it is logged
            // and the activity stays, though its player is already released.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets speed, zoom mode, A-B repeat and the subtitle flag, saves the play position and
     * releases the player. mLibVlc is left in place; createMediaPlayer builds a new one anyway.
     */
    private void releasePlayer() {
        if(mCurrentSpeedRate != 1.0f) {
            mCurrentSpeedRate = 1.0f;
            playerSpeedTv.setText("1.0 X");
            playerSelectSpeedTv.setText("1.0 X");
        }

        if (CURRENT_SIZE == SURFACE_FIT_SCREEN){
            CURRENT_SIZE = SURFACE_BEST_FIT;
            playerInfinityZoom.setBackgroundResource(R.drawable.btn_zoom_in);
        }

        if (countRe != countReOne){
            countRe = countReOne;
            fristTime = 0;
            endTime = 0;
            playerRepeatPlay.setImageResource(R.drawable.btn_repeat_n);
        }

        mIsSubtitle = false;

        if (mMediaPlayer != null) {
            try {
                mPlayerPosition = mMediaPlayer.getTime();
                final long playTotalTime = mMediaPlayer.getLength();
                // A position before the end is stored, and a finished video stores 0 so it
                // restarts from the beginning. For example, with a length of 600000, a time of
                // 250000 is saved but 600000 saves 0.
                if (mMediaPlayer.getLength() > mPlayerPosition && mPlayerPosition != mMediaPlayer.getLength())
                    vlcPlayerDB.UpdateVideoPlayerInfo(mFileNo, mUserID, playTotalTime, mPlayerPosition);
                else
                    vlcPlayerDB.UpdateVideoPlayerInfo(mFileNo, mUserID, playTotalTime, 0);
                // mMediaPlayer is nulled after release; getjson and onResume use null as the sign
                // that a new player must be built.
                mMediaPlayer.release();
                mMediaPlayer = null;

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A-B repeat state: 1 none, 2 point A set, 3 both points set and looping.
     */
    private int countRe = 1;
    private final int countReOne = 1;
    private final int countReA = 2;
    private final int countReB = 3;
    boolean checkTime = false;
    int bottomBarHeight = 0;
    /**
     * Digit count compared with the length in ms by checkmPreview; 5 digits means under 100000 ms.
     */
    private final int mediaTimeLenght = 5;

    /**
     * Each tap moves the repeat state on. The first tap records A. The second records B only if B
     * is not before A, otherwise it shows a toast and stays waiting for B. The third clears both
     * points.
     */
    private void setRePlay() {

        if(countRe == countReOne){
            fristTime = mMediaPlayer.getTime();
            playerRepeatPlay.setImageResource(R.drawable.btn_repeat_a);
            countRe += 1;
        } else if(countRe ==countReA) {
            endTime = mMediaPlayer.getTime();

            if (fristTime > endTime) {
                Toast.makeText(this, "구간 반복을 위해서 A 지점 보다 B 지점이 뒤에 있어야 합니다", Toast.LENGTH_LONG).show();
                Log.d("TAGss", "구간 반복을 위해서 A 지점 보다 B 지점이 뒤에 있어야 합니다");
                return;
            } else if (fristTime <= endTime){
                checkTime = true;
                playerRepeatPlay.setImageResource(R.drawable.btn_repeat_b);
            }
            countRe += 1;
        } else if (countRe ==countReB){
            playerRepeatPlay.setImageResource(R.drawable.btn_repeat_n);
            checkTime = false;
            countRe = countReOne;
            fristTime =0;
            endTime =0;

        }
    }
// 구간 반복 작동 부분 인데 설정을 바꾸어줄때 재생시간 항상 기준으로 작동
    private void setReplays() {
          // Called from runSeekbarTime once per second, so playback can run up to about a second
          // past B before jumping back to A.
          if(checkTime) {
              if (endTime <= mMediaPlayer.getTime()) {

                  mMediaPlayer.setTime(fristTime);
              }
          }
}



    /**
     * Reads the decor size into the width and height fields and hands it to VLC with the two
     * swapped, height as width and width as height.
     */
    private void changeWzindowSize(){
        width = getWindow().getDecorView().getWidth();
        height = getWindow().getDecorView().getHeight();
        mMediaPlayer.getVLCVout().setWindowSize(height, width);

    }

    /**
     * Toggles only between best fit and fit screen; any other current mode is left alone. It then
     * recomputes the surface sizes.
     */
    public void setResizeMode() {
        if(CURRENT_SIZE == SURFACE_BEST_FIT) {
            CURRENT_SIZE = SURFACE_FIT_SCREEN;
            playerInfinityZoom.setBackgroundResource(R.drawable.btn_zoom_nomal);
        } else if(CURRENT_SIZE == SURFACE_FIT_SCREEN) {
            CURRENT_SIZE = SURFACE_BEST_FIT;
            playerInfinityZoom.setBackgroundResource(R.drawable.btn_zoom_in);
        }
        updateVideoSurfaces();
    }

    /**
     * Lock-mode hide: every control except the lock button and its toolbar is hidden, so the lock
     * button stays reachable for unlocking.
     */
    private void controHide(){
        mControlTop.setVisibility(View.GONE);
        playerRoutButton.setVisibility(View.GONE);
        playerRepeatPlay.setVisibility(View.GONE);
        playerInfinityZoom.setVisibility(View.GONE);
        playerSpeedBtnLin.setVisibility(View.GONE);
        rotationChange.setVisibility(View.GONE);
        controlVerical.setVisibility(View.GONE);
        controlHorizontal.setVisibility(View.GONE);
        playerSelectSpeedcontrolboxRel.setVisibility(View.GONE);

        currentUiOption = HideSystemUiOption;
        if (decorView != null)
            decorView.setSystemUiVisibility(currentUiOption);
    }

    /**
     * Undoes controHide for the unlocked state and shows the control set matching the orientation.
     */
    private void controlShow(){
        mControlTop.setVisibility(View.VISIBLE);
        playerRoutButton.setVisibility(View.VISIBLE);
        playerRepeatPlay.setVisibility(View.VISIBLE);
        playerInfinityZoom.setVisibility(View.VISIBLE);
        playerSpeedBtnLin.setVisibility(View.VISIBLE);
        rotationChange.setVisibility(View.VISIBLE);

        currentUiOption = ShowSystemUiOption;
        if (decorView != null)
            decorView.setSystemUiVisibility(currentUiOption);

        controlShowVisibility();
    }

    public boolean isPlayerLock() {
        return mPlayerLock;
    }

    private void setPlayerLock(boolean playerLock) {
        this.mPlayerLock = playerLock;
    }


    /**
     * parsing json
     */

    void getjson (){
        // Parses only when no player exists, so callers that switch videos must release the
        // current player first. Required keys read with getString throw JSONException, which is
        // caught and logged; fields already parsed keep their new values.
        if (mMediaPlayer==null){
        Intent vlcIntent = getIntent();
        String vlcIntentAction = vlcIntent.getAction();

        if (ACTION_VIEW.equals(vlcIntentAction) )  {
            String json = vlcIntent.getStringExtra("json");
            if(json != null) {
                try {
                    if (!json.isEmpty()) {
                        mParamJson = json;
                        JSONObject object = new JSONObject(json);
                        mFileNo = object.getString("fileno");
                        mUserID = object.getString("userid");
                        mImageUrl = object.getString("img_url");
                        mTitle = object.getString("title");
                        mBoardNo = object.getString("bbsno");
                        mFileName = object.getString("filename");
                        // The stream URL comes from the intent's data URI, not from the JSON.
                        mUrl = vlcIntent.getData().toString();
                        // optString returns "" for a missing key, which decodes to an empty string
                        // and leaves thumbnail previews off.
                        mPreViewItem = new String(URLCodec.decodeUrl(object.optString("seekbar_thumbnail").getBytes()));
                        adapter = new CustomAdapterViewPager2(mPreViewItem);
                        mNextBoardIndex = object.has("next_idx") ? object.getString("next_idx") : "";
                        mNextFileIndex = object.has("next_fileno") ? object.getString("next_fileno") : "";
                        mNextRecommendIndex = object.has("right_recommend_idx") ? object.getString("right_recommend_idx") : "";
                        mIsLeftAutoHotfileCheck = object.has("left_auto_hotfile_check") && object.getBoolean("left_auto_hotfile_check");
                        if(mNextRecommendIndex != null || mNextRecommendIndex != ""){
                            videoImg = new String(URLCodec.decodeUrl(object.optString("right_recommend_img").getBytes()));
                        }

                        // The previous video's next-button state is cleared before deciding
                        // whether to arm a new reveal.
                        clearNextView();
                        boolean nextRecommend = mNextRecommendIndex != null && !mNextRecommendIndex.equals("");
                        // The reveal is armed only when the next-video notice setting is on and at
                        // least one next target is non-empty.
                        if (FCApplication.isNextVideoNotice() && ((mNextBoardIndex != null && !mNextBoardIndex.equals("") ) || (mNextFileIndex != null && !mNextFileIndex.equals("")) || nextRecommend)) {
                            // "right_open_time" is parsed as ms; a non-numeric value throws
                            // NumberFormatException, caught by the surrounding catch.
                            mNextPopupOpenTime = object.has("right_open_time") ? Long.parseLong(object.getString("right_open_time")) : 0;
                            mIsOneshotNextViewCheck = true;
                            mWebView.loadUrl(FCApplication.getHttpDomian() + "contents/app_blank.html");

                            if(nextRecommend) {
                                NextBtnView.setImageResource(R.drawable.btn_next_popular);
                                // Both branches load the same recommendation image; only the
                                // button artwork differs between a recommendation and a next
                                // movie.
                                Picasso.get().load(Uri.parse(videoImg)).into(NextBtnImg);
                                Log.d("IMG",  "right_recommend_img : " + videoImg);
                                Log.d("IMG",  "next_fileno : " + new String(URLCodec.decodeUrl(object.getString("img_url").getBytes())));
                                Log.d("IMG",  "right_recommend_idx  : " + mNextRecommendIndex);
                                Log.d("IMG",  json);
                            }
                            else {
                                NextBtnView.setImageResource(R.drawable.btn_next_movie);
                                Picasso.get().load(Uri.parse(videoImg)).into(NextBtnImg);
                                Log.d("IMG",  "right_recommend_img : " + videoImg);
                                Log.d("IMG",  "next_fileno : " + new String(URLCodec.decodeUrl(object.getString("img_url").getBytes())));
                                Log.d("IMG",  "right_recommend_idx  : " + mNextRecommendIndex);
                                Log.d("IMG",  json);
                            }
                        }
                        setItem();
                        // The sub view auto-open is armed only when the hot-file notice setting
                        // and the JSON flag are both on.
                        if (FCApplication.isHotfileNotice() && mIsLeftAutoHotfileCheck){
                            mIsOneshotShowSubview = true;
                            mLeftMenuAutoOpenTime = object.has("left_open_time") ? Long.parseLong(object.getString("left_open_time")) : 0;

                        }
                        else
                            mIsOneshotShowSubview = false;

                        // Empty when the key is missing or blank; createMediaPlayer attaches a
                        // subtitle slave only for a non-empty path.
                        mSubtilePath = (object.has("subtitle_filename") && !object.getString("subtitle_filename").equals("")) ? object.getString("subtitle_filename"): "";
                        if(!mSubtilePath.equals("")){
                            Log.d("TAGss","subtitle_filename :" + mSubtilePath );
                        }
                        // Resume from the saved playback position
                        long savedPoint = vlcPlayerDB.GetVideoPlayerPoint(mFileNo, mUserID, mBoardNo, mTitle, mFileName);
                        // Only a non-zero saved point replaces saveTime. The Opening event seeks
                        // to it while saveTimeCheck is set; without one, a restore still pending
                        // from the previous video is dropped.
                        if (savedPoint != 0) {
                            // A later Opening event seeks to this point and clears the flag once
                            // the player reports that exact time.
                            saveTime = savedPoint;
                            saveTimeCheck = true;
                        } else {
                            saveTimeCheck = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (ACTION_VIEW_LIST.equals(vlcIntentAction)) {
            mIsSubtitle = false;
        }
        }
    }

    private void setItem()   {
        mTopTitle.setText(mFileName);
    }

    /**
     * Runs every 100 ms. Each one-shot fires only after both play time and length are non-zero, at
     * its configured time or at a share of the length. For a 600000 ms video, the next button
     * appears after 552000 ms (92%) and the sub view opens after 540000 ms (90%).
     */
    private void onUpdateVideoTime() {
        if(mMediaPlayer == null)
            return;

        final long playTime = mMediaPlayer.getTime();
        final long playTotalTime = mMediaPlayer.getLength();

        if(mIsOneshotNextViewCheck && playTime != 0 && playTotalTime != 0) {
            if(mNextPopupOpenTime == 0) {
                if ((playTotalTime * 0.92) < playTime)
                    ShowNextView();
            } else if(playTime > mNextPopupOpenTime) {
                ShowNextView();
            }
        }

        // The one-shot flag is cleared before toggling, so the sub view auto-opens at most once
        // per video, and not at all if it is already open.
        if (mIsOneshotShowSubview && playTime != 0 && playTotalTime != 0) {
            if (mLeftMenuAutoOpenTime == 0) {
                if ((playTotalTime * 0.90) < playTime) {
                    mIsOneshotShowSubview = false;
                    if (!mIsShowSubView)
                        toggleShowSubView();
                }
            } else if (playTime > mLeftMenuAutoOpenTime) {
                mIsOneshotShowSubview = false;
                if (!mIsShowSubView)
                    toggleShowSubView();
            }
        }
    }

    /**
     * Resets the volume and brightness sentinels so the next gesture re-reads the current levels,
     * and hides the centre overlays.
     */
    private void endGesture() {
        volume = -1;
        brightness = -1f;
        mVideoSeekControlDisplayCenterBox.setVisibility(View.GONE);
        mVideoDisplayCenterBox.setVisibility(View.GONE);
    }

    /**
     * Horizontal swipe seek, where percent is the signed fraction of frame width moved since the
     * gesture began. The jump is capped at 100000 ms and at the time left, and the target is
     * clamped to 0..length. For example, from 60000 in a 600000 ms video, percent 0.5 targets
     * 110000 and shows "+50".
     */
    private void onProgressSlide(float percent) {
        if (mMediaPlayer == null)
            return;

        long position = mMediaPlayer.getTime();
        long length = mMediaPlayer.getLength();
        // The cap uses the time remaining in both directions, so near the end leftward swipes are
        // small too; for example, at 595000 of 600000, percent -0.5 moves only -2500 ms.
        long deltaMax = Math.min(100000L, length - position);
        long delta = (long) (deltaMax * percent);

        // A target below 0 becomes 0, and delta becomes minus the current position; for example,
        // from 30000, a -50000 delta shows -30.
        newPosition = delta + position;
        if (newPosition > length) {
            newPosition = length;
        } else if (newPosition <= 0) {
            newPosition = 0;
            delta = -position;
        }
        // The cast applies to delta before dividing, giving whole seconds; moves under one second
        // show nothing but are still recorded.
        int showDelta = (int) delta / 1000;
        if (showDelta != 0) {
            mVideoSeekControlDisplayCenterBox.setVisibility(View.VISIBLE);
            mvideofastForwardBox.setVisibility(View.VISIBLE);
            String text = showDelta > 0 ? ("+" + showDelta) : "" + showDelta;
            tvfastForwar.setText(text + "초");
            tvfastForwartarget.setText(generateTime(newPosition) + "/");
            tvfastForwarAll.setText(generateTime(length));

            mVideoDisplayCenterBox.setVisibility(View.GONE);
        }
        // Only records the target and sets slideSeek. runSeekbarTime performs the actual setTime.
        setNewPosition = newPosition;
        slideSeek = true;

    }


    private AudioManager audioManager;
    /**
     * The start volume is read once per gesture, and percent of frame height times the max is
     * added to it. For example, max 15, start 5 and percent 0.4 give index 11, shown as 73%. An
     * index of 0 shows the "off" label and icon.
     */
    private void onVolumeSlide(float percent) {
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0)
                volume = 0;
        }
        int index = (int) (percent * mMaxVolume + volume);
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;

        // change volume
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // percent
        int i = (int) (index * 1.0 / mMaxVolume * 100);
        String s;
        s = i + "%";
        if (i == 0) {
            s = "꺼짐";
        }
        // show
        mVideoSeekControlDisplayCenterBox.setVisibility(View.GONE);
        mVideoDisplayCenterBox.setVisibility(View.VISIBLE);
        mvideoVolumeBoxLin.setVisibility(View.VISIBLE);

        mVideoBrightnessBoxLin.setVisibility(View.GONE);
        mVideoVolumeTv.setText(s);
        mVideoVolumeIcon.setImageResource(i == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);
        mVideoVolumeTv.setVisibility(View.VISIBLE);
    }

    private void onBrightnessSlide(float percent) {
        // Window brightness starts at -1 when the app has not overridden it, so the first read
        // gives 0.5 as a neutral start; values between 0 and 0.01 are raised to 0.01.
        if (brightness < 0) {
            brightness = getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f)
                brightness = 0.50f;
            else if (brightness < 0.01f)
                brightness = 0.01f;
        }

        // show
        mVideoDisplayCenterBox.setVisibility(View.VISIBLE);
        mvideofastForwardBox.setVisibility(View.GONE);
        mvideoVolumeBoxLin.setVisibility(View.GONE);
        mVideoBrightnessBoxLin.setVisibility(View.VISIBLE);
        mVideoSeekControlDisplayCenterBox.setVisibility(View.GONE);

        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // Adds the swipe fraction to the start value and clamps to 0.01..1.0; for example, 0.5
        // plus 0.3 sets 0.8 and shows "80%".
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;

        mVideobrightnessTv.setText(((int) (lpa.screenBrightness * 100)) + "%");
        getWindow().setAttributes(lpa);
    }

    /**
     * Formats ms as hh:mm:ss when an hour or more, otherwise mm:ss; for example, 3725000 gives
     * "01:02:05" and 65000 gives "01:05".
     */
    private String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Time of the last Back press, used to require a second press within 2 s to exit.
     */
    private long backPressedTime = 0;
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    /**
     * Receives libVLC player events. Opening shows the spinner and applies a pending resume seek,
     * Playing sets the seek bar range and hides the spinner, PositionChanged moves the seek bars,
     * and EndReached stops and shows the play buttons.
     */
    public class MyPlayerListener implements MediaPlayer.EventListener {

        /**
         * The activity is held through a WeakReference, and each event reads it back through
         * get().
         */
        private WeakReference<VlcVideoActivity> mOwner;

        private MyPlayerListener(VlcVideoActivity vlcVideoActivity) {
            mOwner = new WeakReference<>(vlcVideoActivity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcVideoActivity player = mOwner.get();

            switch (event.type) {

                case MediaPlayer.Event.Opening:
                    player.progressBar.setVisibility(View.VISIBLE);
                    player.previewSeekBarVerical.setOnSeekBarChangeListener(new PreviewSeekBar(mOwner.get().getApplicationContext()));
                    player.previewSeekBarHorizontal.setOnSeekBarChangeListener(new PreviewSeekBar(mOwner.get().getApplicationContext()));
                    if (mOwner.get().saveTimeCheck) {
                        // If the reported time already equals the target, the flag is cleared so
                        // later Opening events do not seek again; otherwise it stays set for the
                        // next Opening event.
                        mOwner.get().mMediaPlayer.setTime(mOwner.get().saveTime);
                        if (mOwner.get().mMediaPlayer.getTime() == mOwner.get().saveTime) {
                            mOwner.get().saveTimeCheck = false;
                        }
                    }

                    break;
                case MediaPlayer.Event.EndReached:

                    // The player is stopped at the end and the play buttons are shown in both
                    // orientations, so a Play tap starts it again.
                    player.mMediaPlayer.stop();
                    player.mPlayHor.setVisibility(View.VISIBLE);
                    player.mPauseHor.setVisibility(View.GONE);
                    player.mPlayVertical.setVisibility(View.VISIBLE);
                    player.mPauseVertical.setVisibility(View.GONE);

                    break;
                case MediaPlayer.Event.Playing:
                    // The seek bar range is the length in ms cast to int, so progress values are
                    // directly play times.
                    player.previewSeekBarVerical.setMax((int) player.mMediaPlayer.getLength());
                    player.previewSeekBarHorizontal.setMax((int) player.mMediaPlayer.getLength());
                    player.progressBar.setVisibility(View.GONE);

                    break;
                case MediaPlayer.Event.PositionChanged:
                    // While the user drags (onstartTouch false), position updates are skipped so
                    // they do not fight the drag.
                    if (mOwner.get().onstartTouch == true) {
                        player.previewSeekBarHorizontal.setProgress((int) player.mMediaPlayer.getTime());
                        player.previewSeekBarVerical.setProgress((int) player.mMediaPlayer.getTime());
                    }
                    break;
            }
        }
    }

    /**
     * Builds a new LibVLC with the listed options on every call. A media player is created only
     * when none exists; it gets the URL, an optional subtitle, the surface and the preview
     * adapter, and starts playing at once.
     */
    synchronized void createMediaPlayer() {
        ArrayList<String> options = new ArrayList<>();
        options.add("--aout=opensles");
        options.add("--audio-time-stretch");
        options.add("-vvv");
        options.add("--no-drop-late-frames");
        options.add("--no-skip-frames");
        options.add("--rtsp-tcp");
        options.add("--http-reconnect");
        // network-caching=6000 keeps a 6000 ms network buffer; rtsp-tcp and http-reconnect favour
        // steady streaming; -vvv turns on verbose libVLC logging.
        options.add("--network-caching=6000");

        mLibVlc = new LibVLC(this, options);
        mVideoView = mVideoSurface;
        // With a player already present, the call leaves it untouched apart from creating the new
        // LibVLC instance.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer(mLibVlc);
            mMediaPlayer.setEventListener(mPlayerListener);

            org.videolan.libvlc.Media media = new org.videolan.libvlc.Media(mLibVlc, Uri.parse(mUrl));

            mMediaPlayer.setMedia(media);

            // The subtitle file is added as a slave of type 0 with select false, and mIsSubtitle
            // records it for the Cast and popup paths.
            if (!mSubtilePath.equals(""))
            {
                mMediaPlayer.addSlave(0, mSubtilePath, false);
                mIsSubtitle = true;
            }
            mMediaPlayer.getVLCVout().setVideoView(mVideoSurface);
            // attachViews(this) registers the activity as the layout listener, so onNewVideoLayout
            // receives the video dimensions.
            mMediaPlayer.getVLCVout().attachViews(this);
            previewSeekBarVerical.setPreviewLoader(this);
            previewSeekBarHorizontal.setPreviewLoader(this);

            // Both pagers share the adapter built by getjson from the thumbnail value.
            mViewPagerVerical.setAdapter(adapter);
            mviewpagerHor.setAdapter(adapter);

            mMediaPlayer.play();

            mPauseVertical.setVisibility(View.VISIBLE);
            mPlayVertical.setVisibility(View.GONE);
            mPauseHor.setVisibility(View.VISIBLE);
            mPlayHor.setVisibility(View.GONE);

            // The player keeps its own reference to the media, so the local reference can be
            // released right after setMedia.
            media.release();
        }
    }

    /**
     * Initial layout pass from the current configuration. It forces the top bar and toolbar
     * visible, shows the matching control set and then runs setOrientation.
     */
    void checkConfiguration() {
        Configuration config = getResources().getConfiguration();
        mControlTop.setVisibility(View.VISIBLE);
        rightToolbar.setVisibility(View.VISIBLE);

        if (config.orientation ==Configuration.ORIENTATION_PORTRAIT) {
            controlVerical.setVisibility(View.VISIBLE);
            controlHorizontal.setVisibility(View.GONE);
            mSubViewToogleBtn.setVisibility(View.GONE);
            mainlayout.setOrientation(LinearLayout.VERTICAL);
            setOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else if (config.orientation ==Configuration.ORIENTATION_LANDSCAPE) {
            controlVerical.setVisibility(View.GONE);
            controlHorizontal.setVisibility(View.VISIBLE);
            mSubViewToogleBtn.setVisibility(View.VISIBLE);
            mainlayout.setOrientation(LinearLayout.HORIZONTAL);
            setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    int width;
    int height;

    /**
     * Resizes the VLC window and reapplies the orientation layout. If controls were visible, the
     * new orientation's control set is shown; otherwise they stay hidden. Animations on the sub
     * layout being hidden are cancelled.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Runs only with a live player because it calls into its video output.
        if(mMediaPlayer != null)
            changeWzindowSize();

        screenWidthPixels = getResources().getDisplayMetrics().widthPixels;

        if (controlHorizontal.getVisibility() == View.VISIBLE || controlVerical.getVisibility() == View.VISIBLE) {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setOrientation(Configuration.ORIENTATION_PORTRAIT);
                mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
                controlVerical.setVisibility(View.VISIBLE);
                controlHorizontal.setVisibility(View.GONE);
                mSubViewToogleBtn.setVisibility(View.GONE);
                mainlayout.setOrientation(LinearLayout.VERTICAL);
                mSubviewLayout.setVisibility(View.GONE);
                mSubviewLayout.animate().cancel();

            } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setOrientation(Configuration.ORIENTATION_LANDSCAPE);
                mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE;
                controlVerical.setVisibility(View.GONE);
                controlHorizontal.setVisibility(View.VISIBLE);
                mSubViewToogleBtn.setVisibility(View.VISIBLE);
                mainlayout.setOrientation(LinearLayout.HORIZONTAL);
                mSubviewLayoutVer.setVisibility(View.GONE);

                mSubviewLayoutVer.animate().cancel();
            }
        } else {

            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setOrientation(Configuration.ORIENTATION_PORTRAIT);
                mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
                mainlayout.setOrientation(LinearLayout.VERTICAL);
                mSubviewLayout.setVisibility(View.GONE);
                mSubViewToogleBtn.setVisibility(View.GONE);

                mSubviewLayoutVer.animate().cancel();
            } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setOrientation(Configuration.ORIENTATION_LANDSCAPE);
                mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE;
                mainlayout.setOrientation(LinearLayout.HORIZONTAL);
                mSubviewLayoutVer.setVisibility(View.GONE);
                mSubViewToogleBtn.setVisibility(View.VISIBLE);

                mSubviewLayoutVer.animate().cancel();
            }
        }
    }

    /**
     * Coming back from a stop, the surface and event listener are reattached to the existing
     * player, playback resumes and the current orientation's pause button is shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mMediaPlayer != null) {
            mMediaPlayer.getVLCVout().setVideoView(mVideoSurface);
            mMediaPlayer.getVLCVout().attachViews(this);
            mMediaPlayer.setEventListener(mPlayerListener);
            mMediaPlayer.play();
            if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {
                mPlayVertical.setVisibility(View.GONE);
                mPauseVertical.setVisibility(View.VISIBLE);
            } else if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) {
                mPlayHor.setVisibility(View.GONE);
                mPauseHor.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pauses playback, flips the current orientation's buttons and detaches the event listener. On
     * API 23 and earlier it also releases the player, saving its position. With Cast enabled, the
     * session listener is removed and the session reference dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {
                    mPlayVertical.setVisibility(View.VISIBLE);
                    mPauseVertical.setVisibility(View.GONE);
                } else if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) {
                    mPlayHor.setVisibility(View.VISIBLE);
                    mPauseHor.setVisibility(View.GONE);
                }
            }

            // The listener is detached while paused; onResume attaches it again.
            mMediaPlayer.setEventListener(null);
        }

        // On these versions onResume rebuilds the player from the intent, resuming from the saved
        // position.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }

        // Cast listener removal uses the same DIRECT condition as its registration in onResume.
        if(C.MARKET_FLATFORMS.DIRECT.getValue() != 1) {
            mSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
            mCastSession = null;
        }
    }

    /**
     * The Cast session and listener are registered before super.onResume. The player is rebuilt
     * when it was released in onPause (API 23 and earlier) or is missing for any other reason.
     */
    @Override
    protected void onResume() {
        if(C.MARKET_FLATFORMS.DIRECT.getValue() != 1) {
            mCastSession = mSessionManager.getCurrentCastSession();
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }
        super.onResume();

        // getjson parses only when no player exists, which holds here after a release or a fresh
        // intent from onNewIntent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || mMediaPlayer == null) {
            getjson ();
            createMediaPlayer();
        }
        // A pause without a stop does not reach onRestart, so the listener removed in onPause is
        // attached again here.
        if (mMediaPlayer != null) {
            mMediaPlayer.setEventListener(mPlayerListener);
        }
    }

    /**
     * Drops the references to the player and LibVLC and sets RESULT_OK for an activity that
     * started this one for a result.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer = null;
        }
        if (mLibVlc != null) {
            mLibVlc = null;
        }
        setResult(RESULT_OK);
    }

    /**
     * Only the first grant result is checked. A grant parses the intent and builds the player; a
     * denial shows a toast and closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getjson ();
            createMediaPlayer();
        } else {
            Toast.makeText(getApplicationContext(), R.string.storage_permission_denied, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Moves both thumbnail pagers to the page for the dragged position, one page per 1% of the
     * range; nothing moves without a player or thumbnail list.
     */
    @Override
    public void loadPreview (long currentPosition,long max){

            if (mMediaPlayer != null) {
                // For example, a max of 600000 gives 6000 ms per page, so position 150000 selects
                // page 25.
                int page = (int) (currentPosition / (max / 100));

                if (mPreViewItem != null && !mPreViewItem.equals("")) {
                    mViewPagerVerical.setCurrentItem(page, false);
                    // An offscreen limit of 50 keeps up to 50 neighbouring thumbnail pages built
                    // on each side for quick scrubbing.
                    mViewPagerVerical.setOffscreenPageLimit(50);
                    mviewpagerHor.setCurrentItem(page, false);
                    mviewpagerHor.setOffscreenPageLimit(50);

                }
            }
    }

    /**
     * Shows the thumbnail pagers and their black frames when a thumbnail list exists; otherwise
     * hides them and makes them transparent. Both fallback branches do the same thing.
     */
    void checkmPreview()
    {
        // Digit count of the length in ms; for example, 95000 ms has 5 digits.
        String allLength = mMediaPlayer.getLength() + "";
        int lengthDigits = allLength.length();
        if (mPreViewItem != null && !mPreViewItem.equals("")) {
            mviewpagerHor.setVisibility(View.VISIBLE);
            mViewPagerVerical.setVisibility(View.VISIBLE);
            mViewPagerVerical.setBackgroundResource(R.color.black);
            mviewpagerHor.setBackgroundResource(R.color.black);
            frameLayoutver.setBackgroundResource(R.color.black);
            frameLayoutHor.setBackgroundResource(R.color.black);
            frameLayoutver.setVisibility(View.VISIBLE);
            frameLayoutHor.setVisibility(View.VISIBLE);
        } else if(lengthDigits <= mediaTimeLenght){
            mviewpagerHor.setVisibility(View.GONE);
            mViewPagerVerical.setVisibility(View.GONE);
            mViewPagerVerical.setBackgroundResource(R.color.transparent);
            mviewpagerHor.setBackgroundResource(R.color.transparent);
            frameLayoutver.setBackgroundResource(R.color.transparent);
            frameLayoutHor.setBackgroundResource(R.color.transparent);
            frameLayoutver.setVisibility(View.GONE);
            frameLayoutHor.setVisibility(View.GONE);


        } else {
            mviewpagerHor.setVisibility(View.GONE);
            mViewPagerVerical.setVisibility(View.GONE);
            mViewPagerVerical.setBackgroundResource(R.color.transparent);
            mviewpagerHor.setBackgroundResource(R.color.transparent);
            frameLayoutver.setBackgroundResource(R.color.transparent);
            frameLayoutHor.setBackgroundResource(R.color.transparent);
            frameLayoutver.setVisibility(View.GONE);
            frameLayoutHor.setVisibility(View.GONE);
        }
    }
    /**
     * False while the seek bar is being dragged; PositionChanged events leave the bars alone until
     * onStopPreview sets it back.
     */
    boolean onstartTouch = true;

    /**
     * At drag start, the auto-hide and the once-a-second label update are stopped so neither
     * interferes. The preview area is shown if thumbnails exist, and player-driven progress
     * updates are blocked.
     */
    @Override
    public void onStartPreview(PreviewView previewView, int currentPosition) {
        if (mMediaPlayer == null)
            return;
        handlerVisubility.removeCallbacks(runnableVisubility);
        handlerSeekbar.removeCallbacks(runnableSeekbar);
        checkmPreview();
        onstartTouch = false;
    }

    /**
     * At drag end, both loops are restarted, the player seeks to the bar position (already in ms
     * because the max is the length), progress updates are unblocked and the preview area is
     * hidden.
     */
    @Override
    public void onStopPreview(PreviewView previewView, int currentPosition) {
        if (mMediaPlayer == null)
            return;
        handlerVisubility.postDelayed(runnableVisubility, 10000);
        progressBar.setVisibility(View.GONE);
        handlerSeekbar.postDelayed(runnableSeekbar, 1000);

        mMediaPlayer.setTime(currentPosition);
        onstartTouch = true;
        mviewpagerHor.setVisibility(View.GONE);
        mViewPagerVerical.setVisibility(View.GONE);
        mViewPagerVerical.setBackgroundResource(R.color.transparent);
        mviewpagerHor.setBackgroundResource(R.color.transparent);
        frameLayoutver.setBackgroundResource(R.color.transparent);
        frameLayoutHor.setBackgroundResource(R.color.transparent);
        frameLayoutver.setVisibility(View.GONE);
        frameLayoutHor.setVisibility(View.GONE);
    }

    /**
     * While the user drags, the left time labels show the dragged position and the label update
     * loop stays removed so it cannot overwrite them.
     */
    @Override
    public void onPreview(PreviewView previewView, int progress, boolean fromUser) {
        if (mMediaPlayer == null)
            return;
        if (fromUser) {
            handlerSeekbar.removeCallbacks(runnableSeekbar);
            leftTimeHor.setText(generateTime(progress));
            leftTimeVercal.setText(generateTime(progress));

        }
    }

    @Override
    public void onBackPressed() {
        // In lock mode, Back toggles the sub view instead of leaving.
        if (isPlayerLock()){
            toggleShowSubView();
            return;
        }
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;
        long FINISH_INTERVAL_TIME = 2000;

        // Exits only if the previous press was 0 to 2000 ms ago. For example, presses 1500 ms
        // apart close the player, while 2500 ms apart just show the toast again and restart the
        // window; a negative interval from a clock change also counts as a first press.
        if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
            if (null != mMediaPlayer) {
                long playPosition = mMediaPlayer.getTime();
                long playTotalTime = mMediaPlayer.getLength();
                FCApplication.SendLogPlayClose(mUserID, mBoardNo, mFileNo, playPosition, playTotalTime);

                releasePlayer();
            }
            finish();
        } else {
            backPressedTime = tempTime;
            Toast.makeText(getApplicationContext(), "'뒤로'버튼을한번더누르시면종료됩니다", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Releases the current player and swaps in the new intent; the onResume that follows sees
        // no player and parses and plays the new one.
        super.onNewIntent(intent);
        // 동영상 재생중인 미디어 종료
        releasePlayer();

        //새로운 인텐트 설정
        setIntent(intent);
    }


    /**
     * Stores the dimensions VLC reports, recomputes the surface and frame sizes and, in landscape,
     * leaves room for the navigation bar.
     */
    @Override
    public void onNewVideoLayout(final IVLCVout vout, final int width, final int height, final int visibleWidth,
                           final int visibleHeight, final int sarNum, final int sarDen) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        updateVideoSurfaces();

        configurationLANDSCAPEResize();
    }

    /**
     * In landscape, narrows the VLC window by the navigation bar height; for example, a 2400x1080
     * decor with a 126 px bar becomes 2274x1080. Nothing changes if the system dimension is
     * missing.
     */
    private void configurationLANDSCAPEResize() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                bottomBarHeight = getResources().getDimensionPixelSize(id);
                int screenWidth = getWindow().getDecorView().getWidth();
                int screenHeight = getWindow().getDecorView().getHeight();
                mMediaPlayer.getVLCVout().setWindowSize(screenWidth - bottomBarHeight, screenHeight);
            }
        }
    }

    /**
     * Gives VLC the whole decor as its window; it is skipped without a player.
     */
    private void returnResize() {
        if (mMediaPlayer != null) {
            int screenWidth = getWindow().getDecorView().getWidth();
            int screenHeight = getWindow().getDecorView().getHeight();
            mMediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);
        }
    }

    /**
     * Used only when the video size is still unknown; it tells libVLC itself how to scale instead
     * of sizing Android views. Scale 0 asks libVLC to fit the video to the window.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        /* Change the video placement using the MediaPlayer API */
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // A track rotated by 90 degrees (LeftBottom or RightTop) has its width and height
                // swapped before the ratios are compared.
                final boolean videoSwapped = vtrack.orientation ==
                        Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Non-square pixels widen or narrow the width; for example, 720 wide with SAR
                    // 16:15 becomes 768.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;

                    float scale;
                    // Fit screen covers the display: a 1280x720 video (ratio 1.78) on a 2400x1080
                    // display (ratio 2.22) scales by 2400/1280 = 1.875, overflowing vertically.
                    if (dar >= ar)
                        scale = displayW / (float) videoW; /* horizontal */
                    else
                        scale = displayH / (float) videoH; /* vertical */
                    mMediaPlayer.setScale(scale);
                    mMediaPlayer.setAspectRatio(null);
                } else {
                    // Fill stretches the picture by forcing the display's own ratio, swapped for
                    // rotated tracks.
                    mMediaPlayer.setScale(0);
                    mMediaPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }
                break;
            }
            case SURFACE_16_9:
                mMediaPlayer.setAspectRatio("16:9");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_4_3:
                mMediaPlayer.setAspectRatio("4:3");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_ORIGINAL:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(1);
                break;
        }
    }

    /**
     * Sizes the Android views for the current mode. The SurfaceView is sized to the full decoded
     * frame and the surrounding frame to the visible picture, so any decoder padding is cropped.
     * It returns early while the decor has no size.
     */
    private void updateVideoSurfaces() {
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();

        // sanity check
        if (screenWidth * screenHeight == 0) {
            return;
        }

        mMediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);
        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        if (mVideoWidth * mVideoHeight == 0) {
            /* No video size known yet: handles the placement of the video using MediaPlayer API */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);
            changeMediaPlayerLayout(screenWidth, screenHeight);
            return;
        }

        // Once the view is in match-parent mode, libVLC's own aspect and scale are reset so only
        // the view sizes below decide the placement.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            // We handle the placement of the video using  Android View LayoutParams
            mMediaPlayer.setAspectRatio(null);
            mMediaPlayer.setScale(0);
        }


            double dw = screenWidth, dh = screenHeight;
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // If the measured sides disagree with the reported orientation, they are swapped so the
        // ratios match the screen as the user sees it.
        if ((screenWidth > screenHeight && isPortrait) || (screenWidth < screenHeight && !isPortrait)) {
            dw = screenHeight;
            dh = screenWidth;
        }
        // compute the aspect ratio
        double ar, vw;
        // The picture ratio uses the visible area and, when pixels are not square, the
        // SAR-adjusted width.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double)mVideoVisibleWidth / (double)mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double)mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // Best fit letterboxes: on 2400x1080 with a 1920x1080 square-pixel video (ratio 1.778
        // against 2.222), dw becomes 1080 x 1.778 = 1920. Fit screen instead sets dh to 2400 /
        // 1.778 = 1350, taller than the 1080 screen.
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_SCREEN:
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }
        // set video size
        lp.width  = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        // The surface is scaled by full-to-visible size; for example, a 1088-row frame with 1080
        // visible rows at dh 1080 becomes 1088 tall, and the 1080 frame below crops the extra 8
        // rows.
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        mVideoView.setLayoutParams(lp);
         // set frame size (crop if necessary)
        lp = mVideoSurfaceFrame.getLayoutParams();
        // Floor for the frame and ceil for the surface, so the surface is never smaller than the
        // frame around it.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mVideoSurfaceFrame.setLayoutParams(lp);

    }

    /**
     * Registered in onResume and removed in onPause, both only when Cast is enabled.
     */
    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();

    private class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {
        /**
         * On a new Cast session, the current video is loaded on the receiver at the local play
         * time minus 3. With subtitles, a text track is served by SubtitleWebServer and switched
         * on. The first status update then opens the expanded controls, pauses local playback and
         * closes this activity.
         */
        @Override
        public void onSessionStarted(CastSession castSession, String sessionId) {
            mCastSession = castSession;

            if (mCastSession != null) {
                final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                if(mIsSubtitle) {
                    try {
                        // getTime is in ms, so 3 ms are subtracted; for example, 125000 becomes
                        // 124997. Times under 3 give 0.
                        final long playPosition = mMediaPlayer.getTime() >= 3 ? mMediaPlayer.getTime() - 3 : 0;
                        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                        metadata.putString(MediaMetadata.KEY_TITLE, mTitle);
                        metadata.putString(MediaMetadata.KEY_SUBTITLE, mFileName);
                        metadata.addImage(new WebImage(Uri.parse(mImageUrl)));

                        // The local subtitle path is handed to SubtitleWebServer, and the URL it
                        // returns becomes the track's content id that the receiver fetches.
                        SubtitleWebServer.get().setVttFilePath(mSubtilePath);
                        String subtitleUrl = SubtitleWebServer.get().subtitle_url();
                        Log.d(TAG, "Subtitle Url..................... " + subtitleUrl);

                        MediaTrack subtitleTrack =
                                new MediaTrack.Builder(1 /* id */, MediaTrack.TYPE_TEXT)
                                        .setName("한국어 자막")
                                        .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                                        .setContentId(subtitleUrl)
                                        .setLanguage(Locale.getDefault())
                                        .build();

                        // Starts from the user's system caption style when one exists, then forces
                        // white text with a black outline on a transparent window.
                        TextTrackStyle trackStyle = TextTrackStyle.fromSystemSettings(getApplicationContext());
                        if (trackStyle == null)
                            trackStyle = new TextTrackStyle();
                        trackStyle.setForegroundColor(Color.WHITE);
                        trackStyle.setWindowType(TextTrackStyle.WINDOW_TYPE_NONE);
                        trackStyle.setEdgeType(TextTrackStyle.EDGE_TYPE_OUTLINE);
                        trackStyle.setEdgeColor(Color.BLACK);
                        trackStyle.setWindowColor(Color.TRANSPARENT);
                        trackStyle.setBackgroundColor(Color.parseColor("#00000001"));
                        trackStyle.setFontScale(1.2f);

                        MediaInfo mediaInfo = new MediaInfo.Builder(mUrl)
                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                .setContentType("video/mp4")
                                .setMetadata(metadata)
                                .setMediaTracks(Collections.singletonList(subtitleTrack))
                                .setStreamDuration(mMediaPlayer.getLength())
                                .build();
                        mediaInfo.setTextTrackStyle(trackStyle);

                        // Active track ids {1} match the text track's id, so subtitles are on as
                        // soon as playback starts on the receiver.
                        remoteMediaClient.load(mediaInfo, true, playPosition, new long[] {1}, null);
                    } catch (Exception e) {
                        Log.e(TAG, "eeeeeeeeeeeeeeeeror....................");
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Without subtitles, a plain load is sent with autoplay and the same start
                    // position.
                    final long playPosition = mMediaPlayer.getTime() >= 3 ? mMediaPlayer.getTime() - 3 : 0;

                    MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    metadata.putString(MediaMetadata.KEY_TITLE, mTitle);
                    metadata.putString(MediaMetadata.KEY_SUBTITLE, mFileName);
                    metadata.addImage(new WebImage(Uri.parse(mImageUrl)));

                    remoteMediaClient.load(new MediaInfo.Builder(mUrl)
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType("video/*")
                            .setMetadata(metadata)
                            .setStreamDuration(mMediaPlayer.getLength())
                            .build(), true, playPosition);
                }

                if(remoteMediaClient == null) return;
                    // The listener removes itself on its first call, so the hand-off to the
                    // expanded controls happens once per session start.
                    remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                    @Override
                    public void onStatusUpdated() {
                        Intent intent = new Intent(VlcVideoActivity.this, ExpandedControlsActivity.class);
                        startActivity(intent);
                        remoteMediaClient.removeListener(this);
                        mMediaPlayer.pause();
                        finish();
                    }

                    @Override
                    public void onMetadataUpdated() {
                    }

                    @Override
                    public void onQueueStatusUpdated() {
                    }

                    @Override
                    public void onPreloadStatusUpdated() {
                    }

                    @Override
                    public void onSendingRemoteMediaRequest() {
                    }

                    @Override
                    public void onAdBreakStatusUpdated() {
                    }
                });
            }
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
            mCastSession = castSession;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Clears the session only when the ended one is the one being tracked, so a stale end
            // event does not drop a newer session.
            if (session == mCastSession) {
                mCastSession = null;
            }
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }
    }

    /**
     * Inflates the player menu and wires its Cast item. Failures are logged, and true is still
     * returned so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        try {
            getMenuInflater().inflate(R.menu.player, menu);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Object exposed to the sub pages as AppControl. Its methods run on a WebView thread, not the
     * main thread, so the play requests are forwarded through WebScriptViewTask, whose
     * onPostExecute runs on the main thread.
     */
    public class CustomNativeAccess {

        /**
         * Stores and returns a value held by FCApplication for the page; no player state is
         * touched.
         */
        @JavascriptInterface
        public void fc_set_google_adt(final String adt) {
            FCApplication.SetGoogleADT(adt);
        }


        @JavascriptInterface
        public String fc_get_google_adt() {
            return FCApplication.GoogleADT();
        }

        @JavascriptInterface
        public void fd_file_playstart(final String url, final String img, final String bbsno, final String fileno, final String userid, final String title, final String filename, final String play_pointer, final String next_idx, final String next_fileno) {

            Log.d(TAG, "Fire ..... fd_file_playstart");
            ArrayList<String> mLists = new ArrayList<String>();
            mLists.add("fileplay");
            mLists.add(url);
            mLists.add(img);
            mLists.add(bbsno);
            mLists.add(fileno);
            mLists.add(userid);
            mLists.add(title);
            mLists.add(filename);
            mLists.add(play_pointer);
            mLists.add(next_idx);
            mLists.add(next_fileno);
            Log.d(TAG, "JS arg.............  " + mLists.toString());


            // Fields are packed into a list in a fixed order behind the "fileplay" tag;
            // startVideoPlay(ArrayList) reads them back by these positions.
            new WebScriptViewTask().execute(mLists);

        }
        @JavascriptInterface
        public void fd_file_playstart_json(final String json){
            ArrayList<String> mLists = new ArrayList<String>();
            mLists.add("fileplay_json");
            mLists.add(json);
            new WebScriptViewTask().execute(mLists);
        }
    }

    /**
     * Carries play requests from the script thread to the main thread. doInBackground only copies
     * the list, and onPostExecute dispatches on the tag in element 0.
     */
    private class WebScriptViewTask extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... select) {
            ArrayList<String> mSelect = new ArrayList<String>();
            for (int i = 0; i < select[0].size(); i++) {
                mSelect.add(select[0].get(i));
            }
            return mSelect;
        }

        @Override
        protected void onPostExecute(ArrayList<String> select) {
            try {
                // Unknown tags are ignored, and any exception while starting the video is logged.
                if (select.get(0).equals("fileplay")) {
                    startVideoPlay(select);
                } else if(select.get(0).equals("fileplay_json")){
                    startVideoPlay(select.get(1));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    private void startVideoPlay(ArrayList<String> args) {
        try {
            // Positions 1 to 10 follow the order built in fd_file_playstart; a shorter list throws
            // IndexOutOfBoundsException, which is caught and logged.
            final String url = args.get(1);
            final String img = args.get(2);
            final String bbsno = args.get(3);
            final String fileno = args.get(4);
            final String userid = args.get(5);
            final String title= args.get(6);
            final String filename = args.get(7);
            final String play_pointer = args.get(8);
            final String nextIndex = args.get(9);
            final String nextFileNo = args.get(10);

            JSONObject jsonObject = new JSONObject();
            // URLEncoder turns "a b/c" into "a+b%2Fc", and the URLCodec decoding in
            // startVideoPlay(String) turns it back into "a b/c".
            jsonObject.put("url", URLEncoder.encode(url, "UTF-8"));
            jsonObject.put("img_url", URLEncoder.encode(img,"UTF-8"));
            jsonObject.put("bbsno", bbsno);
            jsonObject.put("fileno", fileno);
            jsonObject.put("userid", userid);
            jsonObject.put("title", title);
            jsonObject.put("filename", filename);
            jsonObject.put("play_pointer", play_pointer);
            jsonObject.put("next_idx", nextIndex);
            jsonObject.put("next_fileno", nextFileNo);
            startVideoPlay(jsonObject.toString());

        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 열린 서브 WEB VIEW close
    private void CloseSubView()
    {
        // Hides both sub layouts at once without animation or window resize, and only if the sub
        // view is open.
        if(mIsShowSubView != false)
        {
            mSubviewLayout.setVisibility(View.GONE);
            mSubviewLayoutVer.setVisibility(View.GONE);
            mIsShowSubView = false;
        }
    }



    // 다음 무비 플레이할때 player mover
    private void startVideoPlay(String json) {
        // Switches to another video in place. It logs the close of the current one, builds an
        // ACTION_VIEW intent from the JSON and logs the open. It then releases the player, closes
        // the sub view, installs the intent, parses it and builds a new player.
        try {
            if (mUserID != null) {
                if (mMediaPlayer != null)
                {
                    long playPosition = mMediaPlayer.getTime();
                    long playTotalTime = mMediaPlayer.getLength();
                    FCApplication.SendLogPlayClose(mUserID, mBoardNo, mFileNo, playPosition, playTotalTime);
                }
            }


            Log.d(TAG, "json log : " + json );
            // The JSON is parsed before anything is released, so a malformed request leaves the
            // current video playing.
            JSONObject object = new JSONObject(json);
            final String url = new String(URLCodec.decodeUrl(object.getString("url").getBytes()));
            final String fileNo = object.getString("fileno");
            final String bbsNo = object.getString("bbsno");
            final String userID = object.getString("userid");

            Intent intent = new Intent(VlcVideoActivity.ACTION_VIEW, Uri.parse(url));
            intent.putExtra("json", json);
            FCApplication.SendLogPlayOpen(userID, bbsNo, fileNo);

            // 1. player close
            releasePlayer();

            // 2. close subview
            CloseSubView();

            // 3. create the new player
            setIntent(intent);  // getjson reads the new intent
            // getjson parses only because releasePlayer has just set the player to null.
            getjson ();
            // In portrait, the next button is put back at the bottom because the sub view was just
            // closed.
            if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT)
                setSubviewLayout(PLAYER_SUBVIEW_LAYOUT_STATUS.VERTICAL);
            createMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Gesture 추가
    class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 하나의 터치시 작동 부분
        Handler onetouchHandler = null;
        /**
         * A single tap toggles the controls through this runnable after 300 ms, giving onDoubleTap
         * time to cancel it. The constructor runs it once right away.
         */
        Runnable onetouchRunnable = null;

        public PlayerGestureListener() {
            onetouchHandler = new Handler();
            onetouchRunnable = new Runnable() {
                @Override
                public void run() {
                    // Showing schedules the 10-second auto-hide. Hiding removes the repost that
                    // AllHide just made, so manually hidden controls do not enter the hide loop.
                    if (mControlTop.getVisibility() == View.GONE) {
                        AllShow();
                        handlerVisubility.postDelayed(runnableVisubility, 10000);
                    } else if (mControlTop.getVisibility() == View.VISIBLE) {
                        AllHide();
                        handlerVisubility.removeCallbacks(runnableVisubility);
                    }
                }
            };

            onetouchRunnable.run();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // While locked, a tap only shows or hides the lock button, with a 10-second auto-hide
            // when shown.
            if (isPlayerLock()){
                if (playerViewLock.getVisibility() == View.VISIBLE){
                    playerViewLock.setVisibility(View.GONE);
                    handlerVisubility.removeCallbacks(runnableVisubility);
                }else if (playerViewLock.getVisibility() == View.GONE){
                    playerViewLock.setVisibility(View.VISIBLE);
                    rightToolbar.setVisibility(View.VISIBLE);
                    handlerVisubility.postDelayed(runnableVisubility, 10000);
                }
            } else {
                if (mIsShowSubView == true){
                    // With the sub view open, a tap on the video closes it through the toggle
                    // button's click path.
                    mSubViewToogleBtn.performClick();
                }else {
                    // Also cancels an overlay-hide post still pending from an earlier touch.
                    onetouchHandler.postDelayed(onetouchRunnable, 300);
                    endGestureGONEHandler.removeCallbacks(endGestureGONERunnable);
                }
            }
            return true;
        }

        /**
         * Double tap: left third rewinds, middle third toggles play/pause, right third fast-forwards.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Locked mode ignores double taps. Otherwise the pending single-tap toggle and the
            // auto-hide are cancelled and the controls hidden, so the double tap does not also
            // flip the controls.
            if (isPlayerLock()){
                return true;
            }
            onetouchHandler.removeCallbacks(onetouchRunnable);
            handlerVisubility.removeCallbacks(runnableVisubility);
            AllHide();
            DisplayMetrics dm = VlcVideoActivity.this.getApplicationContext()
                    .getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                float x;
                x = e.getX();

                // The screen width is split into thirds; for example, on 1080 px, x up to 360
                // rewinds, up to 720 toggles play and pause, and beyond that fast-forwards.
                int width1 = width / 3;
                int width2 = width1 + width1;

                if (x <= width1) {
                    // Only flags the jump; runSeekbarTime applies it on its next tick, while
                    // doubleTimeEvent shows the overlay now.
                    rewCheck =true;
                    doubleTimeEvent(-10);
                }

                // Tab ... To Play
                else if (x > width1 && x <= width2) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mPauseVertical.setVisibility(View.GONE);
                        mPlayVertical.setVisibility(View.VISIBLE);
                    } else {
                        mMediaPlayer.play();
                        mPauseVertical.setVisibility(View.VISIBLE);
                        mPlayVertical.setVisibility(View.GONE);
                    }
                }

                // ...2/3 ~ ....To Move forward 10 secs
                else if (x > width2 && x <= width) {
                    ffwdCheck =true;
                    doubleTimeEvent(10);
                }
            } else if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) {
                float x;

                x = e.getX();

                int width1 = width / 3;
                int width2 = width1 + width1;

                if (x <= width1) {
                    rewCheck =true;
                    doubleTimeEvent(-10);
                }

                // Tab ... To Play
                else if (x > width1 && x <= width2) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mPauseHor.setVisibility(View.GONE);
                        mPlayHor.setVisibility(View.VISIBLE);
                    } else {
                        mMediaPlayer.play();
                        mPauseHor.setVisibility(View.VISIBLE);
                        mPlayHor.setVisibility(View.GONE);
                    }
                }

                // ...2/3 ~ ....To Move forward 10 secs
                else if (x > width2 && x <= width) {
                    ffwdCheck =true;
                    doubleTimeEvent(10);
                }
            }

            return true;
        }

        private boolean firstTouch;
        private boolean toSeek;
        private boolean volumeControl;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (isPlayerLock()){
                return true;
            }

            float startX = e1.getX();
            float deltaY = e1.getY() - e2.getY();
            float deltaX = startX - e2.getX();
            // The direction is fixed by the first scroll event after onDown. Horizontal movement
            // seeks; vertical movement sets volume on the right half and brightness on the left.
            // distanceX and distanceY, since the last event, are used only for this choice.
            if (firstTouch) {
                // The larger of the two axis movements in the first scroll event picks seek or
                // slide.
                toSeek = Math.abs(distanceX) >= Math.abs(distanceY);
                // With the sub view open in landscape, the touch width counts as 75% of the
                // screen. For example, on 2400 px the volume half starts past x = 900 instead of
                // 1200.
                int mReportSize = screenWidthPixels;
                if (mIsShowSubView && mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    mReportSize = (int) (screenWidthPixels * SUBVIEW_RANGE_HORIZONTAL);
                volumeControl = startX > mReportSize * 0.5f;
                firstTouch = false;
            }

            if (toSeek) {
                if (!isLive) {
                    // Movement is measured from the gesture's start point, so percent is
                    // cumulative; dragging right gives a positive fraction of the frame width.
                    onProgressSlide(-deltaX / mVideoSurfaceFrame.getWidth());
                }
            } else {
                // deltaY is positive when dragging up, raising the level; for example, 540 px up
                // on a 1080 px frame is 0.5.
                float percent = deltaY / mVideoSurfaceFrame.getHeight();
                if (volumeControl) {
                    onVolumeSlide(percent);
                } else {
                    onBrightnessSlide(percent);
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (isPlayerLock()){
                return true;
            }
            // Each new gesture re-chooses its direction and side; while locked the choice is not
            // reset and scrolls are ignored anyway.
            firstTouch = true;
            return true;
        }

        /**
         * Shows the seek overlay only. The seek itself comes from the rewCheck/ffwdCheck flags. Any
         * value other than -10 is shown with a '+' sign.
         */
        void doubleTimeEvent(int seconds) {

            mVideoSeekControlDisplayCenterBox.setVisibility(View.VISIBLE);
            mvideofastForwardBox.setVisibility(View.VISIBLE);
            mVideoDisplayCenterBox.setVisibility(View.GONE);
            if (seconds == -10) {
                tvfastForwar.setText(seconds + "초");
            } else {
                tvfastForwar.setText("+"+seconds + "초");
            }
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            return super.onContextClick(e);
        }

    }
}
