/*
 * Hosts the web-hard app's main screen, swapping a web page, streaming list and settings inside a
 * sliding-menu frame, and routes incoming deep links by URI host. The host "play" opens the video
 * player, "down" queues downloads once the download service is bound, and "go" loads a page; other
 * links fall back to a run URL. onCreate handles the launch link with setStartPage, and
 * onNewIntent handles later links with locationUrl on the live page. onResume and onPause attach
 * and detach the cast session listener, while mCurrentMainType drives back-key handling.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.skplanet.dodo.IapPlugin;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.control.SlidingMenu;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.CommonUtils;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.model.C;
import kr.co.torvotro.webhard.filecitystreaming4.model.GlobalData;
import kr.co.torvotro.webhard.filecitystreaming4.model.StartDwonloadServiceLimitParam;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadService;
import kr.co.torvotro.webhard.filecitystreaming4.service.IDownloadServiceStub;
import kr.co.torvotro.webhard.vlcvideo.PlayerCoachMarkActivity;

import org.apache.commons.codec.net.URLCodec;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	/**
	 * Window in milliseconds for a double back press to close the activity.
	 */
	private final long FINSH_INTERVAL_TIME = 500;
	/**
	 * Time of the last back press that did not close the screen; 0 makes the first press always
	 * fall outside the window.
	 */
	private long backPressedTime = 0;

	MainFragment mMainFragment;
	LeftMenuFragment mLeftFragment;
	StreamingFragment mStreamingFragment;
	SettingFragment mSettingFragment;
	/**
	 * Defaults to 0, which equals MAIN_WEB, so back handling starts in web mode.
	 */
	int mCurrentMainType;

	/**
	 * Static, so it is shared by every instance; it stays null when the cast lookup fails or is
	 * skipped, and every use checks for null.
	 */
	private static SessionManager mSessionManager;
	private CastSession mCastSession;
	private Fragment mContent;
	private final SessionManagerListener<CastSession> mSessionManagerListener =
			new SessionManagerListenerImpl();

	private IapPlugin mOnesotreInapp = null;

	private static final int MAIN_WEB = 0;
	private static final int MAIN_STREAMING = 1;
	private static final int MAIN_FRIEND_INVITING = 2;
	private static final int MAIN_DOWNLOADING = 3;
	private static final int MAIN_SETTING = 4;


	public IapPlugin GetInapp(){
		return mOnesotreInapp;
	}
	public CastSession getCastSession() {

		return mCastSession;
	}

	Tracker mTracker;
	/**
	 * Runs at construction, so GlobalData is set up before onCreate and before any fragment is
	 * built.
	 */
	public MainActivity() {
		super(R.string.app_name);
		GlobalData.initInstance();


	}

	public OnButtonCallback mButtonCallback = new OnButtonCallback() {

		@Override
		public void OnButtonClick(int btnID) {

			switch(btnID) {

			// The left menu button and the main button both only toggle the sliding menu.
			case R.id.btn_leftmenu:
				toggle();
			break;

			case R.id.btn_main:
				toggle();
			break;

			// Home and back both return to the web page and put back handling into web mode.
			case R.id.btn_home:
			case R.id.btn_back:
				switchContent(mMainFragment);
				mCurrentMainType = MAIN_WEB;
				break;
			}
		}

		@Override
		public void OnCallbackDownload(String title, String downUrl, String hash) {
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTracker = ((FCApplication) getApplication()).getDefaultTracker();
		// Set screen name.
		mTracker.setScreenName(TAG);
		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// The cast session manager is looked up only when the DIRECT platform value is not 1; a
		// RuntimeException from the cast library leaves it null instead of crashing startup.
		if(C.MARKET_FLATFORMS.DIRECT.getValue() != 1) {
			// Obtain the shared SessionManager instance
			try {
				CastContext.getSharedInstance(this);
				mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
			}
			catch (RuntimeException e) {
				mSessionManager = null;
			}
		}

		// Left menu, no touch mode above the content
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of the next line.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content_frame);

		if (mMainFragment == null)
			mMainFragment = new MainFragment();

		if (mStreamingFragment == null)
			mStreamingFragment = new StreamingFragment();

		if (mSettingFragment == null)
			mSettingFragment = new SettingFragment();


		// Only the main and streaming fragments get the button callback; the settings fragment
		// gets none here.
		mMainFragment.setButtonClickCallback(mButtonCallback);
		mStreamingFragment.setButtonClickCallback(mButtonCallback);


		// Both branches show the main page, but only a fresh launch (no saved state) reads the
		// launch link and creates the in-app payment plugin.
		if(savedInstanceState != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
					mMainFragment).commit();
		}
		else {

			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
					mMainFragment).commit();


			try {
				Intent it = getIntent();
				Uri uri = it.getData();
				String scheme = "";
				if(uri!=null && uri.getHost() != null)
					scheme = uri.getHost();

				// A link whose host is "debug" starts the payment plugin in development mode;
				// every other link, or no link, uses release mode.
				if (scheme.equals("debug")) {
					mOnesotreInapp = IapPlugin.getPlugin(this, "development");
				} else {
					mOnesotreInapp = IapPlugin.getPlugin(this, "release");
				}

				// Any missing required key makes getString throw JSONException, which the outer
				// catch swallows, so no player starts and later steps are skipped.
				if(scheme.equals("play")) {

					//값이 json에 모두 담겨서 넘어옴
					String sJson = uri.getQueryParameter("json");
					Log.d(TAG, "json..." + sJson);
					JSONObject json = new JSONObject(sJson);

					String main_web_url = json.getString("murl");

					// URL-decodes the web page address from the bytes of the raw string before it
					// becomes the start page.
					mMainFragment.setStartPage(new String(URLCodec.decodeUrl(main_web_url.getBytes())));

					String video_url = json.getString("vurl");

					Intent intent = new Intent("kr.co.torvotro.webhard.vlcvideo.action.VIEW", Uri.parse(new String(URLCodec.decodeUrl(video_url.getBytes()))));

					if(FCApplication.isShowCoachMarkPlayer()) {
						// When the coach mark flag is set, the intent is sent to
						// PlayerCoachMarkActivity explicitly instead of being resolved by the
						// action.
						intent.setClass(this, PlayerCoachMarkActivity.class);
					}
					String fileno = json.getString("fileno");
					String userid = json.getString("userid");
					String title = json.getString("filename");
					String play_point = json.getString("play_point");
					String img_url = json.getString("iurl");
					String bbsno = json.getString("bbsno");
					String bbs_title=json.getString("title");
					String seekbar_thumbnail = json.optString("seekbar_thumbnail");
                    Log.d("TAGss",seekbar_thumbnail);


					intent.putExtra("fileno",fileno);
					intent.putExtra("userid",userid);
					intent.putExtra("filename",title);
					intent.putExtra("play_point",play_point);
					intent.putExtra("img_url",new String(URLCodec.decodeUrl(img_url.getBytes())));
					intent.putExtra("bbsno",bbsno);
					intent.putExtra("title",bbs_title);
					intent.putExtra("seekbar_thumbnail",seekbar_thumbnail);

					// optString with a null fallback turns a missing key into null, which is then
					// replaced by an empty string, so the player always gets both extras.
					String next_idx = json.optString("next_idx", null);
					if(next_idx ==null) {
						next_idx ="";
					}

					String next_fileno = json.optString("next_fileno", null);
					if(next_fileno ==null) {
						next_fileno ="";
					}

					intent.putExtra("next_idx",next_idx);
					intent.putExtra("next_fileno",next_fileno);
					// put changes json itself and returns it, so the whole payload, with img_url
					// now decoded, is passed as a string.
					intent.putExtra("json", json.put("img_url", new String(URLCodec.decodeUrl(img_url.getBytes()))).toString());


					FCApplication.SendLogPlayOpen(userid, bbsno, fileno);
					startActivity(intent);

				}
				else if(scheme.equals("down"))
				{
					String sJson = uri.getQueryParameter("json");
					Log.d(TAG, "Json : " + sJson);
					Log.d(TAG, "Download  Param : " + uri.toString());
					JSONObject json = null;
					json = new JSONObject(sJson);
					String url = json.getString("murl");
					mMainFragment.setStartPage(new String(URLCodec.decodeUrl(url.getBytes())));
					// Declared final so the TimerTask below can capture it.
					final JSONArray fileinfo = json.getJSONArray("fileinfo");

					// Polls until the download service is connected, giving up after about 100 tries
					TimerTask mTask = new TimerTask(){

						// Counts ticks; with a 100 ms period, a count above 100 ends polling after
						// about ten seconds.
						int n_count = 0;
						@Override
						public void run() {
							// cancel only stops future runs; this tick still checks the service
							// once more before the count goes up.
							if(n_count > 100)
								cancel();

							if(mMainFragment.isDownloadConntedDownloadService()) {
								// The timer runs on its own thread, so the list is built and
								// handed over on the UI thread.
								MainActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {

										// A single bad entry throws and stops the whole batch, so
										// no download from this link starts.
										try {
											ArrayList<StartDwonloadServiceLimitParam> list = new ArrayList<StartDwonloadServiceLimitParam>();
											for(int i=0; i<fileinfo.length(); i++) {
												JSONObject file = fileinfo.getJSONObject(i);
												StartDwonloadServiceLimitParam down_info = new StartDwonloadServiceLimitParam();
												down_info.bbsno = file.getString("bbsno");
												down_info.filename = file.getString("filename");
												down_info.hash = file.getString("hash");
												down_info.downloadUrl = new String(URLCodec.decodeUrl(file.getString("url").getBytes()));
												down_info.fileSize= file.getString("filesize");
												down_info.limit = file.getString("limitSpeed");
												// Each entry is marked with "1" as its init value
												// before it is queued.
												down_info.init = "1";

												// An entry counts as GRID when its type contains
												// "GRID"; it keeps its fileno, or "0" if none is
												// given, and every other entry is NOMAL with fileno
												// "0".
												if(file.has("type") && file.getString("type").contains("GRID"))
												{
													down_info.downType = DownloadService.DOWN_TYPE.GRID.name();
													if(file.has("fileno"))
														down_info.fileno = file.getString("fileno");
													else
														down_info.fileno = "0";
												}
												else
												{
													down_info.downType = DownloadService.DOWN_TYPE.NOMAL.name();
													down_info.fileno = "0";
												}
												list.add(down_info);
											}
											mMainFragment.startDownloadServiceLimit(list);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								// Stops polling after a single hand-off, so the list is queued
								// only once.
								cancel();
							}

							n_count++;
						}
					};
					Timer timer = new Timer();
					// Starts at once and repeats every 100 ms until the service is connected or
					// the count runs out.
					timer.schedule(mTask, 0, 100);

				} else if(scheme.equals("go")) {
					// Unlike the other hosts, this URL is used as given, without URL decoding.
					String url = uri.getQueryParameter("url");
					Log.d(TAG, "#go  " + url);
					if(url != null && !url.equals(""))
						mMainFragment.setStartPage(url);
				}else {
					// Any other link first looks for a subtitle_url extra, then for a runurl query
					// parameter; either one goes through RunUrlCheck before it becomes the start
					// page.
					String subtitle_url = it.getStringExtra("subtitle_url");

					if(subtitle_url !=null)
						subtitle_url = RunUrlCheck(subtitle_url);


					if(subtitle_url != null && !subtitle_url.equals(""))
						mMainFragment.setStartPage(subtitle_url);
					else
					{
						if(getIntent() != null) {
							Uri data = getIntent().getData();
							if(data!=null)
							{
								String runurl = data.getQueryParameter("runurl");

								runurl = RunUrlCheck(runurl);
								if(runurl !=null && !runurl.equals(""))
								{
									mMainFragment.setStartPage(runurl);
								}
							}
						}
					}

				}
			} catch (Exception ex){
				ex.printStackTrace();
			}

		}

		// CookieSyncManager is set up only below Lollipop, matching the startSync and stopSync
		// calls in onResume and onPause.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			//쿠키싱크 매니저 생성
			CookieSyncManager.createInstance(this);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		try
		{

			if(mCurrentMainType == MAIN_WEB) {

				// On the web page the double-press check only runs when moveToBack returns true.
				// For example, presses at 1000 ms and 1400 ms give an interval of 400, which is
				// within 500, so the activity finishes; presses at 1000 and 1600 give 600, which
				// only records 1600.
				if(mMainFragment.moveToBack()) {
					long tempTime        = System.currentTimeMillis();
					long intervalTime    = tempTime - backPressedTime;

					// The lower bound of 0 means a clock that moved backwards never counts as a
					// double press.
					if ( FINSH_INTERVAL_TIME >= intervalTime && 0 <= intervalTime ) {
						finish();
					}
					else {
						backPressedTime = tempTime;
					}
				}
			}
			else if(mCurrentMainType == MAIN_STREAMING){
				// Back does nothing on the streaming screen
			}
			else if(mCurrentMainType == MAIN_FRIEND_INVITING || mCurrentMainType == MAIN_DOWNLOADING) {

				long tempTime        = System.currentTimeMillis();
				long intervalTime    = tempTime - backPressedTime;

				if ( FINSH_INTERVAL_TIME >= intervalTime && 0 <= intervalTime ) {
					finish();
				}
				else {
					backPressedTime = tempTime;
				}
			}
			else if(mCurrentMainType == MAIN_SETTING) {
				// Back from settings returns to the web page through switchContent(Bundle) and
				// loads the mypage address on the domain from getHttpDomian.
				Bundle bundle = new Bundle();
				bundle.putString("type", "location");
				bundle.putString("subtitle_url", FCApplication.getHttpDomian() + "mypage/#tab=1");
				switchContent(bundle);
			}


		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if(intent == null)
			return;

		try
		{
			String sJson;
			String scheme;

			Uri uri = intent.getData();

			if(uri!=null && uri.getHost() != null)
				scheme = uri.getHost();
			else
				scheme = "";

			// Handles the same hosts as onCreate, but the page already exists, so addresses go to
			// locationUrl instead of setStartPage; the play path here sends no seekbar_thumbnail
			// extra.
			if(scheme.equals("play")) {
				//값이 json에 모두 담겨서 넘어옴
				sJson = uri.getQueryParameter("json");
				JSONObject json = new JSONObject(sJson);

				String main_web_url = json.getString("murl");

				mMainFragment.locationUrl(new String(URLCodec.decodeUrl(main_web_url.getBytes())));

				String video_url = json.getString("vurl");

				Intent i = new Intent("kr.co.torvotro.webhard.vlcvideo.action.VIEW", Uri.parse(new String(URLCodec.decodeUrl(video_url.getBytes()))));

				if(FCApplication.isShowCoachMarkPlayer()) {
					i.setClass(this, PlayerCoachMarkActivity.class);
				}

				String fileno = json.getString("fileno");
				String bbsno = json.getString("bbsno");
				String userid = json.getString("userid");
				String title = json.getString("filename");
				String play_point = json.getString("play_point");
				String img_url = json.getString("iurl");
				String bbs_title = json.getString("title");

				i.putExtra("fileno",fileno);
				i.putExtra("userid",userid);
				i.putExtra("filename",title);
				i.putExtra("play_point",play_point);
				i.putExtra("img_url",new String(URLCodec.decodeUrl(img_url.getBytes())));
				i.putExtra("bbsno",bbsno);
				i.putExtra("title",bbs_title);

				String next_idx = json.optString("next_idx", null);
				if(next_idx ==null) {
					next_idx ="";
				}

				String next_fileno = json.optString("next_fileno", null);
				if(next_fileno ==null) {
					next_fileno ="";
				}

				i.putExtra("next_idx",next_idx);
				i.putExtra("next_fileno",next_fileno);
				i.putExtra("json", json.put("img_url", new String(URLCodec.decodeUrl(img_url.getBytes()))).toString());

				FCApplication.SendLogPlayOpen(userid, bbsno, fileno);
				startActivity(i);

			}
			else if(scheme.equals("down"))
			{
				sJson = uri.getQueryParameter("json");
				Log.d(TAG, "Json : " + sJson);
				JSONObject json = new JSONObject(sJson);
				String url = json.getString("murl");
				mMainFragment.locationUrl(new String(URLCodec.decodeUrl(url.getBytes())));
				final JSONArray fileinfo = json.getJSONArray("fileinfo");

				// Polls until the download service is connected, giving up after about 100 tries
				TimerTask mTask = new TimerTask(){

					int n_count = 0;
					@Override
					public void run() {
						// Same polling as in onCreate: a 100 ms tick that stops after about 100
						// tries or after one hand-off.
						if(n_count > 100)
							cancel();

						if(mMainFragment.isDownloadConntedDownloadService()) {
							MainActivity.this.runOnUiThread(() -> {
									try {
										ArrayList<StartDwonloadServiceLimitParam> list = new ArrayList<StartDwonloadServiceLimitParam>();
										for(int i=0; i<fileinfo.length(); i++) {
											JSONObject file = fileinfo.getJSONObject(i);
											StartDwonloadServiceLimitParam down_info = new StartDwonloadServiceLimitParam();
											down_info.bbsno = file.getString("bbsno");
											down_info.filename = file.getString("filename");
											down_info.hash = file.getString("hash");
											down_info.downloadUrl = new String(URLCodec.decodeUrl(file.getString("url").getBytes()));
											down_info.fileSize= file.getString("filesize");
											down_info.limit = file.getString("limitSpeed");
											down_info.init = "1";

											if(file.has("type") && file.getString("type").contains("GRID"))
											{
												down_info.downType = DownloadService.DOWN_TYPE.GRID.name();
												if(file.has("fileno"))
													down_info.fileno = file.getString("fileno");
												else
													down_info.fileno = "0";
											}
											else
											{
												down_info.downType = DownloadService.DOWN_TYPE.NOMAL.name();
												down_info.fileno = "0";
											}
											list.add(down_info);
										}
										mMainFragment.startDownloadServiceLimit(list);
									} catch (Exception e) {
										e.printStackTrace();
									}
							});
							cancel();
						}

						n_count++;
					}
				};
				Timer timer = new Timer();
				timer.schedule(mTask, 0, 100);

			} else if(scheme.equals("go")) {
				String url = uri.getQueryParameter("url");
				if(url != null && !url.equals(""))
					mMainFragment.locationUrl(url);
			} else {


				String dataString = intent.getDataString();
				if(dataString !=null && dataString.contains("http")) {
					dataString = dataString.substring( dataString.indexOf("http"));
					mMainFragment.locationUrl(dataString);
					return;
				}

				Bundle bundle = intent.getExtras();
				if(bundle == null)
					return;

				// Bundle.getInt returns 0 for a missing key, so a run URL is loaded only when
				// isrunurl is exactly 1.
				int isRunUrl = bundle.getInt("isrunurl");
				String runUrl = "";

				if(isRunUrl == 1) {
					runUrl = intent.getExtras().getString("runurl");
					runUrl = RunUrlCheck(runUrl);
					if(runUrl !=null && !runUrl.equals(""))
						mMainFragment.locationUrl(runUrl);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	@Override
	protected void onResume() {

		// Takes the current session and starts listening; onPause removes the listener and clears
		// mCastSession, so these two calls must stay paired.
		if( mSessionManager != null) {
			mCastSession = mSessionManager.getCurrentCastSession();
			mSessionManager.addSessionManagerListener(mSessionManagerListener);
		}

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			CookieSyncManager.getInstance().startSync();
		}

		super.onResume();

	}


	/**
	 * Reacts to a bundle whose "type" is location, view or toggle; a bundle with no type does
	 * nothing.
	 */
	public void switchContent(Bundle bundle) {

		String type = bundle.getString("type");

		if(type == null)
			return;

		if( type.equals("location")) {

			// If the main page is already showing, this only toggles the menu; otherwise it
			// switches to it.
			if(mContent == mMainFragment)
				toggle();
			else
				switchContent(mMainFragment);

			String path = bundle.getString("subtitle_url");

			// The mode is read before it is reset to MAIN_WEB below: a page already in web mode is
			// navigated live, otherwise the address becomes its start page.
			if( path != null) {
				if(mCurrentMainType == MAIN_WEB)
					mMainFragment.locationUrl(path);
				else
					mMainFragment.setStartPage(path);

			}
			mCurrentMainType = MAIN_WEB;
		}
		else if(type.equals("view")){

			String view_name = bundle.getString("view");

			// Each view sets the back mode before switching, so back handling matches the new
			// screen; a null or empty view name, and "invite_frient", change nothing.
			if(!CommonUtils.isEmpty(view_name) && view_name.equals("mystreaming")) {
				mCurrentMainType = MAIN_STREAMING;
				switchContent(mStreamingFragment);
			}
			else if(!CommonUtils.isEmpty(view_name) && view_name.equals("invite_frient")) {
				// Nothing to do for friend inviting
			}
			else if(!CommonUtils.isEmpty(view_name) && view_name.equals("setting")) {
				mCurrentMainType = MAIN_SETTING;
				switchContent(mSettingFragment);
			}
		}
		else if(type.equals("toggle")){
			toggle();
		}



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a successful voice recognition result, the first match is shown as a short toast;
		// the result list is assumed non-empty.
		if (requestCode == MainFragment.VOICE_RECOGNIZE && resultCode == RESULT_OK) {
			ArrayList<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			Toast.makeText(getApplicationContext(), res.get(0), Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void switchContent(Fragment fragment) {
		// mContent is not set by onCreate's first replace, so the first call here always replaces
		// the frame, even with the main fragment.
		if(mContent == fragment) {
			getSlidingMenu().toggle();
		}
		else {
			mContent = fragment;
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			// The menu is closed 50 ms after the replace is committed instead of in the same step.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					getSlidingMenu().showContent();
				}
			}, 50);
		}
	}

	@Override
	protected void onDestroy() {
		// The payment plugin exists only after a fresh launch, so it may be null here.
		if(mOnesotreInapp !=null)
			mOnesotreInapp.exit();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( mSessionManager != null)
			mSessionManager.removeSessionManagerListener(mSessionManagerListener);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();
		}
		mCastSession = null;
	}


	/**
	 * Keeps mCastSession in line with the cast framework and redraws the options menu when a
	 * session starts, resumes or ends.
	 */
	private class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {
		@Override
		public void onSessionStarting(CastSession session) {
		}

		@Override
		public void onSessionStarted(CastSession session, String sessionId) {
			mCastSession = session;
			invalidateOptionsMenu();
		}

		@Override
		public void onSessionStartFailed(CastSession session, int error) {

		}

		@Override
		public void onSessionEnding(CastSession session) {
		}

		@Override
		public void onSessionEnded(CastSession session, int error) {
			// Clears the field only for the session it holds, so the end of some other session
			// leaves the current one in place.
			if (session == mCastSession) {
				mCastSession = null;
			}
			invalidateOptionsMenu();
		}

		@Override
		public void onSessionResuming(CastSession session, String sessionId) {

		}

		@Override
		public void onSessionResumed(CastSession session, boolean wasSuspended) {
			mCastSession = session;
			invalidateOptionsMenu();
		}

		@Override
		public void onSessionResumeFailed(CastSession session, int error) {

		}

		@Override
		public void onSessionSuspended(CastSession session, int reason) {

		}

	}

	public IDownloadServiceStub GetDownloadService() {
		// Passes straight through to the main fragment, which must already exist.
		return mMainFragment.GetDownloadService();
	}

	private String RunUrlCheck(String pUrl){

		Log.d("MainActivity", "RunUrlCheck init");

		if(C.MARKET_FLATFORMS.GOOGLE_STORE.getValue() == 1) {
			String url = pUrl;


			if(url.contains("media-tv.example") && FCApplication.getHttpDomian().contains("media-kr.example"))
			{
				url = pUrl.replace("media-tv.example", "media-kr.example").replace("http://","https://");
			}
			else if(url.contains("media-kr.example") && FCApplication.getDomain().contains("media-tv.example"))
			{
				url = pUrl.replace("media-kr.example", "media-tv.example").replace("https://","http://");
			}

			Log.d("MainActivity", "RunUrlCheck : " + pUrl);

			return url;
		}
		else {
			return pUrl;
		}
	}
}
