/*
 * Shows a two-tab screen, swiped through a horizontal pager, for a background download service:
 * the first tab lists downloads that are not yet complete, and the second lists the files already
 * in the service's save folder. onCreate binds to DownloadService through a
 * DownloadServiceConnection, which reports back through the IDownloadConnectionCallback methods.
 * Service state callbacks become Messages for ViewHandler, which rebuilds the download adapter on
 * the main thread. The storage list comes from StorageCheckTask, which needs a connected service
 * to learn the save path, so it runs after connection, on each switch to the storage tab, after
 * storage deletions and on return from the DLNA screen. Taps start, stop, open or delete items
 * through the bound service, and a DLNA button checks Wi-Fi before opening that screen.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import kr.co.torvotro.webhard.dlna.view.DlnaActvity;
import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.control.HorizontalPager;
import kr.co.torvotro.webhard.filecitystreaming4.control.TextProgressBar;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.CommonUtils;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem.DOWNLOAD_FILE_STATE;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItemList;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadService;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadServiceConnection;
import kr.co.torvotro.webhard.filecitystreaming4.service.IDownloadConnectionCallback;
import kr.co.torvotro.webhard.filecitystreaming4.service.NetworkStateReceiver;
import kr.co.torvotro.webhard.host.RestHttpClient;
import kr.co.torvotro.webhard.misc.DMediaScanner;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is the listener registered with its
 * DownloadServiceConnection, so every service event reaches it through the callback methods below.
 */
public class FileDownloadActivity extends Activity implements
		IDownloadConnectionCallback {
	private final static String TAG = "FileDownloadActivity";
	/**
	 * What codes for ViewHandler: 1 carries a single DownloadItem in msg.obj, 2 a whole
	 * DownloadItemList.
	 */
	private static final int HANDLER_MSG_DOWNLOAD_ITEM_STATE = 1;
	private static final int HANDLER_MSG_DOWNLOAD_ITEM_LIST_STATE = 2;
	/**
	 * Screen indexes passed to and received from the HorizontalPager: 0 is the download tab, 1 the
	 * storage tab.
	 */
	private final int DOWNLOAD_VIEW=0;
	private final int STORAGE_VIEW=1;
	private ViewHandler viewHandler = null;
	private DownloadAdapter  mDownloadAdapter=null;
	private ListView mDownloadListView=null;
	private StorageAdapter mStorageAdapter=null;
	private ListView mStorageListView=null;
	private TextView	mLogView=null; 
	
	private TextView  mTitle=null;
	private TextView  mDownloadText=null; 
	private TextView  mFileBoxText=null;
	private TextView  mStorageAllDelete=null;
	private TextView  mDownloadAllDelete=null;
	private HorizontalPager mPager=null;
	
	private RelativeLayout  mDownloadMenuLayout=null;
	private RelativeLayout  mFileBoxMenuLayout=null;
	
	private View  mDownloadTextUnderlineView=null;
	private View  mFileBoxTextUnderlineView=null;
	
	/**
	 * Progress dialog most recently opened by showLoading; hideLoading dismisses it, and
	 * ViewHandler calls hideLoading on every service update it handles.
	 */
	private MyProgressDialog mDialog=null;
	
	private int		mCurrentPager=DOWNLOAD_VIEW;
	
	private OnButtonCallback mButtonClickCallback=null;
	////////////////////////////////////////////////////////////
	// for download service
	private DownloadServiceConnection  mServiceConnection=null;
	private Intent				mServiceIntent=null;
	/**
	 * Set true in onServiceConnected and false in onServiceDisconnected; getDownloadPath, the
	 * storage scan triggers and the delete actions check it before calling the service.
	 */
	private boolean				mServiceConnected=false;
	private Timer				timer = new Timer();
	
	public void setButtonClickCallback( OnButtonCallback callback )
	{
		mButtonClickCallback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "FileDownloadActivity");
		
		// requestFeature has to come before setContentView; Android throws if a window feature is
		// requested after content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_download);
		//DownloadView
		mDownloadListView = findViewById(R.id.download_list_view);
		//FileboxListView
		mStorageListView = findViewById(R.id.storage_list_view);
		//LogView
		mLogView = findViewById(R.id.logView);
		//Back Btn
		ImageView btnBack = findViewById(R.id.btn_back);
		//Title
		mTitle = findViewById(R.id.txt_title);
		
		mDownloadText = findViewById(R.id.text_download_view);
		mFileBoxText = findViewById(R.id.text_storage_view);
		
		btnBack.setOnClickListener(mClickListener);
		findViewById(R.id.btn_open_dlna).setOnClickListener(mClickListener);
		
		mDownloadMenuLayout = findViewById(R.id.layout_download_view_menu);
		mDownloadMenuLayout.setOnClickListener(mClickListener);
		
		mFileBoxMenuLayout = findViewById(R.id.layout_storage_view_menu);
		mFileBoxMenuLayout.setOnClickListener(mClickListener);
		
		mDownloadTextUnderlineView = findViewById(R.id.text_download_view_underline);
		mFileBoxTextUnderlineView = findViewById(R.id.text_storage_view_underline);
		
		mPager = findViewById(R.id.download_horizontal_pager);
		mPager.setOnScreenSwitchListener(onScreenSwitchListener);
		
		// The caller can open the screen on the storage tab by passing the extra type set to
		// FileBox; any other value, or none, starts on the download tab. The storage branch also
		// moves the tab underline with showStorageViewMenu.
		String attr = getIntent().getStringExtra("type");
		if(attr !=null && attr.equals("FileBox"))
		{
			mPager.setCurrentScreen(STORAGE_VIEW, false);
			showStorageViewMenu();
		}else
		{
			mPager.setCurrentScreen(DOWNLOAD_VIEW, false);
		}
		
		// Both adapters start empty; ViewHandler fills the download one and StorageCheckTask the
		// storage one.
		mDownloadListView.setDivider(null);
		mDownloadAdapter= new DownloadAdapter(this);
		mDownloadListView.setAdapter(mDownloadAdapter);
		
		mStorageListView.setDivider(null);
		mStorageAdapter= new StorageAdapter(this);
		mStorageListView.setAdapter(mStorageAdapter);
		
		// Created in onCreate on the main thread, so its messages are handled on the UI thread,
		// and created before bindService so service callbacks always find a handler to post to.
		viewHandler = new ViewHandler(this);
		
		mStorageAllDelete = findViewById(R.id.storage_all_delete);
		mStorageAllDelete.setOnClickListener(mClickListener);
		
		findViewById(R.id.foilebox_pick_widget).setOnClickListener(mClickListener);
		
		mDownloadAllDelete = findViewById(R.id.download_all_delete);
		mDownloadAllDelete.setOnClickListener(mClickListener);
		
		// Built once here; bindService, called right after, binds with this intent.
		if(mServiceIntent == null)
		{
			mServiceIntent = new Intent(FileDownloadActivity.this, DownloadService.class);
			mServiceIntent.setAction("funnybank.app.service.DownloadService");
		}
		
		bindService();
		
	}
	
	@Override
	public void onStart() {		
		super.onStart();
		
		Log.d(TAG, "OnStart.....");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	
	}
	
	/**
	 * The service callback is dropped and the binding made in bindService released, so a closed
	 * screen neither stays alive nor gets callbacks.
	 */
	@Override
	protected void onDestroy()
	{
		// onServiceDisconnected is called by hand because unbindService does not itself deliver
		// that callback to the connection, and the connection passes it on to this activity.
		if( mServiceConnected )
			mServiceConnection.onServiceDisconnected(null);
		getApplicationContext().unbindService(mServiceConnection);
		super.onDestroy();
	}
	

	
	/**
	 * Only the underline marks the active tab; this method and showStorageViewMenu set the two
	 * underlines to opposite states.
	 */
	private void showDownloadViewMenu()
	{
		mDownloadTextUnderlineView.setVisibility(View.VISIBLE);
		mFileBoxTextUnderlineView.setVisibility(View.GONE);
	}
	
	private void showStorageViewMenu()
	{
		mDownloadTextUnderlineView.setVisibility(View.GONE);
		mFileBoxTextUnderlineView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Replaces the whole storage tab contents and redraws once at the end; does nothing if the
	 * adapter has not been created yet.
	 */
	private void updateStorageList(ArrayList<StorageItem> storageList)
	{
		if( mStorageAdapter != null )
		{
			mStorageAdapter.clear();
			
			int count = storageList.size();
			for( int i=0; i<count; i++)
			{
				mStorageAdapter.add(storageList.get(i));
			}
			mStorageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Asks the bound service for its save folder. Returns null when the service is not connected
	 * or the call throws, so callers that build paths from it need a connection first.
	 */
	private String getDownloadPath()
	{
		String savePath = null;
		try
		{
			if( mServiceConnected )
			{
				savePath = mServiceConnection.GetService().getSavePath();
			}
		}catch(Exception err)
		{
		}
		
		return savePath;
	}

	/**
	 * Keeps the tab underline in step with the pager, whether the switch came from a swipe or from
	 * a tab tap.
	 */
	private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
		
		@Override
		public void onScreenSwitched(int screen) 
		{
			// Each switch to the storage tab rescans the folder, so files finished while the other
			// tab was showing appear; without a connection there is no save path, so the scan is
			// skipped.
			switch(screen)
			{
			case DOWNLOAD_VIEW: 
				showDownloadViewMenu();
				break;
			case STORAGE_VIEW:		
				showStorageViewMenu();
				if( mServiceConnected )
				{
					new StorageCheckTask().execute();
				}
				break;
			}
		}
	};
	
	private int nLogCount=0;
	
	/**
	 * Appends a line to the on-screen log. The post-increment makes the first clear happen on the
	 * 22nd call: calls 1 to 21 see counts 0 to 20, and call 22 sees 21, resets the counter,
	 * empties the view and then writes its own line.
	 */
	public void addLog(String log)
	{
		if(mLogView==null)
			return;
	
		if( nLogCount++ > 20)
		{
			nLogCount=0;
			mLogView.setText("");
		}
		mLogView.append(log+"\n");
	}
	
	////////////////////////////////////////////////////////////////
	//Download Service 연동.
	public void onCallbackDownloadFileRegister(String url) {
			addLog( "Set Downlod ok"+url);
	}

	/**
	 * Service callbacks may arrive off the main thread, so the state is wrapped in a Message and
	 * applied by ViewHandler on the UI thread rather than touching the adapter here.
	 */
	public void onCallbackDownloadState(DownloadItem state) {
		
		Message msg = Message.obtain(viewHandler, HANDLER_MSG_DOWNLOAD_ITEM_STATE, state);
		viewHandler.sendMessage(msg);	
	}

	/**
	 * Same path as the single-item callback, but ViewHandler rebuilds the whole download list from
	 * this message.
	 */
	public void onCallbackDownloadListState(DownloadItemList list) {
		Message msg = Message.obtain(viewHandler, HANDLER_MSG_DOWNLOAD_ITEM_LIST_STATE, list);
		viewHandler.sendMessage(msg);	
	}

	public void onCallbackDownloadThreadBegin() 
	{
	}

	public void onCallbackDownloadThreadEnd() 
	{
	}

	/**
	 * The Toast is posted with runOnUiThread for the same threading reason the state callbacks go
	 * through the handler.
	 */
	public void onCallbackNetworkError(String url) 
	{
		runOnUiThread(new Runnable() 
		{
			  @Override
			  public void run() 
			  {
				  Toast.makeText(FileDownloadActivity.this, "네트워크 오류 발생.", Toast.LENGTH_SHORT).show();
			  }
		});
	}

	/**
	 * Order matters: the flag is set first so the storage scan and startDownload pass their
	 * connection checks, and the SD card choice reaches the service before the download list is
	 * requested. An empty string is sent when the external SD card is not in use.
	 */
	public void onServiceConnected() 
	{
		try
		{
			addLog("다운로드 서비스 연결 성공");	
			mServiceConnected=true;
			
			//SD Card 사용중인지 확일
			if( FCApplication.isUseExternal_SD() )
			{
				String sdPath = FCApplication.getPathExternal_SD();
				mServiceConnection.GetService().setUseSDCard(sdPath);
			}else
			{
				mServiceConnection.GetService().setUseSDCard("");
			}
			
			new StorageCheckTask().execute();
			startDownload();
		}catch(Exception err)
		{
			err.printStackTrace();
		}
	}

	public void onServiceDisconnected() 
	{
		try
		{
		    addLog("다운로드 서비스와 연결이 끊겼습니다.");
			mServiceConnected=false;
		}catch(Exception err)
		{
			err.printStackTrace();
		}
	}
	
	/**
	 * Returns quietly when not bound; a RemoteException from the request is only printed.
	 */
	private void startDownload()
	{
		if( !isServiceBindded() )
			return;
		try {
				mServiceConnection.GetService().requestDownloaList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Bind service.
	 * 다운로드 서비스와 binding
	 */
	public void bindService() 
	{
		addLog("서비스와 연결 합니다.");
		
		mServiceConnection = new DownloadServiceConnection();
		mServiceConnection.setOnConnectionListener(this);
	
		// Bound through the application context, so the binding is held by the application rather
		// than this activity instance; onDestroy releases it.
		getApplicationContext().bindService(	mServiceIntent, 
													mServiceConnection,
													Context.BIND_AUTO_CREATE);
		
	}
	
	/**
	 * Reports the flag kept by the connection callbacks, not a live check of the binder.
	 */
	public boolean	isServiceBindded()
	{
		return mServiceConnected;
	}
	
	private void startDownloadItem( DownloadItem item )
	{
			//2시간 이내 일때만 start
			if( System.currentTimeMillis() - item.getUrlTime() < 3600 * 2 * 1000 )
			{
				try
				{
					mServiceConnection.GetService().startDownloadSpeedLimit(item.getDownType().name(), item.getIdx(), item.getFileIndex(),item.getOrgFilename(), item.getMD5SUM(), item.getDownloadUrl(), String.valueOf(item.getFileSize()),item.getLimitSpeed());
				}catch(RemoteException e)
				{
					e.printStackTrace();
				}
				
				// The loading dialog stays up until ViewHandler handles the next state message
				// from the service.
				showLoading("시작중..");
			
				return;
			}
			
			////////////////////////////////////////////
			//2시간 이후 최신 다운로드 경로를 받아서 보내주기.
			
			new AsyncTask<Void, Void, Boolean>() 
			{
		
				String newDownloadUrl = new String("");
				
				@Override
				protected void onPreExecute() 
				{
					showLoading("시작중..");
				}
		
				@Override
				protected Boolean doInBackground(Void... params) 
				{
					//최신경로 셋팅.
					String	url=FCApplication.getHttpDomian()+"mobile/app/get_download_url.php";
					ArrayList<NameValuePair>	nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("hash", item.getMD5SUM()));
					nameValuePairs.add(new BasicNameValuePair("filesize", String.valueOf(item.getFileSize())));
					boolean  bResult=false;
					
					try
					{
						String s = RestHttpClient.executeHttpPost(url, nameValuePairs);
						System.out.println(s);

						JSONObject json = new JSONObject(s);
						String state = json.getString("state");
						// Only state "1" counts as success, and the new URL is read from the
						// response's subtitle_url field. Any exception, including bad JSON or a
						// missing key, ends in false.
						if(  state!= null && state.equals("1"))
						{
							 bResult=true;
							 newDownloadUrl=json.getString("subtitle_url");
						}
						return bResult;
					}catch(Exception err)
					{
						err.printStackTrace();
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) 
				{
					// On failure the dialog is closed here and the user is told to retry from the
					// received files; on success it stays up until ViewHandler's next update.
					if( result )
					{
						try
						{
							mServiceConnection.GetService().startDownloadSpeedLimit(	item.getDownType().name(), item.getIdx(), item.getFileIndex(), item.getOrgFilename(), item.getMD5SUM(), 
																					newDownloadUrl, String.valueOf(item.getFileSize()),item.getLimitSpeed());
						}catch(RemoteException e)
						{
							e.printStackTrace();
						}
					}else
					{
						hideLoading();
						Toast.makeText(getApplicationContext(), "다운로드 경로를 확인할수 없습니다. 받은 파일에서 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
					}
					super.onPostExecute(result);
				}
			}.execute();

	}
	
	
	////////////////////////////////////////////////////////////////
	// Player Activity 
	private void playFile( String filePath )
	{
		String extension = FilenameUtils.getExtension(filePath).toLowerCase();
		if( extension.equals("avi") || extension.equals("mp4") || extension.equals("m4v") || 
			extension.equals("mkv") || extension.equals("mpeg") || extension.equals("wmv") ||
			extension.equals("mpg") || extension.equals("ps") || extension.equals("mts") ||
			extension.equals("m2ts") || extension.equals("tod") || extension.equals("asf") || 
			extension.equals("ts") || extension.equals("tp") || extension.equals("k3g") || 
			extension.equals("vob")|| extension.equals("3gp")|| extension.equals("k3g") || 
			extension.equals("lmp4")|| extension.equals("skm") || extension.equals("rm") ||
			extension.equals("flv") || extension.equals("mka") || extension.equals("mov") || 
			extension.equals("ogv") || extension.equals("webm"))
		{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(filePath));
			intent.setDataAndType(Uri.parse(filePath), "video/*");
			startActivity(intent);
		}
		else
		{
			Log.d(TAG,"##################2./////"+Environment.getExternalStorageDirectory());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Uri  sigunedUri;
			File file = new File(filePath);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				sigunedUri= FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getApplicationContext().getPackageName() + ".provider", file);
			}else{
				sigunedUri= Uri.fromFile(file);
			}
			
			String fileExt = FilenameUtils.getExtension(filePath).toLowerCase();
			if(fileExt.equalsIgnoreCase("mp3"))  
			{
				intent.setDataAndType(sigunedUri, "audio/*");
			}else if(fileExt.equalsIgnoreCase("mp4"))  
			{
				intent.setDataAndType(sigunedUri, "vidio/*");
			}else if(fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("gif") || 
					fileExt.equalsIgnoreCase("png") || fileExt.equalsIgnoreCase("bmp"))  
			{
				intent.setDataAndType(sigunedUri, "image/*");
			}else if(fileExt.equalsIgnoreCase("txt"))  
			{
				intent.setDataAndType(sigunedUri, "text/*");
			}else if(fileExt.equalsIgnoreCase("doc") || fileExt.equalsIgnoreCase("docx")) 
			{
				intent.setDataAndType(sigunedUri, "application/msword");
			}else if(fileExt.equalsIgnoreCase("xls") || fileExt.equalsIgnoreCase("xlsx"))
			{
				intent.setDataAndType(sigunedUri, "application/vnd.ms-excel");
			}else if(fileExt.equalsIgnoreCase("ppt") || fileExt.equalsIgnoreCase("pptx")) 
			{
				intent.setDataAndType(sigunedUri, "application/vnd.ms-powerpoint");
			}else if(fileExt.equalsIgnoreCase("pdf"))
			{
				intent.setDataAndType(sigunedUri, "application/pdf");
			}else if(fileExt.equalsIgnoreCase("hwp"))
			{
				intent.setDataAndType(sigunedUri, "application/haansofthwp");
			}else if(fileExt.equalsIgnoreCase("zip") || fileExt.equalsIgnoreCase("alz") || fileExt.equalsIgnoreCase("rar") ||
					fileExt.equalsIgnoreCase("egg") || fileExt.equalsIgnoreCase("7z") || fileExt.equalsIgnoreCase("jar")) 
			{
				intent.setDataAndType(sigunedUri, "application/zip");
			}else{
				intent.setDataAndType(sigunedUri, "application/*");
			}

			// Starting an intent no app can handle throws ActivityNotFoundException, so the intent
			// is only started when at least one activity matches; otherwise the tap does nothing.
			// The grant flags let the receiving app open the content URI.
			List<ResolveInfo> list = getPackageManager().queryIntentActivities (intent, PackageManager.GET_META_DATA);
			if (list.size () != 0){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					//퍼미션 부여
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				
				startActivity(intent);
			}
		}
	}

	////////////////////////////////////////////////////////////////
	// Download delete 
	private void deleteDownloadItemFile(final DownloadItem item)
	{
		// Asks for confirmation first. On yes, the service deletes by stored file name, and the
		// loading dialog stays until ViewHandler's next update hides it; with no connection only a
		// Toast is shown.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage("파일을 정말로 삭제 하시겠습니까?").setCancelable(false).setPositiveButton("예",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				try
				{
					if( isServiceBindded() )
					{
						mServiceConnection.GetService().deleteDownloadFile(item.getFilename());
						showLoading("삭제중..");
					}else
					{
						Toast.makeText(getApplicationContext(), "다운로드 서비스 연결이 끊겼습니다.", Toast.LENGTH_SHORT).show();
					}
				}catch(Exception err)
				{
					err.printStackTrace();
				}
				dialog.dismiss();
			}}).setNegativeButton("아니오",	
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		
		AlertDialog alert = alertBuilder.create();
		alert.setTitle("파일삭제");
		alert.setIcon(R.drawable.icon_32);
		alert.show();
	}
	
	private void deleteDownloadItemFileAll()
	{
		// Nothing to confirm when the download tab is empty. The dialog promises that the file
		// being downloaded is kept; this code leaves that to the service's deleteDownloadFileList.
		if( mDownloadAdapter.getCount() == 0 )
			return;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage("현재 다운로드중인 파일을 제외한 모든 다운로드 목록이 삭제됩니다. 삭제 하시겠습니까?").setCancelable(false).setPositiveButton("예",(dialog, id) -> {
				try
				{
					if( isServiceBindded() )
					{
						mServiceConnection.GetService().deleteDownloadFileList();
						showLoading("삭제중..");
					}else
					{
						Toast.makeText(getApplicationContext(), "다운로드 서비스 연결이 끊겼습니다.", Toast.LENGTH_SHORT).show();
					}
				}catch(Exception err)
				{
					err.printStackTrace();
				}
				dialog.dismiss();
			}).setNegativeButton("아니오",	(dialog, id) -> dialog.cancel());
		
		AlertDialog alert = alertBuilder.create();
		alert.setTitle("파일삭제");
		alert.setIcon(R.drawable.icon_32);
		alert.show();
	}
	
	private void deleteItemStorageFile(final StorageItem item)
	{
		//현재 다운받고 있는 파일인지 체크
		if( isCurrentDownloadFile(item.fileName) )
		{
			Toast.makeText(this, "현재 다운로드 받고 있습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
			
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage("파일을 정말로 삭제하시겠습니까?").setCancelable(false).setPositiveButton("예",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				try
				{
					// The path is the save folder and the file name joined directly. The service
					// forgets the file before the local copy is removed; the media scanner and the
					// rescan run only if File.delete succeeded, and any exception is swallowed
					// before the dialog closes.
					String filePath = getDownloadPath()+item.fileName;
					File downloadFile = new File(filePath);
					//Service에서도 삭제
					mServiceConnection.GetService().deleteDownloadFile(item.fileName);
					
					//Local 실제 삭제
					if( downloadFile.delete() )
					{
						DMediaScanner scanner = new DMediaScanner(FileDownloadActivity.this);
						scanner.startScan(filePath);
						new StorageCheckTask().execute();
					}
				}catch(Exception err)
				{
				}
				dialog.dismiss();
			}}).setNegativeButton("아니오",	
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		
		AlertDialog alert = alertBuilder.create();
		alert.setTitle("파일삭제");
		alert.setIcon(R.drawable.icon_32);
		alert.show();
	}
	
	private void deleteItemStorageFileAll()
	{
		if( mStorageAdapter.getCount() == 0 )
			return;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage("모든 파일이 삭제됩니다. 정말로 삭제 하시겠습니까?").setCancelable(false).setPositiveButton("예",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				try
				{
					//삭제 중 다이어로그
					showLoading("삭제 중....");
					
					//다운로드 파일 리스트 삭제
					int nCount = mStorageAdapter.getCount();
					boolean bDelAll=false;
					// Walks the adapter by a count taken before the loop. Files still downloading
					// are skipped; each other file is removed from the service and from disk, and
					// each successful delete is passed to the media scanner.
					for( int j=0; j<nCount; j++)
					{
						StorageItem	item = mStorageAdapter.getItem(j);
						if( item != null )
						{
							//현재 다운받고 있는 item이면 진행하지 않는다.
							if(isCurrentDownloadFile(item.fileName))
								continue;
							
							//Service에서 삭제
							mServiceConnection.GetService().deleteDownloadFile(item.fileName);
							
							//Local 실제 삭제
							String filePath = getDownloadPath()+item.fileName;
							File downloadFile = new File(filePath);
							boolean bRet = downloadFile.delete();
							if( bRet )
							{
								DMediaScanner scanner = new DMediaScanner(FileDownloadActivity.this);
								
								scanner.startScan(filePath);
							}
							// ORing the results means one successful delete is enough to trigger
							// the rescan: with results false, true, false, bDelAll ends true.
							bDelAll |=bRet;
						}
					}//end for
					
					if( bDelAll )
					{
						new StorageCheckTask().execute();
					}
					
				}catch(Exception err)
				{
					err.printStackTrace();
				}
				
				dialog.dismiss();
			}}).setNegativeButton("아니오",	
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		
		AlertDialog alert = alertBuilder.create();
		alert.setTitle("파일삭제");
		alert.setIcon(R.drawable.icon_32);
		alert.show();
	}
	
	//현재 파일이 해당 다운로드 아이템과 일치하는지 확인
	private boolean isCurrentDownloadFile( String filename )
	{
		// Linear search of the download tab only. A name match counts only while that item is
		// DOWNLOADING, so stopped or waiting items do not block deletion.
		for(int i=0; i<mDownloadAdapter.getCount(); i++)
		{
			DownloadItem item = mDownloadAdapter.getItem(i);
			if( item.getFilename().equals(filename)	&& item.getState() == DOWNLOAD_FILE_STATE.DOWNLOADING)
				return true;
		}
		return false;
	}
	
	// Click listener for the screen's buttons
	public View.OnClickListener mClickListener = new View.OnClickListener() 
	{
        public void onClick(View v) 
        {
        		// The back button hands the launching intent back with RESULT_OK before closing.
        		Intent intent = getIntent();
        		switch( v.getId() )
        		{
        		case R.id.btn_back:
        			//Activity 
        			setResult(RESULT_OK, intent);
        			finish();
        			break;
        		// Tab taps only move the pager with animation; the underline and the storage
        		// rescan follow from onScreenSwitchListener.
        		case R.id.layout_download_view_menu:
        			mPager.setCurrentScreen(DOWNLOAD_VIEW, true);
        			break;
        		case R.id.layout_storage_view_menu:
        			mPager.setCurrentScreen(STORAGE_VIEW, true);
        			break;
        		case R.id.storage_all_delete:
        			deleteItemStorageFileAll();
        		break;
        		
        		case R.id.foilebox_pick_widget:
        			HomeScreenControlWidget.requestAddAppWidget(getApplicationContext());
        		break;
        		
        		// The network is checked in startDlnaActvity before the DLNA screen can open.
        		case R.id.btn_open_dlna:
	        			FCApplication app = (FCApplication)FileDownloadActivity.this.getApplication();
	        			startDlnaActvity();
        			break;
        		case R.id.download_all_delete:
        			deleteDownloadItemFileAll();
        		break;
        		}
                		
       }
    };
    
    //////////////////////////////////////////////////////////////////
    // class 
	
	private class StorageItem
	{
		public String	path;
		public String	fileName;
		/**
		 * Formatted as yyyy-MM-dd HH:mm, so comparing these strings orders items by time.
		 */
		public String	datetime;
		public long	filesize;
		/**
		 * "1" when the file length read twice during the scan matched, "0" when it changed between
		 * the reads; StorageAdapter colours "0" rows differently.
		 */
		public String	state;
	};
	
	/**
	 * Lists the regular files in the save folder off the main thread and hands them to
	 * updateStorageList. Any exception, including a null save path before connection, gives null,
	 * which leaves the list unchanged but still closes the loading dialog.
	 */
	private class StorageCheckTask extends AsyncTask<Void, Void, ArrayList<StorageItem> >
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		@Override
		protected ArrayList<StorageItem>  doInBackground(Void... params) 
		{
			try
			{
				final File sourceFile = new File(getDownloadPath());
				File[] files = sourceFile.listFiles();
				int nCount = sourceFile.listFiles().length;
						
				
				ArrayList<StorageItem> storageList = new ArrayList<StorageItem>();
				
				int i;
				// Two passes over the same files: pass 0 keeps those whose length did not change
				// between the two reads, and pass 1 keeps those whose length did. A file growing
				// while it is scanned is listed only in pass 1.
				for( int j=0; j<2; j++)
				{
					for( i=0; i<nCount; i++)
					{
						if( !files[i].isDirectory() )
						{
							long fileSize = files[i].length();
							
							StorageItem fileItem = new StorageItem();
							if( j==0 )
							{
								if( fileSize != files[i].length())
									continue;
								fileItem.state = "1";
							} else
							{
								if( fileSize == files[i].length())
									continue;
								fileItem.state = "0";
							} 
							
							Calendar calendar = new GregorianCalendar();
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							calendar.setTimeInMillis( files[i].lastModified());
							
							fileItem.path = files[i].getAbsolutePath();
							fileItem.fileName = files[i].getName();
							fileItem.filesize = files[i].length();
							fileItem.datetime = format.format(calendar.getTime());
							storageList.add(fileItem);
						}
					}//end for
					
					// Newest first by the datetime string. Sorting after each pass re-sorts the
					// whole list, so the final order is by time alone; a file modified at 10:05
					// sits above one modified at 09:30 on the same day.
					Collections.sort(storageList, new Comparator<StorageItem>() 
					{
						@Override
						public int compare(StorageItem item0, StorageItem item1) 
						{
							return item1.datetime.compareTo(item0.datetime);
						}
					});
				}
				
				return	storageList;
						
						
			}catch(Exception err)
			{
					return	null;
			}
		}
		@Override
		protected void onPostExecute(ArrayList<StorageItem>  storageList) 
		{
			if( storageList != null )
			{
				updateStorageList(storageList);
			}
			hideLoading();
		}	
	};
	
	/**
	 * Opens a new dialog on each call and keeps it in mDialog so hideLoading can close it.
	 */
	public void showLoading(String title)
	{
		mDialog = MyProgressDialog.show(FileDownloadActivity.this, "", title, true, true, null);
	}
	
	/**
	 * Does nothing when no dialog has been opened; a failing dismiss is only printed.
	 */
	public void hideLoading()
	{
		if(mDialog!=null )
		{
			try
			{
				mDialog.dismiss();
			}catch(Exception err)
			{	
				err.printStackTrace();
			}
		}
	}
	/**
	 * Applies service updates to the download tab on the main thread. Both cases first close any
	 * loading dialog, which is how the start, stop and delete actions end their waiting state.
	 */
	public class ViewHandler extends Handler
	{
		private final WeakReference<FileDownloadActivity>	mActivity;
		
		public ViewHandler( FileDownloadActivity activity )
		{
			mActivity = new WeakReference<FileDownloadActivity>(activity);
		}
		
		public void handleMessage(android.os.Message msg) 
		{
	        switch(msg.what) 
	        {
		        case HANDLER_MSG_DOWNLOAD_ITEM_STATE:
		        	hideLoading();
		        	DownloadItem item = (DownloadItem)msg.obj;
		        	if( mDownloadAdapter != null )
		        	{
		        		String str = "Current Speed: "+ item.getSpeedtoString() + "  size: "+ String.valueOf(item.getCurrentSize())+"/"+ String.valueOf(item.getFileSize());
		        		addLog(str);
		        		// An item that ArrayAdapter's getPosition does not find is appended; a
		        		// found one is left in place, and the list is only redrawn.
		        		int position = mDownloadAdapter.getPosition(item);
						if( position < 0  )
						{
							Log.d(TAG, "Handle Message File Name2 : "+item.getFilename());
							mDownloadAdapter.add(item);
						}
						
		        		mDownloadAdapter.notifyDataSetChanged();
		        	}
		        	break;
		        case HANDLER_MSG_DOWNLOAD_ITEM_LIST_STATE:
		        	
		        	hideLoading();
		        	DownloadItemList	list  = (DownloadItemList)msg.obj;
		        	if( mDownloadAdapter != null )
		        	{
		        		// The list is rebuilt from the service's list, and COMPLETE items are left
		        		// out; finished files are shown by the storage tab, which reads the save
		        		// folder.
		        		mDownloadAdapter.clear();	
		        		int count = list.size();
		        		for( int i=0; i<count; i++)
		        		{
		        			DOWNLOAD_FILE_STATE state = list.get(i).getState();
		        			if( state != DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE )
		        			{
		        				Log.d(TAG, "Handle Message File Name5 : "+list.get(i).getFilename());
		        				
		        				mDownloadAdapter.add(list.get(i));
		        			}
		        		}
		        		mDownloadAdapter.notifyDataSetChanged();
		        	}
		        	
		        	break;
	        }
	    }
	}
	
	 	/**
	 	 * Finds the device's Wi-Fi address in the background and, if one is found, stores it in
	 	 * FCApplication and opens DlnaActvity.
	 	 */
	 	class IPChecker extends AsyncTask<Void, Void, Boolean> 
	 	{
	 		private List<Map<String, String>>	mVideoFilePaths=null;
	 		
	 		/**
	 		 * Written by getIp in doInBackground and read in onPostExecute; AsyncTask makes the
	 		 * background writes visible before onPostExecute runs.
	 		 */
	 		InetAddress mInetAdress=null;
	 		private String hostName;
	 		private String hostAddress;
	 		
	 		private InetAddress getIp()
	 		{
	 			InetAddress destAddr = null;
	 			
	 			WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
	 			WifiInfo wifiInfo = wifi.getConnectionInfo();
	 			// Zero means no Wi-Fi address is assigned.
	 			int ipAddress = wifiInfo.getIpAddress();
	 			if (ipAddress == 0) return null; // 와이파이에 연결되어 있지 않다
	 			
	 			//ip 정보가 어색하게 출력된다면 이렇게 확인할수 있다.
	 			String convertedIp = 		String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
	 							(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
	 			// The int holds the address low byte first, so the shifts read it back in dotted
	 			// order: 0x0101A8C0 becomes 192.168.1.1. getByName on a numeric literal does no
	 			// DNS lookup, but getHostName may do a reverse lookup, which keeps this off the
	 			// main thread.
	 			try 
	 			{
	 				destAddr = InetAddress.getByName(convertedIp);
	 				hostName = destAddr.getHostName();
	 				hostAddress = destAddr.getHostAddress();
	 			} 
	 			catch (UnknownHostException e) 
	 			{
	 			}
	 			
	 			return destAddr;
	 		}
	 			
	 		@Override
	 		protected Boolean  doInBackground(Void... params) 
	 		{
	 			// Always reports true; the outcome is carried by whether mInetAdress is null.
	 			mInetAdress = getIp();
	 			return true;
	 		}
	 		
	 		
	 		/**
	 		 * Stores the local address and opens the DLNA screen.
	 		 */
	 		@Override
	 		protected void onPostExecute(Boolean result) 
	 		{
	 			// Null means no Wi-Fi address, or one that could not be resolved. The user is then asked to join the
	 			// same Wi-Fi as the TV.
	 			if( mInetAdress != null )
	 			{
		        	FCApplication.setLocalIpAddress(mInetAdress);
		        	FCApplication.setHostName(hostName);
		        	FCApplication.setHostAddress(hostAddress);
		        	
		        	Intent intent = new Intent(FileDownloadActivity.this, DlnaActvity.class);
		        	
		        	// From the storage tab the DLNA screen is started for a result, so
		        	// onActivityResult rescans storage on return; from the download tab it is
		        	// started plainly.
		        	if(mPager.getCurrentScreen() == STORAGE_VIEW)
		        	{
		        		startActivityForResult(intent, 0);
		        	}else
		        	{
		        		startActivity(intent);
		        	}
	 			}
	 			else
	 			{
	 				Toast.makeText(getApplicationContext(), "스마트 티비와 동일한 공유기에서 와이파이를 켜주세요[P2].", Toast.LENGTH_SHORT).show();
	 			}
	 		}
	 	}
	 	
	 	/**
	 	 * Mobile data is refused at once, since DLNA needs the same Wi-Fi as the TV; every other
	 	 * reported network state moves on to the IP check.
	 	 */
	 	public void startDlnaActvity()
	 	{
		     // 공유기 연동을 확인하고 DLNA 시작
	 		if(NetworkStateReceiver.getCurrentState(FileDownloadActivity.this)==NetworkStateReceiver.TYPE_MOBILE)
	 		{
	 			Toast.makeText(getApplicationContext(), "스마트 티비와 동일한 공유기에서 와이파이를 켜주세요.", Toast.LENGTH_SHORT).show();
	 			return;
	 		}
	 		new IPChecker().execute();
	 	}
	
	/**
	 * Rows for items the service reports; each row shows the name, a progress bar, state text and
	 * an action button whose icon follows the state.
	 */
	public class DownloadAdapter extends ArrayAdapter<DownloadItem>
	{
		public DownloadAdapter(Context context) 
		{
			super(context,0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewListHolder holder;
			final DownloadItem	item = getItem(position);
			// Rows are recycled, and the holder keeps the looked-up child views so findViewById
			// runs once per inflated row.
			if( convertView==null)
			{
				holder = new ViewListHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.download_list_item, null);
				holder.file_name = convertView.findViewById(R.id.file_name);
				
				holder.progress = convertView.findViewById(R.id.file_download_progress);
				holder.state = convertView.findViewById(R.id.file_state);
				holder.action = convertView.findViewById(R.id.btnDownloadAction);
				holder.delBtn = convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			}else
				holder = (ViewListHolder)convertView.getTag();
			
			// Listeners are set again on every bind, because a recycled row may have shown another
			// item; the lambda captures this row's item. DOWNLOADING stops, STOPED or WAIT starts
			// through startDownloadItem, and COMPLETE opens the saved file; ERROR has no branch,
			// so tapping does nothing in that state.
			holder.action.setOnClickListener(v -> {
                        try
                        {
                            if( item.getState() == DownloadItem.DOWNLOAD_FILE_STATE.DOWNLOADING )
                            {
                                mServiceConnection.GetService().stopDownload( item.getFilename() );
                                showLoading("중지중..");
                            }
                            else if( item.getState() == DownloadItem.DOWNLOAD_FILE_STATE.STOPED || item.getState() == DownloadItem.DOWNLOAD_FILE_STATE.WAIT)
                            {
                                startDownloadItem(item);
                            }
                            else if(item.getState() == DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE)
                            {
                                String filePath = item.getSavePath()+item.getFilename();
                                playFile(filePath);
                            }
                        }catch(RemoteException err)
                        {
                            err.printStackTrace();
                        }		
			});

			holder.file_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// A finished item opens from its save path; any other opens from its download
					// path.
					String playPath = item.getState() == DOWNLOAD_FILE_STATE.COMPLETE ? item.getSavePath()+item.getFilename() : item.getDownloadPath()+item.getFilename();
					playFile( playPath );
				}
			});
			
			// Deleting from the download tab always goes through the confirmation in
			// deleteDownloadItemFile.
			holder.delBtn.setOnClickListener( v -> {
                        deleteDownloadItemFile(item);
			});
			
			try
			{
				holder.file_name.setText(item.getOrgFilename());
				// The percentage is truncated by the int cast: 1023 of 2048 bytes gives 49.95,
				// shown as 49.
				double dPercent=((double)item.getCurrentSize()/(double)item.getFileSize())*(double)100;

				int nPercent = (int)dPercent;
				String	strState="";
				if( item.getState() == DOWNLOAD_FILE_STATE.DOWNLOADING )
				{
					holder.action.setBackgroundResource(R.drawable.icon_down_stop);
					strState+= " 용량:"+CommonUtils.size(item.getCurrentSize())+"/"+CommonUtils.size(item.getFileSize())+"("+String.valueOf(nPercent)+"%)";
				}
				else if( item.getState() == DOWNLOAD_FILE_STATE.STOPED )
				{
					holder.action.setBackgroundResource(R.drawable.icon_down_play);
					if( item.getError() == DownloadItem.ERROR_TYPE.LTE_BLOCK_ERROR)
						strState+= "LTE/3G 다운 차단 - 용량:"+CommonUtils.size(item.getCurrentSize())+"/"+CommonUtils.size(item.getFileSize())+" ("+String.valueOf(nPercent)+"%)";
					else
						strState+= "중지 - 용량:"+CommonUtils.size(item.getCurrentSize())+"/"+CommonUtils.size(item.getFileSize())+" ("+String.valueOf(nPercent)+"%)";	
				}
				else if( item.getState() == DOWNLOAD_FILE_STATE.WAIT)
				{
					holder.action.setBackgroundResource(R.drawable.icon_down_play);
					strState+= "대기중 - 용량:"+CommonUtils.size(item.getCurrentSize())+"/"+CommonUtils.size(item.getFileSize())+" ("+String.valueOf(nPercent)+"%)";
				}
				else if( item.getState() == DOWNLOAD_FILE_STATE.COMPLETE )
				{
					// COMPLETE forces a full bar whatever the sizes say.
					nPercent = 100;
					strState="다운로드 완료";
					holder.action.setBackgroundResource(R.drawable.icon_down_open);
				}
				else if( item.getState() == DOWNLOAD_FILE_STATE.ERROR )
				{
					holder.action.setBackgroundResource(R.drawable.icon_down_play);
					if( item.getError() == DownloadItem.ERROR_TYPE.SAVE_PATH_ERROR )
						strState="저장경로 오류";
					else if( item.getError() == DownloadItem.ERROR_TYPE.STORAGE_NOT_ENOUGH )
						strState="저장공간 오류";
					else if( item.getError() == DownloadItem.ERROR_TYPE.FILE_NOT_FOUND )
						strState="서버파일 오류";
					else if( item.getError() == DownloadItem.ERROR_TYPE.NETWORK_MISSING )
						strState="네트워크 오류";
					else if( item.getError() == DownloadItem.ERROR_TYPE.UNKNOWN_ERROR )
						strState="알 수 없는  오류";
					else
						strState="다운로드 오류";
				}
				
				holder.state.setText(strState);
				holder.progress.setProgress(nPercent);
				if( item.getState() == DOWNLOAD_FILE_STATE.COMPLETE )
					holder.progress.setText("완료");
				else
					holder.progress.setText("속도: "+item.getSpeedtoString());
		
			}catch(Exception err)
			{
				
			}
			
			
			return convertView;
		}
		
		private class ViewListHolder 
		{  
			TextView file_name;
			TextProgressBar progress;
			TextView state;
			Button   action;
			View     delBtn;
		}
	}//end DownloadAdapter
	
	/**
	 * Rows for files found by StorageCheckTask; tapping the info area opens the file, and the
	 * delete button asks before removing it.
	 */
	public class StorageAdapter extends ArrayAdapter<StorageItem>
	{
		public StorageAdapter(Context context) 
		{
			super(context,0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewListHolder holder;
			final StorageItem	item = getItem(position);
			
			if( convertView==null)
			{
				holder = new ViewListHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.storage_list_item, null);
				holder.file_info = convertView.findViewById(R.id.file_info);
				holder.file_name = convertView.findViewById(R.id.file_name);
				holder.state = convertView.findViewById(R.id.file_state);
				holder.deleteBtn = convertView.findViewById(R.id.btnDelete);
				convertView.setTag(holder);
			}else
				holder = (ViewListHolder)convertView.getTag();
			
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
							deleteItemStorageFile( item );
					}catch(Exception err)
					{
						err.printStackTrace();
					}
				}
			});
			
			// The path is rebuilt from the current save path and the file name rather than from
			// the stored absolute path.
			holder.file_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					String playPath = getDownloadPath()+item.fileName;
					playFile( playPath );
				}
			});
			
			try
			{
				String fileName = CommonUtils.getFileNameRemoveOther(item.fileName);
				holder.file_name.setText(fileName);
				String strState="다운로드일시:"+item.datetime+" 용량:"+CommonUtils.size(item.filesize);
				holder.state.setText(strState);
				
				// Rows whose size changed during the scan get the first colour; all others get the
				// second.
				if( item.state.equals("0"))
					holder.state.setTextColor(Color.parseColor("#FF5B3B"));
				else
					holder.state.setTextColor(Color.parseColor("#6d6d6d"));
			}catch(Exception err)
			{
				
			}
			
			return convertView;
		}
		
		private class ViewListHolder 
		{  
			View	file_info;
			TextView  file_name;
			TextView  state;
			Button    deleteBtn;
			Button    playBtn;
		}
	};
	
	/**
	 * Rescans only while the storage tab is showing, which is the case when the DLNA screen was
	 * started for a result from that tab.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if( mPager.getCurrentScreen() == STORAGE_VIEW)
		{
			new StorageCheckTask().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
