/*
 * Runs a floating mini video player over other apps, built on a StandOutWindow service and LibVLC.
 * A caller uses showPlayer, which sends a bundle under PLAY_STARTUP_CODE; onReceiveData shows
 * window 0, clamps it to the screen and builds a fresh player from the bundle, resuming from the
 * position stored in the local database. VLC layout reports, window updates and moves all lead
 * into updateVideoSurfaces and checkForEdges, which size the surface to the window and keep the
 * window on screen. The close callbacks, the full-screen handoff and replacing a video all go
 * through releasePlayer, which saves the position and frees both VLC objects, while checkcreate
 * tracks whether a live window exists.
 */
package kr.co.torvotro.webhard.vlcvideo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.model.TorvoTroLocalDB;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import tv.torvotro.webhard.filecitystreaming5.R;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class VlcMiniVideoActivity extends StandOutWindow
		implements IVLCVout.OnNewVideoLayoutListener, IVLCVout.Callback {

	private MediaPlayer mMediaPlayer;
	private LibVLC mLibVlc;
	private SurfaceView mVideoSuface;
	private FrameLayout mVideoSurfaceFrame = null;
	private View mMainview;
	/**
	 * Video geometry cached from onNewVideoLayout; it stays zero until the first report, and
	 * updateVideoSurfaces treats a zero area as an unknown size.
	 */
	private int mVideoHeight = 0;
	private int mVideoWidth = 0;
	private int mVideoVisibleHeight = 0;
	private int mVideoVisibleWidth = 0;
	/**
	 * Sample aspect ratio; equal numerator and denominator, including both zero, are treated as
	 * square pixels in updateVideoSurfaces.
	 */
	private int mVideoSarNum = 0;
	private int mVideoSarDen = 0;
	/**
	 * Mini window size computed in getParams; checkForEdges falls back to it while the inflated
	 * view still measures 0.
	 */
	private int miniVideoWidth = 0;
	private int miniVideoHeight = 0;
	/**
	 * Request code sent by both showPlayer overloads and the only code onReceiveData acts on.
	 */
	public static final int PLAY_STARTUP_CODE = 4;

	private String mUrl;
	private String mUserID;
	private String mBoardNo;
	private String mNextBoardNo;
	private String mNextFileNo;
	private String mFileNo;
	private String mFileName;
	private String mImageUrl;
	private String mTitle;
	private String mCurrentJson;
	/**
	 * Milliseconds to seek to when the media opens; initializePlayer replaces it with the value
	 * stored in the local database.
	 */
	private long play_point;
	/**
	 * Window opacity set from the seek bar; onUpdate reapplies it only after the user has moved
	 * the bar.
	 */
	float alpha;
	long coustomSeek;
	private static final int SURFACE_FIT_SCREEN = 1;
	private static final int SURFACE_FILL = 2;
	/**
	 * Static, so every instance shares the sizing mode; nothing here assigns it, so
	 * changeMediaPlayerLayout takes its aspect-ratio branch.
	 */
	private static int CURRENT_SIZE = SURFACE_FILL;
	private TorvoTroLocalDB VlcVideoDB;
	ImageView miniPlayerFull;
	ImageView miniPlayerClose;
	SeekBar mSeekBar;
	private ProgressBar progressBar;
	private RelativeLayout mControlView;
	/**
	 * Set once the user drags the opacity bar and cleared on the full-screen handoff; until then
	 * onUpdate leaves the window params alone.
	 */
	boolean checkProgress = false;
	private static final CookieManager DEFAULT_COOKIE_MANAGER;

	static {
		// Accepts cookies only from the server the request was sent to.
		DEFAULT_COOKIE_MANAGER = new CookieManager();
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	/**
	 * VLC calls this when the decoded frame size or sample aspect ratio changes; the values are
	 * cached before the surface and frame are resized from them.
	 */
	@Override
	public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		this.mVideoWidth = width;
		this.mVideoHeight = height;
		this.mVideoVisibleWidth = visibleWidth;
		this.mVideoVisibleHeight = visibleHeight;
		this.mVideoSarNum = sarNum;
		this.mVideoSarDen = sarDen;
		updateVideoSurfaces();
	}

	@Override
	public void onSurfacesCreated(IVLCVout ivlcVout) {

	}

	@Override
	public void onSurfacesDestroyed(IVLCVout ivlcVout) {

	}

	/**
	 * Inflates the player layout into the frame the library supplies and wires up the controls.
	 * The surface comes from a ViewStub, so it exists only after this runs, and initializePlayer
	 * binds VLC output to it.
	 */
	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mMainview = inflater.inflate(R.layout.activity_vlc_mini_video, frame, true);

		mVideoSurfaceFrame = mMainview.findViewById(R.id.video_surface_frame);
		mVideoSuface = (SurfaceView) ((ViewStub) mMainview.findViewById(R.id.surface_stub)).inflate();
		miniPlayerFull = mMainview.findViewById(R.id.mini_player_full);
		miniPlayerClose = mMainview.findViewById(R.id.mini_player_close);
		mControlView = mMainview.findViewById(R.id.singTap);
		progressBar = mMainview.findViewById(R.id.mini_player_prepairing);
		mSeekBar = mMainview.findViewById(R.id.mini_seekbar);
		mSeekBar.setOnSeekBarChangeListener(mSeekListnener);
		// On API 19 and below the opacity bar is hidden, so the window keeps its default alpha
		// there.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			mSeekBar.setVisibility(View.GONE);
		}
		miniPlayerFull.setOnClickListener(mClickListener);
		miniPlayerClose.setOnClickListener(mClickListener);
		VlcVideoDB = new TorvoTroLocalDB(getApplicationContext());
		// Marks the window as created so relocation and onConfigurationChanged act on it.
		checkcreate = true;
		// Deferred so the inflated view has been measured before the window is clamped and the
		// surface is sized. A window closed (or a player released) before then is left alone.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getWindow(id) == null || mMediaPlayer == null) return;
				checkForEdges(0, getWindow(id));
				updateVideoSurfaces();
			}
		},500);


	}

	/**
	 * Height is a third of the shorter screen side and width is that height times a ratio. On a
	 * 1080x1920 portrait screen the ratio is 1920/1080 ≈ 1.78, giving 640x360; any non-zero video
	 * rate replaces the screen ratio, so 1.33 gives 478x360. Position x 0 and y Integer.MAX_VALUE
	 * is the same corner relocation uses.
	 */
	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		float ratio = 1f;
		if (widthPixels < heightPixels) {
			ratio = (float) heightPixels / (float) widthPixels;
		} else {
			ratio = (float) widthPixels / (float) heightPixels;
			// In landscape the shorter side is the height, so it becomes the base for the
			// one-third size.
			widthPixels = heightPixels;
		}
		if(getVideoRate() != 0f){
			ratio = getVideoRate();
		}
		miniVideoWidth = (int) (ratio*((float)widthPixels/3));
		miniVideoHeight = (int)((float)widthPixels/3);
		return new StandOutLayoutParams(id,
				miniVideoWidth,
				miniVideoHeight, 0, Integer.MAX_VALUE
		);
	}

	/**
	 * Once the user has changed opacity, each update reapplies the stored alpha and clamps the
	 * window; the surface is resized whenever a player exists.
	 */
	@Override
	public boolean onUpdate(int id, Window window, StandOutLayoutParams params) {
		if(checkProgress){
			params.alpha = alpha;
			window.setLayoutParams(params);
			// make sure the window stays within the screen bounds
			checkForEdges(id,window);
		}
		if(mMediaPlayer != null){
			updateVideoSurfaces();
		}
		return super.onUpdate(id, window, params);
	}




	@Override
	public void onMove(int id, Window window, View view, MotionEvent event) {
		super.onMove(id, window, view, event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// make sure the window stays within the screen bounds
			checkForEdges(id, window);
		}
	}

	@Override
	public void onDoubleTap(){
		super.onDoubleTap();
		showFullVideo();

	}

	/**
	 * The player is released before the full-screen activity starts, so its position is already
	 * saved; both flags are cleared so a configuration change does not try to move the closing
	 * window.
	 */
	private void showFullVideo(){
		checkProgress = false;
		checkcreate = false;
		Intent mPlayerVideo = new Intent("kr.co.torvotro.webhard.vlcvideo.action.VIEW",
				Uri.parse(mUrl));
		mPlayerVideo.putExtra("json", mCurrentJson);
		mPlayerVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		releasePlayer();
		startActivity(mPlayerVideo);
		StandOutWindow.closeAll(getApplicationContext(),VlcMiniVideoActivity.class);
	}

	/**
	 * Toggles the control overlay; showing it schedules a hide after 3 seconds, and hiding it by
	 * tap cancels that pending hide.
	 */
	@Override
	public void onSingleTapUp() {
		super.onSingleTapUp();
		if (mControlView.getVisibility() == View.GONE) {
			mControlView.setVisibility(View.VISIBLE);
			mControlHideHandler.postDelayed(mControlHideRunable,3000);
		} else if(mControlView.getVisibility() == View.VISIBLE){
			mControlView.setVisibility(View.GONE);
			mControlHideHandler.removeCallbacks(mControlHideRunable);
		}
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		if (requestCode == PLAY_STARTUP_CODE) {
			// Stored before show so the window size computed in getParams can use it.
			setVideoRate(data.getFloat("video_rate",0f));
			// The window id is always 0 here, whatever ids the sender passed.
			Window window = show(0, "torvotro");
			checkForEdges(0,window);
			initializePlayer(data);
		}
	}

	/**
	 * Builds a new LibVLC instance and player for the URL and starts playback; the seek to the
	 * saved position waits for the Opening event. The fields are refreshed only when the bundle
	 * has a non-empty fileno, otherwise the previous URL and IDs are reused.
	 */
	private void initializePlayer(Bundle data) {
		String extra_sub_url = "";
		Boolean isSubtitles = false;
		// A player already in the window saves its position and is released before the new one
		// replaces it; the window itself stays, so it still counts as created.
		if (mMediaPlayer != null) {
			releasePlayer();
			checkcreate = true;
		}
		String value = data.getString("fileno");
		if (value != null && !value.isEmpty()) {
			mCurrentJson = data.getString("json");
			mFileNo = value;
			mUserID= data.getString("userid");
			mImageUrl = data.getString("img_url");
			mTitle = data.getString("title");
			mBoardNo = data.getString("bbsno");
			mFileName = data.getString("filename");
			mUrl = data.getString("url");
			mNextBoardNo = data.getString("next_idx");
			mNextFileNo = data.getString("next_fileno");
			play_point = data.getLong("play_point");
			// The database position wins over the one passed in; for example a caller's 0 with a
			// stored 95000 resumes at 95000.
			coustomSeek = VlcVideoDB.GetVideoPlayerPoint(mFileNo,mUserID,mBoardNo,mTitle,mFileName);
			if(play_point != coustomSeek){
				play_point = coustomSeek;
			}
			isSubtitles = data.getBoolean("is_subtitle");
			// A VTT URL is read only when subtitles are flagged; otherwise it stays empty and no
			// slave is added.
			if(isSubtitles == true) {
				extra_sub_url = data.getString("vtt_url");
			}
		}
		ArrayList<String> options = new ArrayList<String>();
		options.add("--aout=opensles");
		options.add("--audio-time-stretch"); // time stretching
		options.add("-vvv"); // verbosity
		options.add("--no-drop-late-frames");
		options.add("--no-skip-frames");
		options.add("--rtsp-tcp");
		options.add("--http-reconnect");
		options.add("--network-caching=6000");
		mLibVlc = new LibVLC(getApplicationContext(), options);
		mMediaPlayer = new MediaPlayer(mLibVlc);
		Media media = new Media(mLibVlc, Uri.parse(mUrl));
		mMediaPlayer.setMedia(media);
		// Output is bound to the surface and attached before play so rendering has a target.
		mMediaPlayer.getVLCVout().setVideoView(mVideoSuface);
		mMediaPlayer.getVLCVout().attachViews();
		mMediaPlayer.setEventListener(mPlayerListener);
		if(!extra_sub_url.equals("")){
			// Slave type 0 is a subtitle; passing false adds the track without forcing its
			// selection.
			mMediaPlayer.addSlave(0,extra_sub_url,false);
		}
		mMediaPlayer.play();

		// The player holds its own reference after setMedia, so the local one is released right
		// after play.
		media.release();
	}

	@Override
	public boolean onClose(int id, Window window) {
		releasePlayer();
		return super.onClose(id, window);
	}

	@Override
	public boolean onCloseAll() {
		releasePlayer();
		return super.onCloseAll();
	}

	/**
	 * Saves the position, then frees the player before the LibVLC instance it was built on. A
	 * position at or past the length is stored as 0, so a finished video restarts next time:
	 * 120000 of 120000 saves 0, while 60000 saves 60000. Nulling mMediaPlayer makes a second call
	 * do nothing.
	 */
	private void releasePlayer() {

		if (mMediaPlayer != null) {
			long current = mMediaPlayer.getTime();
			long len = mMediaPlayer.getLength();
			if (len <= current) {
				VlcVideoDB.UpdateVideoPlayerInfo(mFileNo, mUserID, len, 0);
			} else {
				VlcVideoDB.UpdateVideoPlayerInfo(mFileNo, mUserID, len, current);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
			mLibVlc.release();
			mLibVlc = null;
			checkcreate = false;
		}
	}

	private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

	public class MyPlayerListener implements MediaPlayer.EventListener {
		private VlcMiniVideoActivity mOwner;

		private MyPlayerListener(VlcMiniVideoActivity owner) {
			mOwner = owner;
		}

		@Override
		public void onEvent(MediaPlayer.Event event) {
			VlcMiniVideoActivity player = mOwner;
			// Names this service class, so stopping it at end of media shuts the mini player down.
			Intent StopPlayer = new Intent(getApplicationContext(), VlcMiniVideoActivity.class);
			switch (event.type) {
				case MediaPlayer.Event.Opening:
					// resume from the stored play position
					player.mMediaPlayer.setTime(player.play_point);
					break;
				case MediaPlayer.Event.EndReached:
					player.stopService(StopPlayer);
					// fall through: hide the progress bar as well
				case MediaPlayer.Event.Playing:
					player.progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * After rotation a created window is first moved to the bottom-left corner; then a
	 * bounds-checked size is built from the view and reapplied with that corner position.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(checkcreate) {
			Window window = getWindow(0);
			window = relocation(window);
			StandOutLayoutParams params = null;
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //가로 모드
				params = checkForEdges(0, null);
					params.x = window.getLayoutParams().x;
					params.y = window.getLayoutParams().y;
					updateViewLayout(0, params);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { //세로모드
				 params = checkForEdges(0,null);
					params.x = window.getLayoutParams().x;
					params.y = window.getLayoutParams().y;
					updateViewLayout(0, params);
			}
		}
	}



	Window relocation(Window window) { // Moves the window to x = 0 and the bottom edge.
		// With checkcreate false the window is returned unchanged.
		if(checkcreate) {
			StandOutLayoutParams params = window.getLayoutParams();
				params.x = 0;
				params.y = Integer.MAX_VALUE;
				window.setLayoutParams(params);
		}
		return window;

	}

	/**
	 * True from createAndAttachView or a player swap until release or the full-screen handoff; it
	 * gates repositioning on rotation.
	 */
	private boolean checkcreate = false;

	/**
	 * Clamps the window inside the real screen size and returns params sized to the view. Each
	 * test rereads the window's current params, so an earlier correction feeds the later ones. On
	 * a 1080x1920 screen with a 640x360 window and a 63 px status bar, x 700 becomes 440 and y
	 * 1800 becomes 1497. A null window with no window for the id returns null.
	 */
	private StandOutLayoutParams checkForEdges(int id, Window window){
		if(window == null){
			window = getWindow(id);
			if(window == null) return null;
		}
		int margin = 0;
		int width = mMainview.getWidth();
		int height = mMainview.getHeight();

		if(width == 0) width = miniVideoWidth;
		if(height == 0) height = miniVideoHeight;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		StandOutLayoutParams params =  new StandOutLayoutParams(id, width, height);

        // Check window's screen bounds.
		if(window.getLayoutParams().x < margin ) {
				params.x = margin;
				params.y = window.getLayoutParams().y;
				window.setLayoutParams(params);
		}
		if(window.getLayoutParams().x > widthPixels - width - margin){
			params.x = widthPixels - width - margin;
			params.y = window.getLayoutParams().y;
			window.setLayoutParams(params);
		}
		if(window.getLayoutParams().x == heightPixels - width){
			params.x = widthPixels - width - margin;
			params.y = window.getLayoutParams().y;
			window.setLayoutParams(params);
		}
		if(window.getLayoutParams().y < margin){
			params.y = margin;
			params.x = window.getLayoutParams().x;
			window.setLayoutParams(params);
		}
		// The lower limit also subtracts the status bar height, keeping the window above the
		// bottom edge by that amount.
		if(window.getLayoutParams().y > heightPixels - height - margin - getStatusBarHeight()){
			params.y = heightPixels - height - margin - getStatusBarHeight();
			params.x = window.getLayoutParams().x;
			window.setLayoutParams(params);
		}
		if(window.getLayoutParams().y == widthPixels - height - getStatusBarHeight()){
			params.y =heightPixels - height - margin - getStatusBarHeight();
			params.x = window.getLayoutParams().x;
			window.setLayoutParams(params);
		}
		return params;
	}
	/**
	 * Hides the overlay; taps and the end of a seek bar drag post it with a 3 second delay, and
	 * starting a drag cancels it.
	 */
	Handler mControlHideHandler = new Handler();
	Runnable mControlHideRunable = new Runnable() {
		@Override
		public void run() {
			mControlView.setVisibility(View.GONE);
		}
	};

		/**
		 * Looks up the platform's status_bar_height dimension by name and returns 0 when the
		 * resource is not found.
		 */
		public int getStatusBarHeight(){
			int result = 0;
			int resourceId = getResources().getIdentifier("status_bar_height","dimen","android");
			if(resourceId > 0){
				result = getResources().getDimensionPixelSize(resourceId);
			}
			return result;
		}

    @Override
    public int getFlags(int id) {
        // The window never takes input focus, can be dragged by its body and can be resized with a
        // pinch.
        return super.getFlags(id) |
                StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE |
                StandOutFlags.FLAG_BODY_MOVE_ENABLE |
				StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE;
    }

		@Override
		public String getAppName() {
			return "파일시티 팝업 플레이어";
		}

		@Override
		public int getAppIcon() {
			return R.drawable.torvotro_s;
		}


    @Override
    public String getPersistentNotificationMessage(int id) {
        return "클릭하시면 종료 됩니다.";
    }

	/**
	 * Packs the playback details into a bundle and delivers it to this service under
	 * PLAY_STARTUP_CODE; this overload always turns subtitles off.
	 */
	public static void showPlayer(Context context, String json, String url,
										 String image, String board_num,
										 String fileno, String userid,
										 String title,String filename,
										 long play_point,float video_rate,String next_idx,String next_fileno) {

		Bundle extras = new Bundle();
		extras.putString("json", json);
		extras.putString("url", url);
		extras.putString("img_url", image);
		extras.putString("fileno", fileno);
		extras.putString("bbsno", board_num);
		extras.putString("userid", userid);
		extras.putString("title", title);
		extras.putString("filename", filename);
		extras.putBoolean("is_subtitle", false);
		extras.putLong("play_point",play_point);
		extras.putFloat("video_rate",video_rate);
		extras.putString("next_idx",next_idx);
		extras.putString("next_fileno",next_fileno);

		// Show the window.
		StandOutWindow.sendData(context, VlcMiniVideoActivity.class, -2, PLAY_STARTUP_CODE, extras, null, -2);
	}

	/**
	 * Same delivery as the other overload, but it also carries the subtitle flag and VTT URL that
	 * initializePlayer reads.
	 */
	public static void showPlayer(Context context, String json, String url,
								  String image, String board_num,
								  String fileno, String userid,
								  String title,String filename,
								  long play_point,float video_rate,String next_idx,
								  String next_fileno, boolean is_subtitle,
								  String vtt_url) {

		Bundle extras = new Bundle();
		extras.putString("json", json);
		extras.putString("url", url);
		extras.putString("img_url", image);
		extras.putString("fileno", fileno);
		extras.putString("bbsno", board_num);
		extras.putString("userid", userid);
		extras.putString("title", title);
		extras.putString("filename", filename);
		extras.putBoolean("is_subtitle", is_subtitle);
		extras.putString("vtt_url",vtt_url);
		extras.putFloat("video_rate",video_rate);
		extras.putString("next_idx",next_idx);
		extras.putString("next_fileno",next_fileno);
		extras.putLong("play_point",play_point);

		// Show the window.
		StandOutWindow.sendData(context, VlcMiniVideoActivity.class, -2, PLAY_STARTUP_CODE, extras, null, -2);
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the persistent notification sends the library's close intent for this window.
		return StandOutWindow.getCloseIntent(this, VlcMiniVideoActivity.class, id);
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListnener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser == true){
			checkProgress = true;
			// The bar sets opacity, not playback position: progress 0 is opaque and 100 gives 1 -
			// 100/200 = 0.5.
			alpha = 1-((float)progress / 200);

			getWindow(0).setAlpha(alpha);
			updateViewLayout(0, getWindow(0).getLayoutParams());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Keeps the controls visible while dragging; the 3 second hide is posted again on
			// release.
			mControlHideHandler.removeCallbacks(mControlHideRunable);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			mControlHideHandler.postDelayed(mControlHideRunable,3000);

		}
	};

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.mini_player_full:
					showFullVideo();
					break;
				case R.id.mini_player_close:
					// Position and length are logged before closeAll, while the player still
					// exists.
					long pos = mMediaPlayer.getTime();
					long end_playtime = mMediaPlayer.getLength();
					FCApplication.SendLogPlayClose(mUserID, mBoardNo, mFileNo, pos, end_playtime);
					StandOutWindow.closeAll(getApplicationContext(),VlcMiniVideoActivity.class);
					break;
			}
		}
	};

	/**
	 * Lets VLC place the video inside displayW x displayH; updateVideoSurfaces uses it while the
	 * video size is unknown. It returns early while there is no video track. Fit mode picks a
	 * single scale; the other mode forces the display aspect ratio.
	 */
	private void changeMediaPlayerLayout(int displayW, int displayH) {
		/* Change the video placement using the MediaPlayer API */
		switch (CURRENT_SIZE) {
			case SURFACE_FIT_SCREEN:
			case SURFACE_FILL: {
				Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
				if(vtrack == null)
					return;
				// Tracks rotated by 90 degrees swap width and height.
				final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
						|| vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
				if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
					int videoW = vtrack.width;
					int videoH = vtrack.height;

					if (videoSwapped) {
						int swap = videoW;
						videoW = videoH;
						videoH = swap;
					}
					// Non-square pixels change the width; for example 720 px at 32:27 becomes
					// 720*32/27 = 853.
					if (vtrack.sarNum != vtrack.sarDen)
						videoW = videoW * vtrack.sarNum / vtrack.sarDen;

					float ar = videoW / (float) videoH;
					float dar = displayW / (float) displayH;

					float scale;
					// The scale matches the display width when the display is relatively wider
					// than the video, otherwise its height; a 1920x1080 video in 640x360 gives
					// 640/1920 ≈ 0.33.
					if (dar >= ar)
						scale = displayW / (float) videoW; /* horizontal */
					else
						scale = displayH / (float) videoH; /* vertical */
					mMediaPlayer.setScale(scale);
					mMediaPlayer.setAspectRatio(null);
				} else {
					// Scale 0 leaves sizing to VLC, and an aspect string such as 640:360 stretches
					// the picture to the window, reversed for rotated tracks.
					mMediaPlayer.setScale(0);
					mMediaPlayer.setAspectRatio(!videoSwapped ? ""+displayW+":"+displayH
							: ""+displayH+":"+displayW);
				}
				break;
			}
		}
	}

	/**
	 * Sizes the surface and its frame from window 0's params and the cached video geometry,
	 * returning early on a zero-area window. With no reported video size both views fill the
	 * window and VLC handles placement. Otherwise the window box is grown to the video's aspect,
	 * and the surface is enlarged by the full-to-visible ratio so padding falls outside the frame
	 * that crops it.
	 */
	private void updateVideoSurfaces() {
			int windowWidth, windowHeight, videoWidth, videoHeight;

		windowWidth = getWindow(0).getLayoutParams().width;
		windowHeight = getWindow(0).getLayoutParams().height;

			if(windowWidth*windowHeight == 0) return;
			mMediaPlayer.getVLCVout().setWindowSize(windowWidth,windowHeight);
		ViewGroup.LayoutParams lp = mVideoSuface.getLayoutParams();
		if (mVideoWidth * mVideoHeight == 0) {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mVideoSuface.setLayoutParams(lp);
			lp = mVideoSurfaceFrame.getLayoutParams();
			lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mVideoSurfaceFrame.setLayoutParams(lp);
			changeMediaPlayerLayout(windowWidth,windowHeight);
			return;
		}

		// A surface still at MATCH_PARENT means the previous pass left placement to VLC, so VLC's
		// scale and aspect overrides are reset before explicit sizing.
		if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				mMediaPlayer.setAspectRatio(null);
				mMediaPlayer.setScale(0);
		}

		{
			final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			// Sides are swapped to match the orientation; a 640x360 window in portrait is treated
			// as 360x640.
			if (windowWidth > windowHeight && isPortrait || windowWidth < windowHeight && !isPortrait) {
				int swap = windowHeight;
				windowHeight = windowWidth;
				windowWidth = swap;
			}

			double dw = windowWidth, dh = windowHeight;
			double ar, vw;
			if (mVideoSarDen == mVideoSarNum) {
				/* No indication about the density, assuming 1:1 */
				vw = mVideoVisibleWidth;
				ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
			} else {
				/* Use the specified aspect ratio */
				vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
				ar = vw / mVideoVisibleHeight;
			}
			double dar = dw / dh;
			// One side grows so the box has the video's ratio and covers the window: for a 640x360
			// box with 4:3 video, 1.78 ≥ 1.33, so dh = 640/1.33 = 480.
			if (CURRENT_SIZE == SURFACE_FIT_SCREEN || CURRENT_SIZE == SURFACE_FILL) {
				if (dar >= ar) {
					dh = dw / ar;
				} else {
					dw = dh * ar;
				}
			}

			videoWidth = mVideoWidth;
			videoHeight = mVideoHeight;
			// The surface is scaled by the full-to-visible ratio; with 1088 coded and 1080 visible
			// rows, the height becomes ceil(480*1088/1080) = 484.
			lp.width  = (int) Math.ceil(dw * videoWidth / mVideoVisibleWidth);
			lp.height = (int) Math.ceil(dh * videoHeight / mVideoVisibleHeight);
			mVideoSuface.setLayoutParams(lp);

			// Set frame size (crop if necessary)
			lp = mVideoSurfaceFrame.getLayoutParams();
			lp.width = (int) Math.floor(dw);
			lp.height = (int) Math.floor(dh);
			mVideoSurfaceFrame.setLayoutParams(lp);

			// The main view takes the frame's params object, so it gets the same cropped size.
			mMainview.setLayoutParams(lp);

			mVideoSuface.invalidate();
		}
	}
}
