/*
 * Discovers UPnP media servers and renderers through a bound Cling service, publishes this phone's
 * own server built from MediaStore videos, browses the chosen server and sends a picked video to
 * the chosen renderer. onCreate starts the thumbnail task and binds the service;
 * onServiceConnected registers the local server, then a worker thread fills its content tree and
 * browses the root into mContentList, reporting through mHandler. A tapped video is broadcast by
 * StartContentPlayer, and the receiver registered in onResume hands it to controlInitData, which
 * builds the DMCControl kept in FCApplication. Device lists are static and selections live in
 * FCApplication, so both outlast the activity.
 */
package kr.co.torvotro.webhard.dlna.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import kr.co.torvotro.webhard.dlna.dmc.DMCControl;
import kr.co.torvotro.webhard.dlna.dmc.GenerateXml;
import kr.co.torvotro.webhard.dlna.dms.ContentBrowseActionCallback;
import kr.co.torvotro.webhard.dlna.dms.ContentNode;
import kr.co.torvotro.webhard.dlna.dms.ContentTree;
import kr.co.torvotro.webhard.dlna.dms.MediaServer;
import kr.co.torvotro.webhard.dlna.utill.ContentItem;
import kr.co.torvotro.webhard.dlna.utill.DeviceItem;
import kr.co.torvotro.webhard.dlna.utill.FileUtil;
import kr.co.torvotro.webhard.dlna.utill.FixedAndroidHandler;
import kr.co.torvotro.webhard.dlna.utill.ImageUtil;
import kr.co.torvotro.webhard.dlna.utill.Utils;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.CommonUtils;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.view.HomeScreenControlWidget;
import kr.co.torvotro.webhard.misc.DMediaScanner;
import kr.co.torvotro.webhard.misc.WordBreakTransformationMethod;
import kr.co.torvotro.webhard.misc.subtitle.CrSubtitleConvert;

import org.apache.commons.io.FilenameUtils;
import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Protocol;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.VideoItem;
import org.seamless.util.MimeType;
import org.seamless.util.logging.LoggingUtil;

import tv.torvotro.webhard.filecitystreaming5.R;

/**
 * The nested adapters wrap the live lists instead of copies: ContentAdapter shows mContentList,
 * which the browse callback fills, and DevAdapter shows mDmrList, which the registry listener
 * fills, so a notifyDataSetChanged after a change is all a refresh needs.
 */
public class DlnaActvity extends Activity {


    /**
     * Logger
     */
    private static final String TAG = "DlnaActvity";

    /**
     * Dlna device list
     */
    private static ArrayList<DeviceItem> mDevList = new ArrayList<DeviceItem>();

    /**
     * Dmr device list
     */
    private static ArrayList<DeviceItem> mDmrList = new ArrayList<DeviceItem>();

    /**
     * upnpService
     */
    private AndroidUpnpService upnpService;

    /**
     * Created once per activity on the first service connection; its address starts every resource
     * and album-art URL that prepareMediaServer writes.
     */
    private MediaServer mediaServer;

    /**
     * Common listner
     */
    private DeviceListRegistryListener deviceListRegistryListener;

    /**
     * Renderer list view
     */
    private ListView mDmrListView;

    /**
     * Built anew each time the renderer dialog opens; the registry listener refreshes it only
     * while mDmrListDlg is non-null, that is, while that dialog is up.
     */
    private DevAdapter mDmrDevAdapter;
    /**
     * Current content list
     */
    private ArrayList<ContentItem> mContentList = new ArrayList<ContentItem>();

    /**
     * Browse depth counter
     */
    private Integer mCounter = 0;
    /**
     * Snapshots of mContentList keyed by browse depth: each successful browse stores a copy under
     * mCounter - 1, and initData empties the map before the root browse.
     */
    private Map<Integer, ArrayList<ContentItem>> mSaveDirectoryMap;

    /**
     * Set once an added server's label equals mMyDmsServerName; while it is true, later servers no
     * longer replace FCApplication.deviceItem, and deviceRemoved clears it when that server
     * leaves.
     */
    private boolean mIsCheckedMyDmsServer = false;
    private boolean mIsCheckedMyDmr = false;

    private String mMyDmsServerName = null;

    /**
     * Message codes that handleMessage treats as a failed and a successful browse.
     */
    public static final int CONTENT_GET_FAIL = 0;
    public static final int CONTENT_GET_SUC = 1;

    private boolean serverPrepared = false;
    private FCApplication mBaseApplication;

    private ContentAdapter mContentAdapter;
    private ListView mContentLv;

    private String mLastDevice;

    /**
     * Static, so shared by every instance; playPauseToggle reads it to choose between pause and
     * play, and only playPause writes it.
     */
    public static boolean isplay = false;

    /**
     * Content getting progress bar
     */
    private ProgressBar mProgressBarPreparing;

    /**
     * Set from the tapped item's first resource before StartContentPlayer runs; controlInitData
     * requires it non-null and passes it to getProtocolInfos. It starts as an empty string, so
     * that check passes even before any tap.
     */
    private String currentContentFormatMimeType = "";
    private TextView mDmrSelectItemTextView;

    private String path;
    private String metaData;
    public String name;
    private ImageButton mPlayBtn;
    private ImageButton mFastForwardBtn;
    private ImageButton mRewindBtn;
    private ImageButton mPauseBtn;
    private TextView mCurrentTime;

    private TextView mTotalTime;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Runs on the main thread each time the bind completes. It publishes the local server only
        // if this activity has none yet, lists servers already in the registry, starts listening
        // and searching, and finally picks a default server and renderer from whatever the lists
        // hold at that moment.
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            upnpService = (AndroidUpnpService) service;
            // Stored in FCApplication as well, so code going through FCApplication reaches the
            // same binder.
            FCApplication.upnpService = upnpService;
            Log.d(TAG, "Connected to UPnP Service");
            if (mediaServer == null) {
                try {
                    mediaServer = new MediaServer(DlnaActvity.this);
                    // The registry listener is only added further down, so the server's device is
                    // also handed to deviceAdded directly here to get it into mDevList.
                    upnpService.getRegistry().addDevice(mediaServer.getDevice());

                    DeviceItem devItem = new DeviceItem(mediaServer.getDevice());
                    deviceListRegistryListener.deviceAdded(devItem);

                    // The MediaStore query and the browse request run off the main thread;
                    // prepareMediaServer comes first so the local tree is filled before initData
                    // browses, in case the selected server is this phone's own. initData reads
                    // FCApplication.deviceItem, so a server must already be selected by then.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            prepareMediaServer();
                            initData();
                            Log.d(TAG, "prepareMediaServer()");
                        }
                    }).start();

                } catch (Exception ex) {
                    // If creating or registering the server throws, the method ends here, so for
                    // this connection the listener is not added and no search is started.
                    Log.w(TAG, "Creating demo device failed", ex);
                    return;
                }
            }


            // The service can outlive this screen, so the registry may already hold servers found
            // earlier; they are listed here because the listener only hears arrivals after it is
            // added.
            for (Device device : upnpService.getRegistry().getDevices()) {

                if (device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaServer")) {
                    DeviceItem devItem = new DeviceItem(device, device.getDetails().getFriendlyName(), device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString());
                    deviceListRegistryListener.deviceAdded(devItem);
                }
            }

            // Added only after the loop above, which covers the devices known before this point.
            upnpService.getRegistry().addListener(deviceListRegistryListener);
            // Search asynchronously for all devices
            upnpService.getControlPoint().search();

            // Default server: the first entry, replaced by the one whose label equals
            // mMyDmsServerName when present. Done only while no server is selected at all.
            if (mDevList != null && mDevList.size() > 0 && FCApplication.deviceItem == null) {
                FCApplication.deviceItem = mDevList.get(0);
                if (!mIsCheckedMyDmsServer) {
                    for (DeviceItem item : mDevList) {
                        if (mMyDmsServerName.equals(item.toString())) {
                            FCApplication.deviceItem = item;
                            mIsCheckedMyDmsServer = true;
                            break;
                        }
                    }
                }
            }

            // Default renderer: the first of mDmrList when none is chosen; unlike dmrAdded this
            // leaves isLocalDmr as it was.
            if (mDmrList != null && mDmrList.size() > 0 && FCApplication.dmrDeviceItem == null) {
                FCApplication.dmrDeviceItem = mDmrList.get(0);
                mDmrSelectItemTextView.setText(FCApplication.dmrDeviceItem.toString());
            }

        }

        public void onServiceDisconnected(ComponentName className) {
            // Only this field is cleared; FCApplication.upnpService keeps its reference.
            upnpService = null;
        }
    };

    /**
     * Handler for browse and playback messages
     */
    private Handler mHandler = new WeakHandler(this);

    /**
     * Static and holding the activity only weakly, so queued browse messages do not keep a
     * finished activity alive; a message arriving after it is collected is dropped.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<DlnaActvity> mWeakDlnaActvity;

        private WeakHandler(DlnaActvity dlnaActivity) {
            mWeakDlnaActvity = new WeakReference<DlnaActvity>(dlnaActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DlnaActvity dlnaActivity = mWeakDlnaActvity.get();
            if (dlnaActivity != null) {
                dlnaActivity.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the main looper, because the handler is created with the activity on the main
     * thread.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case CONTENT_GET_FAIL:
                // A failed browse pauses the renderer through playPause(false), which does nothing
                // when no controller exists.
                playPause(false);
                Log.d(TAG, "Handler CONTENT_GET_FAIL");
                break;
            // On success it calls playPause(true) when a controller exists, refreshes the list,
            // hides the spinner and saves a copy of mContentList under the depth before the
            // increment; e.g. the first browse after initData stores under 0 and leaves mCounter
            // at 1.
            case CONTENT_GET_SUC:
                playPause(true);
                Log.d(TAG, "Handler CONTENT_GET_SUC");
                mContentAdapter.notifyDataSetChanged();
                mProgressBarPreparing.setVisibility(View.GONE);
                mCounter++;
                // A copy is needed because mContentList itself is refilled by the next browse.
                ArrayList<ContentItem> copyData = new ArrayList<>();
                copyData.addAll(mContentList);
                mSaveDirectoryMap.put(mCounter - 1, copyData);
                break;
            // Other status messages only hide the progress bar
            case 12:
            case 17:
                mProgressBarPreparing.setVisibility(View.GONE);
                break;
        }
    }

    public View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The intent that started this activity is handed back unchanged as the result of the
            // back button.
            Intent playintent = getIntent();
            switch (v.getId()) {
                case R.id.btn_back:
                    setResult(RESULT_OK, playintent);
                    finish();
                    break;
                case R.id.dlna_pick_widget:
                    HomeScreenControlWidget.requestAddAppWidget(getApplicationContext());
                    break;
                case R.id.search_tv:
                    // Each tap inflates a new dialog layout and adapter over the shared mDmrList,
                    // so the dialog shows renderers found so far and, through dmrAdded, those
                    // found while it is open.
                    LayoutInflater inflater = getLayoutInflater();
					 View dmpListLayout = inflater.inflate(R.layout.dmp_list_dlg, null);
			         mDmrListView = dmpListLayout.findViewById(R.id.dmr_list_view);

                    TextView selectedTextViedw = dmpListLayout.findViewById(R.id.dmp_lst_dlg_current_device_name);
                    selectedTextViedw.setTransformationMethod(WordBreakTransformationMethod.getInstance());
                    if ( FCApplication.dmrDeviceItem == null )
                        selectedTextViedw.setText("");
                    else
                        selectedTextViedw.setText(FCApplication.dmrDeviceItem.toString());

                    mDmrDevAdapter = new DevAdapter(DlnaActvity.this, 0, mDmrList);
                    mDmrListView.setAdapter(mDmrDevAdapter);

                    mDmrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (mDmrList != null && mDmrList.size() > 0) {

                                // isLocalDmr becomes true only when the picked renderer reports
                                // the fixed model name and its friendly name and the selected
                                // server's reduce through Utils.getDevName to the same string; any
                                // other pick makes it false.
                                if (mDmrList.get(position).getDevice() != null && FCApplication.deviceItem != null
                                        && mDmrList.get(position).getDevice().getDetails().getModelDetails() != null
                                        && "MSI MediaRenderer".equals(mDmrList.get(position).getDevice().getDetails().getModelDetails().getModelName())
                                        && (Utils.getDevName(mDmrList.get(position).getDevice().getDetails().getFriendlyName())).equals(Utils.getDevName(FCApplication.deviceItem.getDevice().getDetails().getFriendlyName()))) {
                                    FCApplication.isLocalDmr = true;
                                } else {
                                    FCApplication.isLocalDmr = false;
                                }



                                // stop is called on the current controller before the selection
                                // changes; the controller itself is replaced only when the next
                                // item is played.
                                if (FCApplication.getDmcControl() != null) {
                                    FCApplication.getDmcControl().stop();
                                }

                                FCApplication.dmrDeviceItem = mDmrList.get(position);
                                mDmrSelectItemTextView.setText(FCApplication.dmrDeviceItem.toString());

                                // Nulling the field stops dmrAdded and dmrRemoved from refreshing
                                // the adapter; the dismiss listener does the same for a dialog
                                // closed any other way.
                                mDmrListDlg.dismiss();
                                mDmrListDlg = null;
                            }
                        }

                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(DlnaActvity.this);
                    builder.setView(dmpListLayout);

                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mDmrListDlg != null) {
                                mDmrListDlg = null;
                            }
                        }
                    });

                    mDmrListDlg = builder.show();
                    // A transparent window background leaves only the inflated layout's own
                    // drawing visible.
                    mDmrListDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    break;
            }
        }

    };
    private AlertDialog mDmrListDlg;
    private ProgressDialog progDialog = null;

    /**
     * Connect mediaServer start
     */
    protected void onCreate(Bundle savedInstanceState) {
        // The thumbnail task is started first, so its onPreExecute, with the folder creation and
        // MediaStore query, runs on the main thread during onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlna_actvity);

        AsyncCreateThumnail thumnailThread = new AsyncCreateThumnail();
        thumnailThread.execute();

        mDmrSelectItemTextView = findViewById(R.id.dmr_serlect_item);

        if (FCApplication.dmrDeviceItem != null) {
            mDmrSelectItemTextView.setText(FCApplication.dmrDeviceItem.toString());
        }

		// This phone's server is recognised by comparing DeviceItem.toString() with this name,
		// e.g. "TorvoTro (Pixel 7)" for Build.MODEL "Pixel 7".
		mMyDmsServerName =  "TorvoTro (" + Build.MODEL + ")";
        // Reset per instance while mDevList is static; deviceAdded tests the name only for entries
        // not already listed, so a server kept from an earlier instance can only be matched by the
        // check in onServiceConnected.
        mIsCheckedMyDmsServer = false;
        mIsCheckedMyDmr = false;

        //Fix the logging integration between java.util.logging and Android internal logging
        LoggingUtil.resetRootHandler(new FixedAndroidHandler());
        Logger.getLogger("org.teleal.cling").setLevel(Level.INFO);

        // Created before binding because onServiceConnected hands devices to it straight away.
        deviceListRegistryListener = new DeviceListRegistryListener();

        // This will start the UPnP service if it wasn't already started
        getApplicationContext().bindService(
                new Intent(this, AndroidUpnpServiceImpl.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE
        );

        findViewById(R.id.search_tv).setOnClickListener(mClickListener);
        findViewById(R.id.dlna_pick_widget).setOnClickListener(mClickListener);
        findViewById(R.id.btn_back).setOnClickListener(mClickListener);

        // Every failure mode shows the same placeholder; ContentAdapter passes a null URI for rows
        // without album art, which ends on the empty-URI image.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.make_wait_image)
                .showImageForEmptyUri(R.drawable.make_wait_image)
                .showImageOnFail(R.drawable.make_wait_image)
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new SimpleBitmapDisplayer())
                .build();

        mProgressBarPreparing = findViewById(R.id.player_prepairing);

        mContentLv = findViewById(R.id.content_list);
        mContentAdapter = new ContentAdapter(this, mContentList);
        mContentLv.setAdapter(mContentAdapter);
        mContentLv.setOnItemClickListener(contentItemClickListener);

        // Wires the transport buttons and seek bar; the pause button is the one shown first.
        ControlViewCreate();
    }

    /**
     * Serves MediaStore videos whose path contains "TorvoTro" through the local server. It runs
     * only once per activity; later calls, such as the one after a delete, return at once.
     */
    private void prepareMediaServer() {
        if (serverPrepared == true)
            return;

        ContentNode rootNode = ContentTree.getNewRootNode();

        String[] projection = {
                MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DESCRIPTION
        };

        ContentResolver contentResolver = getContentResolver();

        // Only videos whose path contains the fixed marker, newest modification first; the
        // selection argument is a SQL LIKE pattern with % on both sides.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data like ? ", new String[] {"%TorvoTro%"}, MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Ids look like "video-item-42" for MediaStore row 42; AsyncCreateThumnail builds
                // the same form, so thumbnail file and album-art URL agree, and
                // ContentTree.getNode finds the node later by this id.
                String id = "video-item-" + cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                String description = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION));
                // The MIME type is split at its first slash, so "video/mp4" gives type "video" and
                // subtype "mp4"; the resource URL is the server address, a slash and the id.
                Res imageRes = new Res(new MimeType(mimeType.substring(0, mimeType.indexOf('/')), mimeType.substring(mimeType.indexOf('/') + 1)),
                        Long.valueOf(size),
                        "http://" + mediaServer.getAddress() + "/" + id);
                // Milliseconds become hours:minutes:seconds without zero padding; e.g. 3725000
                // gives 3725000/3600000 = 1, 125000/60000 = 2 and 5000/1000 = 5, so "1:2:5".
                imageRes.setDuration(duration/3600000 + ":" + duration%3600000/60000 + ":" + duration%60000/1000);
                imageRes.setResolution(resolution);

                VideoItem image = new VideoItem(id, "1", title, artist, imageRes);

                String subId = ImageUtil.getSaveVideoFilePath(filePath, id);

                // The album-art path is the one ImageUtil.getSaveVideoFilePath also gives
                // AsyncCreateThumnail for saving the thumbnail.
                DIDLObject.Property.UPNP.ALBUM_ART_URI albumart = new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create("http://" + mediaServer.getAddress() + subId));
                image.addProperties(new DIDLObject.Property[]{albumart});
                image.setDescription(description);
                rootNode.getContainer().addItem(image);
                // The child count is kept by hand, raised by one for each item added.
                rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
                // The node keeps the file path, which StartContentPlayer, CheckGenerateSubtitle
                // and the delete button read back by id.
                ContentTree.addNode(id, new ContentNode(id, image, filePath));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        // Set even when the query found nothing, so an empty tree is not built again by later
        // calls.
        serverPrepared = true;
    }

    /**
     * Runs on the worker thread from onServiceConnected. It resets depth tracking, then asks the
     * selected server's ContentDirectory to browse the root; results go into mContentList and the
     * outcome comes back as a message on mHandler.
     */
    private void initData() {

        mBaseApplication = (FCApplication) getApplication();
        mCounter = 0;
        if (mSaveDirectoryMap == null) {
            mSaveDirectoryMap = new HashMap<>();
        } else {
            mSaveDirectoryMap.clear();
        }

        upnpService = mBaseApplication.upnpService;

        Service contentDirectory = mBaseApplication.deviceItem.getDevice().findService(new UDAServiceType("ContentDirectory"));

        upnpService.getControlPoint().execute(
                new ContentBrowseActionCallback(DlnaActvity.this, contentDirectory, createRootContainer(contentDirectory), mContentList, mHandler)
        );

        mLastDevice = mBaseApplication.deviceItem.toString();
    }

    /**
     * Container id "0" is the ContentDirectory root id; the title is display text built from the
     * device.
     */
    protected Container createRootContainer(Service contentDirectory) {
        Container root = new Container();
        root.setId("0");
        root.setTitle("Content Directory on " + contentDirectory.getDevice().getDisplayString());

        return root;
    }

    /**
     * State of mute
     */
    private boolean isToMute = true;

    /**
     * Sets the mute state
     *
     * @param mute : Mute state
     */
    public void setVideoRemoteMuteState(boolean mute) {
        Log.i("mute state", Boolean.toString(mute));
        isToMute = mute;
    }


    /**
     * Start mediaServer's Video
     *
     * @param intent
     */
    private void controlInitData(Intent intent) {
        // Reached from the receiver with the intent StartContentPlayer broadcast; path, name and
        // metadata come from its extras.
        if (intent == null) {
            Toast.makeText(this, "디바이스를 선택 해주세요", Toast.LENGTH_SHORT).show();
            return;

        }

        path = intent.getStringExtra("playURI");
        name = intent.getStringExtra("name");
        metaData = intent.getStringExtra("metaData");

        // All three must be present; metaData is missing when StartContentPlayer threw before
        // setting it, and that case ends in the toast below.
        if (path != null && currentContentFormatMimeType != null && metaData != null) {
            startProgressDialog();

            // A new controller is built for each played item, bound to the renderer selected at
            // that moment.
            dmrDeviceItem = FCApplication.dmrDeviceItem;
            FCApplication.setDmcControl(new DMCControl(this, 3, dmrDeviceItem, upnpService, path, metaData, mHandler));
            // The only call made on the new controller here is getProtocolInfos with the tapped
            // item's MIME type.
            FCApplication.getDmcControl().getProtocolInfos(currentContentFormatMimeType);
        } else {
            Toast.makeText(this, "데이터 획득에 실패 하였습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
        }

    }

    private void ControlViewCreate() {
        this.mPlayBtn = findViewById(R.id.media_iv_play);
        this.mPauseBtn = findViewById(R.id.media_iv_pause);
        this.mFastForwardBtn = findViewById(R.id.media_iv_ffwd);
        this.mRewindBtn = findViewById(R.id.media_iv_rewind);
        this.mPlayBtn.setOnClickListener(mControlViewClickListener);
        this.mPauseBtn.setOnClickListener(mControlViewClickListener);
        this.mFastForwardBtn.setOnClickListener(mControlViewClickListener);
        this.mRewindBtn.setOnClickListener(mControlViewClickListener);
        mPlayBtn.setVisibility(View.GONE);
        mPauseBtn.setVisibility(View.VISIBLE);

        this.mCurrentTime = findViewById(R.id.media_tv_time);
        this.mTotalTime = findViewById(R.id.media_tv_total_time);
        mSeekBar = findViewById(R.id.media_seekBar);
        mSeekBar.setOnSeekBarChangeListener(new PlaySeekBarListener());
    }

    /**
     * Stores the dialog so stopProgressDialog can dismiss it on the first play update.
     */
    private void startProgressDialog() {
        progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("Loading&#8230;");
    }

    /**
     * Can be called repeatedly: after one dismissal the field is null and later calls do nothing.
     */
    private void stopProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
            progDialog = null;
        }
    }

    /**
     * Flips on isplay, so it follows the last state this screen set rather than the renderer's own
     * state.
     */
    private void playPauseToggle() {
        if (FCApplication.getDmcControl() != null) {
            if (isplay) {
                playPause(false);
            } else {
                playPause(true);
            }
        }
    }

    /**
     * The visible button is always the opposite action: while playing only pause shows, while
     * paused only play. Without a controller nothing changes, buttons included.
     */
    private void playPause(boolean isPlaying) {
        if (FCApplication.getDmcControl() != null) {
            if (!isPlaying) {
                isplay = false;
                FCApplication.getDmcControl().pause();
                mPlayBtn.setVisibility(View.VISIBLE);
                mPauseBtn.setVisibility(View.GONE);
            } else {
                isplay = true;
                mPlayBtn.setVisibility(View.GONE);
                mPauseBtn.setVisibility(View.VISIBLE);
                FCApplication.getDmcControl().play();
            }
        }
    }

    /**
     * Seeks 10 seek-bar units ahead, clamped at the end: progress 30 of 100 goes to 40, 95 of 100
     * goes to 100. Returns while max is 0 or less, as no track length is known yet; the range
     * comes from the play update broadcast.
     */
    private void PlayFastforward() {
        if (FCApplication.getDmcControl() != null) {
            int current = mSeekBar.getProgress();
            int duration = mSeekBar.getMax();

            if (duration <= 0)
                return;

            if (duration - current >= 10) {
                current += 10;
            } else {
                current = duration;
            }
            String postion = Utils.secToTime(current);
            Log.i("DMC", "SeekBar time:" + postion);
            FCApplication.getDmcControl().seekBarPosition(postion);
        }
    }

    /**
     * Ten units back, floored at 0: 30 goes to 20 and 7 goes to 0; going back needs no check of
     * the maximum.
     */
    private void playRewind() {
        if (FCApplication.getDmcControl() != null) {
            int current = mSeekBar.getProgress();
            if (current <= 10) {
                current = 0;
            } else {
                current -= 10;
            }
            String postion = Utils.secToTime(current);
            Log.i("DMC", "SeekBar time:" + postion);
            FCApplication.getDmcControl().seekBarPosition(postion);
        }
    }

    private void soundUp() {
        if (FCApplication.getDmcControl() != null) {
            FCApplication.getDmcControl().getVolume(1);
        }
    }

    private void soundDown() {
        if (FCApplication.getDmcControl() != null) {
            FCApplication.getDmcControl().getVolume(0);
        }
    }

    private void soundMute() {
        if (FCApplication.getDmcControl() != null) {
            FCApplication.getDmcControl().getMute();
        }
    }

    /**
     * Play and pause share one path, since only one of them is visible at a time and
     * playPauseToggle decides from isplay.
     */
    public View.OnClickListener mControlViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.media_iv_play:
                case R.id.media_iv_pause:
                    playPauseToggle();
                    break;
                case R.id.media_iv_ffwd:
                    PlayFastforward();
                    break;
                case R.id.media_iv_rewind:
                    playRewind();
                    break;

            }

        }
    };

    /**
     * Only releasing a drag seeks, so the renderer gets one request per drag instead of one per
     * progress change.
     */
    private class PlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (FCApplication.getDmcControl() != null) {
                String postion = Utils.secToTime(seekBar.getProgress());
                Log.i("DMC", "SeekBar time:" + postion);
                FCApplication.getDmcControl().seekBarPosition(postion);
            }
        }
    }

    /**
     * The volume keys are always consumed, even without a controller, so they never change the
     * phone's own volume while this screen has focus. Only the key down steps the renderer's
     * volume, so one press is one step.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) soundUp();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) soundDown();
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    private SeekBar mSeekBar = null;
    private DeviceItem dmrDeviceItem = null;

    /**
     * Prepares a video for the selected renderer and broadcasts it as "com.transport.info", which
     * the receiver turns into a DMCControl. It may rewrite the first resource's protocol info for
     * two renderer groups, then builds DIDL metadata with GenerateXml, adding the converted
     * subtitle name when one exists. The broadcast goes out even when this building throws, and
     * then carries no metaData extra.
     */
    private void StartContentPlayer(ContentItem mediaDeviceItem) {
        Intent intent = new Intent("com.transport.info");
        intent.putExtra("name", mediaDeviceItem.toString());
        intent.putExtra("playURI", mediaDeviceItem.getItem().getFirstResource().getValue());
        intent.putExtra("currentContentFormatMimeType", currentContentFormatMimeType);
        try {
            DIDLContent didl = new DIDLContent();
            didl.addItem(mediaDeviceItem.getItem());
            DIDLParser parser = new DIDLParser();

            // Upper-cased so the marker checks below ignore case; with no renderer selected this
            // throws into the catch.
            String dlna_friendlyName = FCApplication.dmrDeviceItem.toString().toUpperCase();

            String metadata = "";

            // Returns the generated .srt file name or null; only a non-null name is set on the
            // generator.
            String check_file = CheckGenerateSubtitle(mediaDeviceItem);
            Log.d(TAG, "subtitle caption : check_file");
            GenerateXml gXml = new GenerateXml();

            if (check_file != null) {
                gXml.setSubtitle(check_file);
            }

            // MP4 stays the default when no ContentTree node exists for the id, such as any id
            // prepareMediaServer did not add.
            VideoFileType fileType = VideoFileType.MP4;

            ContentNode rootNode = ContentTree.getNode(mediaDeviceItem.getId());
            if (rootNode != null) {
                String full_filePath = rootNode.getFullPath();
                String extension = FilenameUtils.getExtension(full_filePath).toLowerCase();

                // Order matters: an "mp4" extension wins, then FileUtil.checkFileEncodingMP4 can
                // mark any other file as MP4 before the mkv and avi checks; e.g. a ".mkv" file
                // that check accepts is sent as MP4.
                if (extension.contains("mp4")) {
                    fileType = VideoFileType.MP4;
                } else if (FileUtil.checkFileEncodingMP4(full_filePath)) {
                    fileType = VideoFileType.MP4;
                } else if (extension.contains("mkv")) {
                    fileType = VideoFileType.MKV;
                } else if (extension.contains("avi")) {
                    fileType = VideoFileType.AVI;
                } else {
                    fileType = VideoFileType.UNKOWN;
                }
            }

            // First renderer group, matched by any of three fixed markers in the friendly name;
            // MKV gets a matroska protocol info and every other type, AVI and unknown included, an
            // MP4 one.
            if (dlna_friendlyName.contains("LG") || dlna_friendlyName.contains("WEBOS") || dlna_friendlyName.contains("WEB OS")) {

                if (fileType == VideoFileType.MKV) {
                    ProtocolInfo protoInfo = new ProtocolInfo(Protocol.HTTP_GET, "*", "video/x-matroska", "DLNA.ORG_PN=MATROSKA;DLNA.ORG_OP=11;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                    mediaDeviceItem.getItem().getResources().get(0).setProtocolInfo(protoInfo);
                } else {
                    ProtocolInfo protoInfo = new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mp4", "DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01500000000000000000000000000000");
                    mediaDeviceItem.getItem().getResources().get(0).setProtocolInfo(protoInfo);
                }

                metadata = gXml.generate(mediaDeviceItem);
            } else if (dlna_friendlyName.contains("SAMSUNG")) {

                // Second group: the same split between matroska and MP4, with different DLNA
                // parameters.
                if (fileType == VideoFileType.MKV) {
                    ProtocolInfo protoInfo = new ProtocolInfo(Protocol.HTTP_GET, "*", "video/x-matroska", "DLNA.ORG_PN=MKV;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000");
                    mediaDeviceItem.getItem().getResources().get(0).setProtocolInfo(protoInfo);
                } else {
                    ProtocolInfo protoInfo = new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mp4", "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                    mediaDeviceItem.getItem().getResources().get(0).setProtocolInfo(protoInfo);
                }

                metadata = gXml.generate(mediaDeviceItem);
            } else {
                // Any other renderer keeps the protocol info the item already had.
                metadata = gXml.generate(mediaDeviceItem);
            }

            intent.putExtra("metaData", metadata);

            // Resource 0 is the one overwritten above.
            Log.d(TAG, "ProtocolInfo :" + mediaDeviceItem.getItem().getResources().get(0).getProtocolInfo().toString());
            Log.d(TAG, "metaData :" + metadata);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent outside the try, so a failure above still reaches controlInitData, which then shows
        // its toast because metaData is missing.
        sendBroadcast(intent);
    }

    /**
     * Looks for an .smi file beside the video with the same base name, e.g. "/v/Movie.mp4" leads
     * to "/v/Movie.smi". When found it is converted to "<checksum>.srt" in the subtitle folder and
     * that bare name, not a path, is returned; null when there is no node, no .smi file, no
     * checksum or the conversion fails.
     */
    private String CheckGenerateSubtitle(ContentItem mediaDeviceItem) {
        String full_path = "";
        String result_path = "";
        ContentNode rootNode = ContentTree.getNode(mediaDeviceItem.getId());

        if (rootNode == null)
            return null;

        full_path = rootNode.getFullPath();

        String fileNameWithoutExt = FilenameUtils.getBaseName(full_path);
        String extension = FilenameUtils.getExtension(full_path);
        String parentpath = FilenameUtils.getFullPath(full_path);
        String findpath = String.format(Locale.KOREA, "%s%s.smi", parentpath, fileNameWithoutExt);

        String hashcode = null;

        File file = new File(findpath);

        if (file.exists()) {
            hashcode = CommonUtils.checksum(findpath);

            if (hashcode == null)
                return null;

            // Named after the checksum, so the same subtitle maps to the same name; any older file
            // with that name is deleted before converting.
            String originPath = FileUtil.getSaveSubtitleFilePath(hashcode + ".srt");

            file = new File(originPath);
            if (file.exists()) {
                file.delete();
            }

            boolean isGenerate = CrSubtitleConvert.SmiToSrt(findpath, originPath);

            if (isGenerate) {
                result_path = hashcode + ".srt";
            } else {
                result_path = null;
            }
        } else {
            result_path = null;
        }

        return result_path;
    }

    /**
     * 내부클래스 :컨텐트 Item Aapter
     */
    class ContentAdapter extends BaseAdapter {
        private static final String TAG = "ContentAdapter";
        public int dmrPosition = 0;
        private Context context;
        private LayoutInflater mInflater;

        private Bitmap folderIcon;
        private Bitmap videoIcon;
        private Bitmap imageIcon;
        private Bitmap audioIcon;

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        /**
         * The same list object as mContentList, so rows follow whatever the browse callback and
         * the delete button put there.
         */
        private ArrayList<ContentItem> mDeviceItems;
        /**
         * Starts at -1 so the first selection always counts as a change.
         */
        private int mSelectedPos = -1;

        /**
         * Constructer
         *
         * @param context
         * @param items
         */
        public ContentAdapter(Context context, ArrayList<ContentItem> items) {

            // The type icons are decoded once per adapter instead of once per row.
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            mDeviceItems = items;
            imageIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_image);
            videoIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_video);
            audioIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_audio);
            folderIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_folder);
        }

        public int getCount() {
            return mDeviceItems.size();
        }

        public Object getItem(int position) {
            return mDeviceItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;

            String thumbFile = null;

            // Holder pattern: view lookups happen only for new rows; recycled rows reuse the
            // holder stored as their tag.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.dms_list_row, null);

                final ContentHolder holder = new ContentHolder();
                holder.filename = v.findViewById(R.id.content_title_tv);
                holder.duration = v.findViewById(R.id.content_duration_tv);
                holder.folder = v.findViewById(R.id.icon_folder);
                holder.arrow = v.findViewById(R.id.icon_arrow);
                holder.delBtn = v.findViewById(R.id.btn_delete);
                v.setTag(holder);
            } else {
                v = convertView;
            }

            final ContentHolder holder = (ContentHolder) v.getTag();

			final ContentItem contentItem = mDeviceItems.get(position);

            // The item's duration string is parsed by Utils.getRealTime and formatted again by
            // secToTime.
            String duration = Utils.secToTime(Utils.getRealTime(contentItem.getDuration()));

            holder.duration.setText(duration);

            holder.filename.setTransformationMethod(WordBreakTransformationMethod.getInstance());
            holder.filename.setText(getDlnaFileNameRemoveFileSize(contentItem.toString()));

            // The row whose id equals the one stored in FCApplication by setSelectedPosition gets
            // the accent colour; all others are black.
            if (contentItem.getId().equals(FCApplication.getCurrentVidoeItemId())) {
                holder.filename.setTextColor(Color.parseColor("#4D70D4"));
            } else {
                holder.filename.setTextColor(Color.parseColor("#000000"));
            }

            // A new listener is set on every bind, capturing this row's item and position.
            holder.delBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

					Log.d(TAG,"삭제");
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DlnaActvity.this);
					builder.setMessage("파일을 정말로 삭제 하겠습니까?")
							.setCancelable(false)
							.setPositiveButton("확인",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											// On confirm the file from the item's ContentTree node
											// is deleted; only when delete succeeds is a media
											// rescan started, the row at the captured position
											// removed and the list refreshed. Items without a node
											// are left alone, and any exception is ignored before
											// the dialog closes.
											try {
												ContentNode rootNode = ContentTree
														.getNode(contentItem.getId());

												if (rootNode != null) {
													String full_filePath = rootNode.getFullPath();
													File deleteTarget = new File(full_filePath);
													if ( deleteTarget.delete() ) {
														new DMediaScanner(DlnaActvity.this).startScan(full_filePath);
														mDeviceItems.remove(position);
														prepareMediaServer();
														ContentAdapter.this.notifyDataSetChanged();
													}
												}
											} catch (Exception e) {
											}
											dialog.dismiss();
										}
									})
							.setNegativeButton("취소",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					android.app.AlertDialog alert = builder.create();
					alert.setTitle("파일삭제");
					alert.setIcon(R.drawable.icon_32);
					alert.show();

                }
            });

            // Folders show the folder icon and arrow; items show album art loaded by URI and no
            // arrow.
            if (contentItem.isContainer()) {
                holder.folder.setImageBitmap(folderIcon);
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                // The first property named "albumArtURI" supplies the thumbnail URI; with none,
                // thumbFile stays null and the loader shows the empty-URI placeholder.
                for (int i = 0,len = contentItem.getItem().getProperties().size();i<len;i++) {
                    if (contentItem.getItem() != null
                        && (contentItem.getItem().getProperties() != null)
                            && (contentItem.getItem().getProperties().get(i) != null)
                            && (contentItem.getItem().getProperties().get(i).getDescriptorName().equals("albumArtURI"))) {
                        thumbFile = contentItem.getItem().getProperties().get(i).getValue().toString();
                        break;
                    }
                }

                DlnaActvity.this.imageLoader.displayImage(thumbFile, holder.folder, DlnaActvity.this.options, animateFirstListener);

                holder.arrow.setVisibility(View.GONE);
            }
            return v;
        }

        /**
         * Cuts everything from the last "==" on, e.g. "Movie.mp4==1048576" becomes "Movie.mp4";
         * with no "==", or one only at index 0, the text is unchanged.
         */
        public String getDlnaFileNameRemoveFileSize(String _fileName) {
            try {
                if(_fileName.lastIndexOf("==") > 0)
                {
                    _fileName = _fileName.substring(0,_fileName.lastIndexOf("=="));
                }
            } catch (Exception e) {}
            return _fileName;
        }

        /**
         * A repeat tap on the same row does nothing; a new position stores that item's id in
         * FCApplication, which getView compares to colour the row.
         */
        public void setSelectedPosition(int pos) {
            if (mSelectedPos != pos) {
                mSelectedPos = pos;
                FCApplication.setCurrentVidoeItemId(mDeviceItems.get(mSelectedPos).getId());
                notifyDataSetChanged();
            }
        }

        class ContentHolder {
            public TextView filename;
            public TextView duration;
            public ImageView folder;
            public ImageView arrow;
            public ImageView delBtn;
        }

    }

    /**
     * Containers are browsed into mContentList in place; items are played unless their MIME type
     * is an image. The spinner shown here is hidden again by handleMessage.
     */
    AdapterView.OnItemClickListener contentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final ContentItem contentItem = mContentList.get(position);

            if (contentItem.isContainer()) {
                mProgressBarPreparing.setVisibility(View.VISIBLE);
                upnpService.getControlPoint().execute(
                        new ContentBrowseActionCallback(DlnaActvity.this, contentItem.getService(), contentItem.getContainer(), mContentList, mHandler)
                );

            } else {
                // Only resource 0's MIME type counts; a null type or a null major type ends the
                // tap without selecting the row.
                MimeType mtype = contentItem.getItem().getResources().get(0).getProtocolInfo().getContentFormatMimeType();

                Log.d(TAG, " contentItemClickListener MimeType : " + mtype);

                if (mtype == null) return;

                String type = mtype.getType();

                if (type == null) return;

                currentContentFormatMimeType = mtype.toString();

                // Marked selected before the image check, so tapping an image highlights it
                // without playing it.
                mContentAdapter.setSelectedPosition(position);

                if (!type.equals("image")) {
                    mProgressBarPreparing.setVisibility(View.VISIBLE);
                    StartContentPlayer(contentItem);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so play updates and the transport broadcast
        // are handled only while this screen is in the foreground.
        unregisterReceiver(updatePlayTime);
    }

    /**
     * The registry listener goes with this activity, so a recreated or reopened one is the only
     * one that hears the LAN. The UPnP service stays bound and this phone's server stays
     * published: FCApplication's DMCControl and DMSServerService use them after the screen closes.
     */
    @Override
    protected void onDestroy() {
        if (upnpService != null) {
            upnpService.getRegistry().removeListener(deviceListRegistryListener);
        }
        super.onDestroy();
    }

    /**
     * Whether playback position updates are shown on the seek bar
     */
    private boolean isUpdatePlaySeek = true;

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.co.torvotro.action.play.update");
        filter.addAction("com.video.play.error");
        filter.addAction("com.connection.failed");
        filter.addAction("com.transport.info");
        filter.addAction("kr.co.torvotro.action.video.play.error");
        filter.addAction("kr.co.torvotro.action.audio.play.error");

        // Registered as not exported, so broadcasts from other apps are not delivered to it.
        ContextCompat.registerReceiver(this, updatePlayTime, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        super.onResume();
    }

    private BroadcastReceiver updatePlayTime = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // A play update sets the seek bar range and position from the renderer's TrackDuration
            // and RelTime strings, then dismisses any progress dialog, even when seek updates are
            // off.
            if (intent.getAction().equals("kr.co.torvotro.action.play.update")) {
                if (isUpdatePlaySeek) {
                    Bundle bundle = intent.getExtras();
                    String track_duration = bundle.getString("TrackDuration");
                    String rel_time = bundle.getString("RelTime");

                    int duration = Utils.getRealTime(track_duration);
                    int pos = Utils.getRealTime(rel_time);
                    mSeekBar.setMax(duration);
                    mSeekBar.setProgress(pos);

                    mTotalTime.setText(track_duration);

                    if (rel_time != null) {
                        // Fractional seconds are cut at the last dot, e.g. "0:01:23.500" shows as
                        // "0:01:23"; without a dot the text is shown as is.
                        int index = rel_time.lastIndexOf(".");
                        if (index < 0) {
                            mCurrentTime.setText(rel_time);
                        } else {
                            mCurrentTime.setText(rel_time.substring(0, index));
                        }
                    }
                }

                stopProgressDialog();
            }

            // The broadcast from StartContentPlayer; its extras drive controlInitData.
            if (intent.getAction().equals("com.transport.info")) {
                controlInitData(intent);
            }


            if (intent.getAction().equals("kr.co.torvotro.action.video.play.error")
                    || intent.getAction().equals("kr.co.torvotro.action.audio.play.error")) {
                Toast.makeText(DlnaActvity.this, "데이터 획득에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Wraps the list it is given directly, so after mDmrList changes a notifyDataSetChanged is
     * enough to show them.
     */
    class DevAdapter extends ArrayAdapter<DeviceItem> {
        private LayoutInflater mInflater;
        private List<DeviceItem> deviceItems;
        private static final String TAG = "DeviceAdapter";

        public DevAdapter(Context context, int textViewId, List<DeviceItem> items) {

            super(context, textViewId, items);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            deviceItems = items;
        }

        public int getCount() {
            return deviceItems.size();
        }

        public DeviceItem getItem(int position) {
            return deviceItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View v = null;
            if (convertView == null) {
                v = mInflater.inflate(R.layout.dmp_list_row, null);
                DevHolder dh = new DevHolder();
                dh.device_name = (TextView) v
                        .findViewById(R.id.dlna_device_name);
                v.setTag(dh);
            } else {
                v = convertView;
            }
            final DevHolder holder = (DevHolder) v.getTag();
            final DeviceItem deviceItem = deviceItems.get(position);
            holder.device_name.setTransformationMethod(WordBreakTransformationMethod.getInstance());
            holder.device_name.setText(deviceItem.toString());

            return v;
        }

        public final class DevHolder {
            public TextView device_name;
        }
    }

    /**
     * Container formats StartContentPlayer tells apart when choosing protocol info; there AVI and
     * UNKOWN are handled like MP4.
     */
    public static enum VideoFileType {
        MP4, MKV, AVI, UNKOWN
    }

    /**
     * 이미지 랜더러
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * The URI list is static and synchronized, shared by every adapter in the process, so each URI
     * fades in over 500 ms only on its first display and appears at once afterwards; entries are
     * never removed.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Registry callbacks may arrive off the main thread; every list change is posted through
     * runOnUiThread so the lists, adapters and TextView are touched on the main thread only.
     */
    public class DeviceListRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry,
                                                 RemoteDevice device) {
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry,
                                                final RemoteDevice device, final Exception ex) {

        }

        /**
         * Only devices in the "schemas-upnp-org" namespace are kept: MediaServer ones go to
         * mDevList, MediaRenderer ones to mDmrList, and any other type is ignored.
         */
        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            if (device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaServer")) {
                DeviceItem devItem = new DeviceItem(device, device.getDetails().getFriendlyName(), device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString());
                deviceAdded(devItem);
            }

            if (device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaRenderer")) {
                DeviceItem devItem = new DeviceItem(device, device.getDetails().getFriendlyName(), device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString());
                dmrAdded(devItem);
            }
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            // Every removed remote device is taken out of the server list whatever its type, using
            // a two-argument DeviceItem; that removal depends on DeviceItem.equals matching it to
            // the stored entry.
            deviceRemoved(new DeviceItem(device, device.getDisplayString()));

            if (device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaRenderer")) {
                DeviceItem devItem = new DeviceItem(device, device.getDetails().getFriendlyName(), device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString());
                dmrRemoved(devItem);
            }
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            Log.e(TAG, "localDeviceAdded:" + device.toString() + device.getType().getType());

            // Every local device, whatever its type, is treated as a server.
            DeviceItem devItem = new DeviceItem(device, device.getDetails().getFriendlyName(), device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString());
            deviceAdded(devItem);

        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            Log.e(TAG, "localDeviceRemoved:" + device.toString() + device.getType().getType());
            deviceRemoved(new DeviceItem(device, device.getDisplayString()));
        }

        public void deviceAdded(final DeviceItem di) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "deviceAdded : " + di.toString());
                    // Entries already present, as decided by DeviceItem.equals, are skipped, and
                    // the own-server name test runs only for newly added ones; the first match
                    // becomes FCApplication.deviceItem.
                    if (!mDevList.contains(di)) {
                        mDevList.add(di);
                        if (!mIsCheckedMyDmsServer) {
                            if (mMyDmsServerName.equals(di.toString())) {
                                FCApplication.deviceItem = di;
                                mIsCheckedMyDmsServer = true;
                                Log.d(TAG, "2Content Load List.... Notication");
                            }
                        }
                    }
                }
            });

        }

        public void deviceRemoved(final DeviceItem di) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "deviceRemoved : " + di.toString());
                    mDevList.remove(di);

                    // Losing this phone's server lets the next add of that name select it again.
                    if (mIsCheckedMyDmsServer) {
                        if (mMyDmsServerName.equals(di.toString())) {
                            mIsCheckedMyDmsServer = false;
                        }
                    }
                }
            });
        }

        public void dmrAdded(final DeviceItem di) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!mDmrList.contains(di)) {
                        Log.d(TAG, "dmrAdded : " + di.toString());
                        mDmrList.add(di);

                        // The first renderer found becomes the selection when none exists, and is
                        // marked as not local.
                        if (FCApplication.dmrDeviceItem == null) {
                            FCApplication.isLocalDmr = false;
                            FCApplication.dmrDeviceItem = di;
                            mDmrSelectItemTextView.setText(FCApplication.dmrDeviceItem.toString());
                        }

                        // The adapter exists only once the dialog has been opened; a non-null
                        // mDmrListDlg means it is showing.
                        if (mDmrListDlg != null) {
                            mDmrDevAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

        }

        public void dmrRemoved(final DeviceItem di) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "dmrRemoved : " + di.toString());

                    // The selected renderer in FCApplication is left as it is, even when it is the
                    // one removed.
                    mDmrList.remove(di);

                    if (mDmrListDlg != null) {
                        mDmrDevAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Creates thumbnails for the TorvoTro videos that the local server later serves as album art.
     */
    class AsyncCreateThumnail extends AsyncTask<Void, Void, Void> {

        /**
         * One single-entry map per video, from id to file path.
         */
        private List<Map<String, String>> mVideoFilePaths;

        private void createFolder() {
            FileUtil.createSDCardDir(true);
        }

        /**
         * The same filter and id format as prepareMediaServer, without ordering.
         */
        private void getVideoFilePaths() {
            mVideoFilePaths = new ArrayList<>();
            String[] projection = {MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.ARTIST,
                    MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION};

            Cursor cursor = DlnaActvity.this.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data like ? ", new String[]{"%TorvoTro%"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = "video-item-" + cursor.getInt(cursor.getColumnIndex("_id"));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    Map<String, String> map = new HashMap<>();
                    map.put(id, filePath);
                    mVideoFilePaths.add(map);

                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * For each video the thumbnail is written where the album-art URL points; an exception
         * while saving is logged and the loop goes on, and each saved thumbnail triggers a list
         * refresh on the main thread.
         */
        private void createVideoThumb() {
            if (mVideoFilePaths != null && mVideoFilePaths.size() > 0) {
                for (int i = 0; i < mVideoFilePaths.size(); i++) {
                    Set<Map.Entry<String, String>> set = mVideoFilePaths.get(i).entrySet();
                    if (set == null) continue;
                    for (Map.Entry<String, String> entry : set) {
                        String id = entry.getKey();
                        String filePath = entry.getValue();
                        Bitmap thumbnail = ImageUtil.getThumbnailForVideo(filePath.toString());
                        String subId = ImageUtil.getSaveVideoFilePath(filePath.toString(), id.toString());
                        try {
                            ImageUtil.saveBitmapWithFilePathSuffix(thumbnail, subId);
                            publishProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Rebinding every row after each saved thumbnail gives the loader another request for
            // album-art URLs whose file now exists.
            mContentAdapter.notifyDataSetChanged();
        }

        /**
         * Runs on the thread that called execute, here the main thread in onCreate, and finishes
         * before doInBackground starts, so folder and path list are ready for the thumbnail work.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            createFolder();
            getVideoFilePaths();
        }

        @Override
        protected Void doInBackground(Void... params) {
            createVideoThumb();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "On End AsyncCreateThumnail");
        }
    }

}
