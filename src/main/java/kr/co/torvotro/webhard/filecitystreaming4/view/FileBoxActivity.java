/*
 * Lists the files in the download service's save folder and lets the user open or delete them.
 * onCreate builds the list and binds to DownloadService through the application context. Once the
 * connection reports in, StorageCheckTask scans the folder off the main thread and fills
 * StorageAdapter on it. Each row opens its file with a viewer chosen by extension, or asks before
 * deleting it, and a deletion rescans the folder. Download callbacks from the service are posted
 * to ViewHandler, and the back and home buttons finish with different result codes.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.model.C;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.CommonUtils;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItem;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadItemList;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadService;
import kr.co.torvotro.webhard.filecitystreaming4.service.DownloadServiceConnection;
import kr.co.torvotro.webhard.filecitystreaming4.service.IDownloadConnectionCallback;

import org.apache.commons.io.FilenameUtils;

public class FileBoxActivity extends Activity implements IDownloadConnectionCallback {
	private static final String TAG = "FileBoxActivity";
	private static final int HANDLER_MSG_DOWNLOAD_ITEM_STATE = 1;
	private static final int HANDLER_MSG_DOWNLOAD_ITEM_LIST_STATE = 2;
	private ViewHandler viewHandler = null;
	private StorageAdapter mStorageAdapter = null;
	private ListView mStorageListView = null;
	private MyProgressDialog mDialog = null;

	private DownloadServiceConnection mServiceConnection = null;
	private Intent mServiceIntent = null;
	private boolean mServiceConnected = false;
	private Timer timer = new Timer();

	/**
	 * One row of the list; datetime is already formatted for display, and filesize is in bytes as
	 * File.length reports it.
	 */
	private class StorageItem {
		public String path;
		public String fileName;
		public long filesize;
		public String datetime;

		public StorageItem() {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_file_box);
		mStorageListView = findViewById(R.id.storage_list_view);

		ImageView backBtn = findViewById(R.id.btn_back);
		ImageView homeBtn = findViewById(R.id.btn_home);
		backBtn.setOnClickListener(mClickListener);
		homeBtn.setOnClickListener(mClickListener);

		mStorageListView.setDivider(null);

		mStorageAdapter = new StorageAdapter(this);
		mStorageListView.setAdapter(mStorageAdapter);

		// Created on the main thread, so the handler's messages are handled on the main looper.
		viewHandler = new ViewHandler(this);

		if (mServiceIntent == null) {
			mServiceIntent = new Intent(this, DownloadService.class);
			mServiceIntent.setAction("funnybank.app.service.DownloadService");
		}

		// The folder isn't scanned here; the scan starts from onServiceConnected once the binding
		// completes.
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
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The service callback is dropped and the binding made in bindService released, so a closed
	 * screen neither stays alive nor gets callbacks.
	 */
	@Override
	protected void onDestroy() {
		// Cancelling ends the Timer's background thread, which would otherwise keep running after
		// the activity is gone.
		timer.cancel();
		// Unbinding doesn't call the connection's onServiceDisconnected, so it is called here by
		// hand while still connected.
		if (mServiceConnected)
			mServiceConnection.onServiceDisconnected(null);
		getApplicationContext().unbindService(mServiceConnection);
		super.onDestroy();
	}

	/**
	 * Returns null when the service isn't connected or the lookup throws, since the exception is
	 * swallowed; callers append the file name straight onto the result.
	 */
	private String getDownloadPath() {
		String path = null;
		try {
			if (mServiceConnected) {
				path = mServiceConnection.GetService().getSavePath();
			}
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * Replaces the whole adapter content with fileList and redraws once; it touches views, so it
	 * runs from onPostExecute on the main thread.
	 */
	private void updateStorageList(ArrayList<StorageItem> fileList) {
		int i;
		if (mStorageAdapter != null) {
			mStorageAdapter.clear();
			int count = fileList.size();
			for (i = 0; i < count; i++) {
				mStorageAdapter.add(fileList.get(i));
			}
			mStorageAdapter.notifyDataSetChanged();
		}
	}

	private class StorageCheckTask extends AsyncTask<Void, Void, ArrayList<StorageItem>> {
		public StorageCheckTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<StorageItem> doInBackground(Void... params) {
			int i, count;
			Calendar cal;
			// Shows minutes on a 24-hour clock in the device's default time zone; the formatter is
			// made per scan, so it is not shared between threads.
			SimpleDateFormat nowDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			StorageItem item;

			// This runs only after onServiceConnected has set mServiceConnected, so
			// getDownloadPath asks the service for the path.
			File base = new File(getDownloadPath());
			File files[] = base.listFiles();
			count = (files == null) ? 0 : files.length; // a missing or unreadable folder lists nothing
			ArrayList<StorageItem> results = new ArrayList<StorageItem>();

			for (i = 0; i < count; i++) {
				// Only plain files become rows; subfolders are skipped and not descended into, so
				// a folder with two files and one subfolder gives two rows.
				if (!files[i].isDirectory()) {
					item = new StorageItem();
					cal = new GregorianCalendar();
					// lastModified is milliseconds since the epoch, and File returns 0 when it
					// can't read it, which formats as the epoch in local time.
					cal.setTimeInMillis(files[i].lastModified());

					item.path = files[i].getAbsolutePath();
					item.fileName = files[i].getName();
					item.filesize = files[i].length();
					item.datetime = nowDateFormat.format(cal.getTime());
					results.add(item);
				}
			}
			return results;
		}

		@Override
		protected void onPostExecute(ArrayList<StorageItem> results) {
			updateStorageList(results);
		}
	}

	/**
	 * Both buttons close the screen and hand back the launching intent; the caller tells them
	 * apart by result code, C.RESULT_HOME for home and RESULT_OK for back.
	 */
	public View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			Intent resultIntent = getIntent();
			switch (v.getId()) {
				case R.id.btn_home: {
					setResult(C.RESULT_HOME, resultIntent);
					finish();
					break;
				}
				case R.id.btn_back: {
					setResult(RESULT_OK, resultIntent);
					finish();
					break;
				}
			}
		}
	};

	public void addLog(String logStr) {
		Log.d(TAG, logStr);
	}

	/**
	 * Holds the activity only weakly, so messages still queued after the screen closes don't keep
	 * it in memory; msg.what selects which type msg.obj is cast to.
	 */
	public class ViewHandler extends Handler {
		private final WeakReference<FileBoxActivity> mActivity;
		public ViewHandler(FileBoxActivity activity) {
			mActivity = new WeakReference<FileBoxActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadItem item;
			DownloadItemList itemList;

			switch (msg.what) {
				case HANDLER_MSG_DOWNLOAD_ITEM_STATE: {
					item = (DownloadItem) msg.obj;
					break;
				}
				case HANDLER_MSG_DOWNLOAD_ITEM_LIST_STATE: {
					itemList = (DownloadItemList) msg.obj;
					break;
				}
			}
		}
	}

	public void onCallbackDownloadFileRegister(String fileName) {
		addLog("Set Downlod ok" + fileName);
	}

	public void onCallbackDownloadThreadBegin() {
	}

	public void onCallbackDownloadThreadEnd() {
	}

	public void onCallbackDownloadState(DownloadItem item) {
		Message msg;
		// Posting through viewHandler moves the work onto the main looper, whatever thread the
		// callback arrives on.
		msg = Message.obtain(viewHandler, HANDLER_MSG_DOWNLOAD_ITEM_STATE, item);
		viewHandler.sendMessage(msg);
	}

	public void onCallbackDownloadListState(DownloadItemList item) {
		Message msg;
		msg = Message.obtain(viewHandler, HANDLER_MSG_DOWNLOAD_ITEM_LIST_STATE, item);
		viewHandler.sendMessage(msg);
	}

	public void onCallbackNetworkError(String errorMsg) {

	}

	public void onServiceConnected() {
		try {
			addLog("다운로드 서비스 연결 성공");
			// The flag is set before the scan starts because getDownloadPath returns null while it
			// is false.
			mServiceConnected = true;
			new StorageCheckTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onServiceDisconnected() {
		try {
			addLog("다운로드 서비스와 연결이 끊겼습니다.");
			// Clears the flag so later getDownloadPath calls return null instead of reaching the
			// lost service.
			mServiceConnected = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void bindService() {
		addLog("서비스와 연결 합니다.");
		mServiceConnection = new DownloadServiceConnection();
		mServiceConnection.setOnConnectionListener(this);
		// Bound through the application context, so the binding is tied to the application rather
		// than to this activity; onDestroy releases it.
		getApplicationContext().bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public boolean isServiceBindded() {
		return mServiceConnected;
	}

	/**
	 * Passes 0 as the layout resource because getView inflates storage_list_item itself and never
	 * uses the ArrayAdapter default view.
	 */
	public class StorageAdapter extends ArrayAdapter<StorageItem> {

		public StorageAdapter(Context context) {
			super(context, 0);
		}

		public View getView(int position, View preView, ViewGroup parent) {
			final StorageItem item = getItem(position);
			ViewListHolder vh = null;
			// A recycled row already carries its holder in the tag, so inflation and findViewById
			// run only for new rows.
			if (preView == null) {
				vh = new ViewListHolder();
				preView = LayoutInflater.from(getContext()).inflate(R.layout.storage_list_item, null);
				vh.file_name = preView.findViewById(R.id.file_name);
				vh.state = preView.findViewById(R.id.file_state);
				vh.deleteBtn = preView.findViewById(R.id.btnDelete);
				preView.setTag(vh);
			} else {
				vh = (ViewListHolder) preView.getTag();
			}
			// Listeners are set again on every bind because a recycled row would otherwise act on
			// the item it showed before.
			vh.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						deleteItemFile(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			vh.file_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the path from the save path and the file name, the same way
					// deleteItemFile does.
					String uri = getDownloadPath() + item.fileName;
					playFile(uri);
				}
			});
			// Any exception while filling the texts is swallowed, leaving the row with whatever
			// text it had before.
			try {
				vh.file_name.setText(item.fileName);
				StringBuilder sb = new StringBuilder();
				sb.append("다운로드일시:");
				sb.append(item.datetime);
				sb.append(" 용량:");
				sb.append(CommonUtils.size(item.filesize));
				vh.state.setText(sb.toString());
			} catch (Exception e) {
			}
			return preView;
		}

		private class ViewListHolder {
			TextView file_name;
			TextView state;
			Button deleteBtn;
			Button playBtn;
		}
	}

	private void playFile(String filePath) {
		String extension = FilenameUtils.getExtension(filePath);
		extension = extension.toLowerCase();

		if ( extension.equals("avi") || extension.equals("mp4") || extension.equals("m4v")
				|| extension.equals("mkv") || extension.equals("mpeg") || extension.equals("wmv") || extension.equals("mpg")
				|| extension.equals("ps") || extension.equals("mts") || extension.equals("m2ts") || extension.equals("tod")
				|| extension.equals("asf") || extension.equals("ts") || extension.equals("tp") || extension.equals("k3g")
				|| extension.equals("vob") || extension.equals("3gp") || extension.equals("k3g") || extension.equals("lmp4")
				|| extension.equals("skm") || extension.equals("rm") || extension.equals("flv") || extension.equals("mka")
				|| extension.equals("mov") || extension.equals("ogv") || extension.equals("webm"))
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
			i.setDataAndType(Uri.parse(filePath), "video/*");
			startActivity(i);
		} else
		{
			Log.d(TAG, "##################./////"+Environment.getExternalStorageDirectory());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Uri uri;

			File target = new File(filePath);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(getApplicationContext(),
						getApplicationContext().getApplicationContext().getPackageName() + ".provider", target);
			} else {
				uri = Uri.fromFile(target);
			}

			String fileExt = FilenameUtils.getExtension(filePath);
			fileExt = fileExt.toLowerCase();
			if (fileExt.equalsIgnoreCase("mp3")) {
				intent.setDataAndType(uri, "audio/*");
			} else if (fileExt.equalsIgnoreCase("mp4")) {
				intent.setDataAndType(uri, "vidio/*");
			} else if (fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("gif") ||
					fileExt.equalsIgnoreCase("png") || fileExt.equalsIgnoreCase("bmp")) {
				intent.setDataAndType(uri, "image/*");
			} else if (fileExt.equalsIgnoreCase("txt")) {
				intent.setDataAndType(uri, "text/*");
			} else if (fileExt.equalsIgnoreCase("doc") || fileExt.equalsIgnoreCase("docx")) {
				intent.setDataAndType(uri, "application/msword");
			} else if (fileExt.equalsIgnoreCase("xls") || fileExt.equalsIgnoreCase("xlsx")) {
				intent.setDataAndType(uri, "application/vnd.ms-excel");
			} else if (fileExt.equalsIgnoreCase("ppt") || fileExt.equalsIgnoreCase("pptx")) {
				intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
			} else if (fileExt.equalsIgnoreCase("pdf")) {
				intent.setDataAndType(uri, "application/pdf");
			} else if (fileExt.equalsIgnoreCase("hwp")) {
				intent.setDataAndType(uri, "application/haansofthwp");
			} else if (fileExt.equalsIgnoreCase("zip") || fileExt.equalsIgnoreCase("alz") || fileExt.equalsIgnoreCase("rar") ||
					fileExt.equalsIgnoreCase("egg") || fileExt.equalsIgnoreCase("7z") || fileExt.equalsIgnoreCase("jar")) {
				intent.setDataAndType(uri, "application/zip");
			} else {
				intent.setDataAndType(uri, "application/*");
			}

			PackageManager packageManager = getPackageManager();
			// An empty list means no installed activity matches the URI and type; the launch is
			// then skipped, so nothing opens and no message is shown.
			List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
			// Only launch when some activity can handle the file
			if (resolvedActivityList.size() != 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// The flags let the receiving app open the content URI, which it otherwise
					// couldn't read.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}

				startActivity(intent);
			}
		}
	}

	/**
	 * Asks for confirmation first; setCancelable(false) means the dialog closes only by Yes or No.
	 * Yes deletes the file and rescans on success or on an exception, while a false from delete
	 * leaves the list unchanged.
	 */
	private void deleteItemFile(StorageItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("파일을 정말로 삭제 하겠습니까?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							String uri = getDownloadPath() + item.fileName;
							File targetFile = new File(uri);
							if (targetFile.delete()) {
								new StorageCheckTask().execute();
							}
						} catch (Exception e) {
							new StorageCheckTask().execute();
						}

						dialog.dismiss();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.setTitle("파일삭제");
		alert.setIcon(R.drawable.icon_32);
		alert.show();
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each call stores the new dialog in mDialog, so hideLoading dismisses only the most recent
	 * one.
	 */
	public void showLoading() {
		mDialog = MyProgressDialog.show(this, "", "Loading", true, true, null);
	}

	public void hideLoading(){
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
