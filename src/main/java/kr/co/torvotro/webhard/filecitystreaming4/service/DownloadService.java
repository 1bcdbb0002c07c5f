/*
 * Queues file downloads for bound clients, runs them on worker threads, and reports progress to
 * registered callbacks and to a foreground notification. A client calls the binder stub's
 * startDownloadSpeedLimit, which puts a DownloadItem into mDownloadList under the service monitor
 * and then calls startDownload to create a DownloadThread when one is needed. The worker
 * repeatedly takes the first WAIT or WAIT_RETRY item. It either resumes an HTTP download with a
 * Range request or starts a GridControl transfer that it polls every 500 ms. Stop and delete
 * requests go by filename through two request lists, which the running transfer checks after every
 * chunk or poll. Progress reaches clients through RemoteCallbackList broadcasts and reaches the
 * notification as percent messages on a weakly referenced Handler.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.control.GridControl;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.CommonUtils;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.view.FileDownloadActivity;
import kr.co.torvotro.webhard.misc.DMediaScanner;
import kr.co.brarania.libnexgs.vo.SpeedStatus;

import org.json.JSONObject;

/**
 *
 * 파일 다운로드 서비스
 *   - 일반다운로드 구현
 *   - 일반다운로드 속도 제한 구현
 *   - 그리드 다운로드 구현
 *   - 다운로드 시 진행률 Notification 바 구현
 *   - 다운로드 후 MediaScanner 를 호출하여 다운로드 파일에 대한 미디어스캐닝 수행
 *   - SDCard 사용 처리 [ SDCard 우선 사용 ]
 */

public class DownloadService extends Service
{
    private static final String TAG = "DownloadService";
    /**
     * Folder name that getDownloadSavePath appends to whichever storage root it picks; the
     * returned path always ends with a slash after this name.
     */
    private static final String SAVE_PATH_NAME = "TorvoTro";
    /**
     * Key under which the one shared worker is stored in mDownloadThreadList when mMultiDown is
     * false; startDownload only creates a worker while that map is empty, so at most one exists in
     * that mode.
     */
    private static final String SINGLE_FILE_THREAD = "SingleFileThread";
    /**
     * Ten seconds, applied to both the connect and read timeouts of the HTTP connection.
     */
    private static final int DEFAULT_TIMEOUT = 10 * 1000;  // socket timeout 10sec

    /**
     * Worker states; Stop sets REQ_FINISH, both download loops poll for it through getThreadState,
     * and UNKNOWN is returned for a name with no registered worker.
     */
    private enum DOWNLOAD_THREAD_STATE { IDLE, RUNNING, REQ_FINISH, WAIT_FINISH, FINISH, UNKNOWN };

    /**
     * Values of Message.what understood by handleMessage: INIT builds the notification and enters
     * the foreground, INFO updates the percentage, END removes the notification.
     */
    private static final int DOWNLOAD_INIT_MESSAGE = 0x00001;
    private static final int DOWNLOAD_INFO_MESSAGE = 0x00002;
    private static final int DOWNLOAD_END_MESSAGE  = 0x00003;

    /**
     * Chooses the routine a worker runs for an item: NOMAL runs startNomalDownloadFile and GRID
     * runs startGridDownloadFile. Clients pass the constant's name as a string, which valueOf
     * parses, so it must match exactly.
     */
    public enum DOWN_TYPE
    {
        NOMAL(0), GRID(1);

        private final int value;
        private DOWN_TYPE(int value) { this.value = value; }
        public int getValue() { return this.value; }
    };

    /**
     * Result of calSpeed; the download loop reads only downspeed, in KB per second, both for
     * progress and for the speed limit.
     */
    public class SpeedInfo
    {
        public double kilobits = 0;
        public double megabits = 0;
        public double downspeed = 0;
    }

    /**
     * Holds the service only through a weak reference, so a message handled after the service has
     * been collected is dropped instead of reaching it. It is created in onCreate with the
     * no-argument constructor, so messages run on the thread that created it.
     */
    private static class DownloadNotificationHandler extends Handler
    {
        private final WeakReference<DownloadService> mWeakService;

        private DownloadNotificationHandler(DownloadService service) { mWeakService = new WeakReference<DownloadService>(service); }

        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // A null result means the service is gone and the message is silently ignored.
            DownloadService service = mWeakService.get();
            if(service != null)
                service.handleMessage(msg);
        }
    }

    private boolean mRunningNotification = false;
    /**
     * Created on each INIT message and reused by INFO messages; INFO messages are ignored until an
     * INIT has set mIsNotiMessageUpate.
     */
    private NotificationCompat.Builder mBuilder;
    private final static int DOWNLOAD_NOTIFICATION_ID = 0x0064;
    /**
     * Obtained on INIT; onDestroy looks it up itself if no INIT ever ran.
     */
    private NotificationManager mNotifyManager = null;

    /**
     * When false, as initialised, all items go through one long-lived worker; when true,
     * startDownload creates one short-lived worker per call, keyed by the item's filename.
     */
    private boolean mMultiDown = false;
    /**
     * Consulted by IsNetworkStateOk only for mobile connections; setUse3G can only set it to true.
     */
    private boolean mUse3G = true;
    /**
     * Set together with mExternalSDPath by setUseSDCard; the SD path is used only when this is
     * true and the path is non-empty.
     */
    private boolean mUseSDCard = false; // ture이면 사용, false 면 사용안함
    private String mExternalSDPath = new String("");

    private Thread mSingleDownloadThread = null;    // 싱글다운로드 미사용

    /**
     * Every broadcast over this list runs inside a synchronized method of the service. Nested
     * beginBroadcast calls on one RemoteCallbackList throw IllegalStateException, so the shared
     * monitor keeps broadcasts from overlapping.
     */
    final RemoteCallbackList<IDownloadServiceCallback> mCallbacks = new RemoteCallbackList<IDownloadServiceCallback>();

    /**
     * Created in onCreate; each sender checks it for null before obtaining a message.
     */
    private DownloadNotificationHandler mDownNotifiHandler = null;
    /**
     * Keyed by CommonUtils.getNewBoardFileName(orgFilename, idx). Insertion order is the download
     * order that getNextDownloadItem walks. Additions, removals and the walks of
     * getNextDownloadItem and sendCurrentDownloadList hold the service's monitor.
     */
    private final LinkedHashMap<String, DownloadItem> mDownloadList = new LinkedHashMap<String, DownloadItem>();
    /**
     * A worker registers here under its thread name (filename or SINGLE_FILE_THREAD) and removes
     * itself through removeThreadList when its loop ends. This lets getThreadState find REQ_FINISH
     * for the running transfer.
     */
    private ConcurrentHashMap<String, DownloadThread> mDownloadThreadList = new ConcurrentHashMap<String, DownloadThread>();

    /**
     * Filenames whose download the user asked to stop. stopDownload adds them while holding this
     * list's own lock, and the running transfer removes one when it acts on it.
     */
    private ArrayList<String> mRequestStopFileList = new ArrayList<String>();
    /**
     * Filenames to delete while DOWNLOADING. deleteDownloadFile adds them under this list's lock;
     * the running transfer deletes the file, drops the item and removes the name.
     */
    private ArrayList<String> mRequestDelFileList = new ArrayList<String>();

    /**
     * True from an INIT message until the next END message; INFO messages arriving while it is
     * false are ignored so the builder is never used before it exists.
     */
    boolean mIsNotiMessageUpate = false;
    /**
     * 전송 스레드 상태를 반환
     * @param filename 스레드 이름
     */
    private DOWNLOAD_THREAD_STATE getThreadState(String filename)
    {
        // Looks up the worker by the same name the download routines were given, so the name
        // passed by the worker must match its map key.
        DownloadThread item = mDownloadThreadList.get(filename);
        if(item != null)
            return item.mState;
        return DOWNLOAD_THREAD_STATE.UNKNOWN;
    }

    /**
     * 다운로드 시작(동기)
     */
    private synchronized boolean startDownload()
    {
        // Multi mode peeks at the next waiting item only to get a key and to return false when
        // nothing is waiting. The new worker calls getNextDownloadItem again itself.
        if(mMultiDown)  // 동시다운로드 미사용
        {
            DownloadItem downItem = this.getNextDownloadItem();
            if(downItem == null)
                return false;

            DownloadThread dThread = new DownloadThread();
            dThread.Start(mMultiDown);
            mDownloadThreadList.put(downItem.getFilename(), dThread);
        }
        else // 최대 1개
        {
            // In single mode an existing worker keeps polling the list, so a newly queued item is
            // picked up by it without starting another thread; the method then returns true.
            if(mDownloadThreadList.size() <= 0)
            {
                DownloadThread dThread = new DownloadThread();
                dThread.Start(mMultiDown);
                mDownloadThreadList.put(SINGLE_FILE_THREAD, dThread);
            }
        }
        return true;
    }

    /**
     * 다운로드 전송스레드 중지
     */
    public boolean stopDownThread()
    {
        // Each registered worker gets Stop, which interrupts it and marks it REQ_FINISH; workers
        // remove their own entries as they exit. The method returns true in every case.
        Iterator<String> nLoop = mDownloadThreadList.keySet().iterator();
        while (nLoop.hasNext())
        {
            String filename = nLoop.next();
            DownloadThread item = mDownloadThreadList.get(filename);
            item.Stop();
        }
        return true;
    }

    /**
     * 망 상태 체크(false 일경우는 데이터 or wifi 미연결 상태로 다운로드를 진행할 수 없다)
     */
    private boolean IsNetworkStateOk()
    {
        // Wi-Fi always passes, mobile passes only when mUse3G is set, and any other type fails. On
        // failure the worker publishes a network error and retries the same item about a second
        // later.
        boolean retVal = false;
        int type = NetworkStateReceiver.getCurrentState(this.getApplicationContext());
        if (type == NetworkStateReceiver.TYPE_MOBILE)
            retVal = mUse3G;
        else if (type == NetworkStateReceiver.TYPE_WIFI )
            retVal = true;

        return retVal;
    }

    /**
     * 파일 다운로드 상태 검색(synchronized 사용)
     * @param idx
     * @param orgFilename
     * @param fileSize
     */
    private DownloadItem.DOWNLOAD_FILE_STATE getFileState(String idx, String orgFilename, String fileSize)
    {
        // Combines the queue state with the disk: an entry not marked COMPLETE still counts as
        // complete when the saved file has exactly fileSize bytes. Example: no list entry, a file
        // of 1000 bytes and fileSize "1000" give COMPLETE. A non-numeric fileSize throws
        // NumberFormatException, which is caught, and the state found before the throw is
        // returned.
        DownloadItem.DOWNLOAD_FILE_STATE retVal = DownloadItem.DOWNLOAD_FILE_STATE.UNKNOWN;
        try
        {
            String filename = CommonUtils.getNewBoardFileName(orgFilename, idx);

            // The service monitor is held only while reading the map, the same lock used by every
            // change to mDownloadList.
            synchronized (this)
            {
                if(this.mDownloadList.containsKey(filename))
                {
                    DownloadItem item = this.mDownloadList.get(filename);
                    retVal = item.getState();
                }
            }
            if(!retVal.equals(DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE))
            {
                String downloadSavePath = this.getDownloadSavePath();   // SD Card 확인
                String path = downloadSavePath + filename;
                File chkFile = new File(path);
                if(chkFile.exists() && chkFile.length() == Long.valueOf(fileSize))
                    retVal = DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * 다운로드 리스트중에서 다음에 다운로드할 파일 정보를 가져옴(synchronized 사용)
     */
    private synchronized DownloadItem getNextDownloadItem()
    {
        // Walks in insertion order and returns the first item in WAIT or WAIT_RETRY, or null when
        // there is none. An earlier item that keeps failing with WAIT_RETRY is therefore chosen
        // again before later WAIT items; STOPED, ERROR, COMPLETE and DOWNLOADING items are
        // skipped.
        DownloadItem retVal = null;

        Iterator<String> nLoop = this.mDownloadList.keySet().iterator();
        while (nLoop.hasNext())
        {
            String filename = nLoop.next();
            DownloadItem item = this.mDownloadList.get(filename);
            if(item.getState() == DownloadItem.DOWNLOAD_FILE_STATE.WAIT ||
                    item.getState() == DownloadItem.DOWNLOAD_FILE_STATE.WAIT_RETRY)
            {
                retVal = item;
                break;
            }
        }
        return retVal;
    }

    /**
     * 일반 다운로드 파일 시작
     */
    private boolean startNomalDownloadFile(DownloadItem dItem, String threadName)
    {
        // Resumes an HTTP download into the save folder. It appends to the existing file, asks the
        // server for the rest with a Range header and writes 10240-byte chunks. It refreshes
        // progress after 500 ms have passed, and it checks stop, finish and delete requests after
        // every chunk. It returns false for a path error, an LTE block or too little space, and
        // true for other outcomes, including caught exceptions. The result for the user is carried
        // by the item's state and error, which are published to callbacks.
        boolean retVal = false;
        String downloadSavePath = this.getDownloadSavePath();
        String downloadTempPath = this.getDownloadTempPath();

        // Both paths come from getDownloadSavePath, which returns null only when it hit an
        // exception.
        if(downloadSavePath == null || downloadTempPath == null)
        {
            dItem.setError(DownloadItem.ERROR_TYPE.SAVE_PATH_ERROR);
            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.ERROR);
            this.publishDownloadProgress(dItem);
            return retVal;
        }

        String downloadSavePathFile = downloadSavePath + dItem.getFilename(); // 저장 파일명
        RandomAccessFile afile = null;
        InputStream is = null;
        File stFile = new File(downloadSavePathFile);
        // A file already on disk at the expected size is reported complete without opening any
        // connection.
        if(stFile.exists() && stFile.length() == dItem.getFileSize()) // 해당파일이 존재하고, 파일크기와 파일의 크기 같을 경우
        {
            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE);
            this.publishDownloadProgress(dItem);

            return true; // 다운로드 미 수행
        }

        // isMobile treats every non-Wi-Fi state as mobile. The item is parked as STOPED, which
        // getNextDownloadItem skips, until a client starts it again through
        // startDownloadSpeedLimit, which moves STOPED back to WAIT.
        if(FCApplication.is_lte_block() && isMobile())
        {
            dItem.setError(DownloadItem.ERROR_TYPE.LTE_BLOCK_ERROR);
            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.STOPED);
            this.publishDownloadProgress(dItem);
            return retVal;
        }
        else
        {
            // A leftover LTE block error is cleared once downloading is allowed again, so the
            // client no longer sees it.
            if(dItem.getError() == DownloadItem.ERROR_TYPE.LTE_BLOCK_ERROR)
                dItem.setError(DownloadItem.ERROR_TYPE.NO_ERROR);
        }

        long startPoint = 0;
        URLConnection conn = null;

        // downloaded counts bytes from this connection only and drives the speed figure;
        // sumDownSize also counts the bytes already on disk and drives progress; sumSpeedTime
        // counts bytes since the last progress update.
        long downloaded = 0;    // 이번 연결에서 받은 크기
        long startTime = 0;
        long updateTime = 0;
        long loopTime = 0;
        long sumSpeedTime = 0;
        long sumDownSize = 0;
        URL sUrl =  null;
        double spliteSpeed;
        try
        {
            // An empty file is created first so the RandomAccessFile below starts from length 0 on
            // a fresh download.
            if (!stFile.exists()) // 파일이 없는 경우 생성
                stFile.createNewFile();

            dItem.setSavePath(downloadSavePath);    // 저장 경로 설정
            dItem.setTempDownloadPath(downloadTempPath); // 임시다운폴더

            // Opening in rw mode and seeking to the end makes every write append. Example:
            // 4,000,000 bytes already saved give startPoint 4,000,000 and the header
            // "bytes=4000000-".
            afile = new RandomAccessFile(stFile.getAbsoluteFile(), "rw"); // 마무리에 저장파일 새로 append
            afile.seek(afile.length()); // 해당파일 길이 만큼 seek
            startPoint = afile.length();

            sUrl = new URL(dItem.getDownloadUrl());
            conn = sUrl.openConnection();
            // The Range header has to be set before connect, because request properties cannot be
            // changed once the request is sent.
            conn.setRequestProperty("Range", "bytes=" + String.valueOf(startPoint) + "-");

            conn.connect();

            // A server that ignores the Range sends the whole file (200), so it is written from the
            // start instead of after the bytes already on disk.
            if(startPoint > 0 && conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                afile.setLength(0);
                startPoint = 0;
            }

            // 연결 타임아웃을 설정한다.
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_TIMEOUT);

            // For a ranged response, content-length counts only the remaining bytes, so startPoint
            // is added back to get the full size. Example: 4,000,000 bytes on disk plus a
            // content-length of 6,000,000 gives requestLength 10,000,000. If the header is missing
            // or cannot be parsed, the item's size less startPoint is used, so the sum is that size.
            long requestLength = dItem.getFileSize() - startPoint;
            String contentLength = conn.getHeaderField("content-length");
            try {
                requestLength = Long.parseLong(contentLength);
            }catch (Exception e)
            {}
            Log.d(TAG, "file Download Url =  " + sUrl.toString());
            Log.d(TAG, "file download size = " + requestLength);
            requestLength += startPoint;

            // The free space is compared with the full file size, not just the remaining bytes.
            // Example: requestLength 10,000,000 against 6,000,000 free bytes is an error even with
            // 4,000,000 already saved. getCurrentStorageSize returns 0 when it fails, which also
            // lands here.
            if(this.getCurrentStorageSize() < requestLength)
            {
                dItem.setError(DownloadItem.ERROR_TYPE.STORAGE_NOT_ENOUGH);
                dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.ERROR);
                this.publishDownloadProgress(dItem);
            }
            else // 다운로드 시작
            {
                // Only a file still shorter than the total reads from the stream; a file already
                // at or past requestLength goes to the else branch and is reported complete.
                if (startPoint < requestLength)
                {
                    startTime = System.currentTimeMillis();
                    updateTime = System.currentTimeMillis();
                    // Starting the running total at startPoint makes the percentage cover the
                    // whole file, not just this connection.
                    sumDownSize = startPoint;
                    int dataBuff = 10240;
                    int downlen = 0;
                    byte[] block = new byte[dataBuff];
                    is = conn.getInputStream();

                    int nBeforePer = 0;
                    while (true)
                    {
                        // read returns -1 at end of stream, which is the only normal exit apart
                        // from a stop or delete request.
                        if((downlen = is.read(block)) == -1)
                            break;
                        sumDownSize += downlen;
                        downloaded += downlen;
                        afile.write(block, 0, downlen);
                        sumSpeedTime += downlen;

                        // 500ms 마다 진행 상태 갱신
                        SpeedInfo spItem = null;
                        // loopTime is measured after the previous chunk, so the first chunk never
                        // updates and later updates happen on the first chunk after more than 500
                        // ms since the last one. Because of this, every calSpeed call gets a
                        // positive time.
                        if (loopTime > 500)
                        {
                            spItem = calSpeed(loopTime, sumSpeedTime);

                            // The speed is the average since this connection began. Example:
                            // 2,097,152 bytes in 4000 ms gives 2097152 / 4000 = 524 in long
                            // division, then 524 * 1000 / 1024 = 511 KB/s.
                            spItem = calSpeed(System.currentTimeMillis() - startTime, downloaded);

                            dItem.setCurrentSize(sumDownSize);
                            // The file size is replaced with the total worked out from the
                            // response, so the client's total follows the server.
                            dItem.setFileSize(requestLength);
                            dItem.setSpeed( spItem.downspeed );
                            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.DOWNLOADING);

                            if(mDownNotifiHandler != null)
                            {
                                double fSize = sumDownSize;
                                double tSize = requestLength;
                                // Example: 5,000,000 of 10,000,000 bytes gives 50. A message is
                                // sent only when the whole percent changes, so the notification
                                // updates at most once per percent.
                                int percent = (int) ((fSize / tSize) * 100);
                                if(nBeforePer != percent)
                                {
                                    Message msg = this.mDownNotifiHandler.obtainMessage();
                                    msg.what = DOWNLOAD_INFO_MESSAGE;
                                    // The message carries the item's filename as text and the
                                    // percentage in arg1.
                                    msg.obj = dItem.getFilename();
                                    msg.arg1 = percent;

                                    this.mDownNotifiHandler.sendMessage(msg);
                                    nBeforePer = percent;
                                }
                            }

                            publishDownloadProgress(dItem);
                            updateTime = System.currentTimeMillis();

                            // 망 상태 체크
                            if(FCApplication.is_lte_block() && isMobile())
                            {
                                dItem.setError(DownloadItem.ERROR_TYPE.LTE_BLOCK_ERROR);
                                dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.STOPED);
                                afile.close();
                                afile = null;
                                is.close();
                                publishDownloadProgress(dItem);
                                return false;
                            }

                            // 속도 제한 다운로드
                            spliteSpeed = Double.valueOf(dItem.getLimitSpeed());
                            if(spliteSpeed > 0)
                            {
                                long limitTime = System.currentTimeMillis();
                                while (true)
                                {
                                    if( spItem.downspeed > spliteSpeed )
                                    {
                                        Thread.sleep(1000);
                                        spItem = calSpeed(System.currentTimeMillis() - startTime, downloaded);
                                        if(System.currentTimeMillis() - limitTime > 3000)
                                            break;
                                    }
                                    else
                                        break;
                                }
                            }
                            // Resets the per-update byte count; loopTime below then restarts from
                            // the time just stored in updateTime.
                            sumSpeedTime = 0;
                        }

                        loopTime = System.currentTimeMillis() - updateTime;

                        // Stop marks the worker REQ_FINISH; the transfer notices after its next
                        // chunk and leaves the item STOPED with its partial file kept.
                        if(this.getThreadState(threadName) == DOWNLOAD_THREAD_STATE.REQ_FINISH)
                        {
                            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.STOPED);
                            break;
                        }

                        // Removing the name after acting on it means a later restart of the same
                        // file is not stopped straight away.
                        if(isStopReqeustFile(dItem.getFilename()))  // 해당 파일 사용자에 요청에 의해 중지
                        {
                            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.STOPED);
                            removeStopRequestFile(dItem.getFilename());
                            break;
                        }

                        // A delete request closes both streams first and removes the file at the
                        // item's getDownloadPath plus filename. It then drops the item and
                        // broadcasts the shortened list. It returns without a progress publish,
                        // because the item no longer exists for clients.
                        if(isDelReqeustFile(dItem.getFilename()))   // 해당 파일 사용자에 요청에 의해 삭제
                        {
                            afile.close();
                            afile = null;
                            is.close();

                            String delFilePath = dItem.getDownloadPath() + dItem.getFilename();
                            File deleteFile = new File(delFilePath);
                            deleteFile.delete();
                            this.removeDelRequestFile(dItem.getFilename());

                            this.removeDownloadList(dItem.getFilename());
                            this.sendCurrentDownloadList();
                            return true;
                        }
                    }

                    dItem.setSpeed(0);
                    // Reaching requestLength means complete even if the server sent more than
                    // expected.
                    if(sumDownSize >= requestLength)
                    {
                        dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE);
                        Log.d(TAG,"Download Complete - " + dItem.getFilename());
                    }
                    else if(dItem.getState() != DownloadItem.DOWNLOAD_FILE_STATE.STOPED)
                    {
                        // The stream ended short without an error; the queue fetches the rest.
                        dItem.setError(DownloadItem.ERROR_TYPE.NETWORK_MISSING);
                        dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.WAIT_RETRY);
                    }

                    this.publishDownloadProgress(dItem);
                }
                else // 다른 모든 경우는 완료로 다루다.
                {
                    // Reached when the bytes on disk already cover the total reported by the
                    // response; the item is shown as fully received.
                    dItem.setCurrentSize(startPoint);
                    dItem.setFileSize(requestLength);
                    dItem.setSpeed(0);

                    dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE);
                    this.publishDownloadProgress(dItem);
                }

                retVal = true;
            }
        }
        catch (FileNotFoundException e)
        {
            Log.d(TAG, "Exeception File Not found: " + e.getMessage());
            dItem.setError(DownloadItem.ERROR_TYPE.FILE_NOT_FOUND);
            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.ERROR);
            this.publishDownloadProgress(dItem);
            retVal = true;
        }
        catch (SocketException e)
        {
            Log.d(TAG, "Exeception socket Exception: " + e.getMessage());
            dItem.setError(DownloadItem.ERROR_TYPE.NETWORK_MISSING);
            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.WAIT_RETRY);
            this.publishDownloadProgress(dItem);
            retVal = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.d(TAG, "ExceptionAll: " + e.getMessage());
            if(dItem != null)
            {
                dItem.setError(DownloadItem.ERROR_TYPE.UNKNOWN_ERROR);
                dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.ERROR);
                this.publishDownloadProgress(dItem);
            }
            retVal = true;
        }
        finally
        {
            // Both streams are closed on every path; fields already closed and set to null inside
            // the loop are skipped.
            try
            {
                if (afile != null)
                    afile.close();
                if (is != null)
                    is.close();
            }
            catch (IOException e1)
            {
            }
        }

        return retVal;
    }

    /**
     * 그리드다운로드 파일 시작
     * @param dItem
     * @param threadName
     */
    private boolean startGridDownloadFile(DownloadItem dItem, String threadName)
    {
        // Runs a GRID item through the shared GridControl, checking first for a complete file, an
        // LTE block and free space. It then starts the transfer and polls the control's status
        // every 500 ms, mapping it onto the item until a final status, a stop or a delete ends the
        // loop. It returns false on the early exits and true once polling has run, whatever the
        // item's final state.
        boolean retVal = false;
        String downloadSavePath = this.getDownloadSavePath();
        String downloadTempPath = this.getDownloadTempPath();
        if(downloadSavePath == null || downloadTempPath == null)
        {
            dItem.setError(DownloadItem.ERROR_TYPE.SAVE_PATH_ERROR);
            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.ERROR);
            this.publishDownloadProgress(dItem);
            return retVal;
        }

        String downloadSavePathFile = downloadSavePath + dItem.getFilename(); // 저장 파일명
        File stFile = new File(downloadSavePathFile);

        // As in the HTTP path, an exact-size file on disk counts as complete without contacting
        // the grid.
        if(stFile.exists() && stFile.length() == dItem.getFileSize()) // 해당파일이 존재할경우
        {
            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE);
            this.publishDownloadProgress(dItem);

            return true; // 다운로드 미 수행
        }

        if(FCApplication.is_lte_block() && isMobile())
        {
            dItem.setError(DownloadItem.ERROR_TYPE.LTE_BLOCK_ERROR);
            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.STOPED);
            this.publishDownloadProgress(dItem);
            return retVal;
        }
        else
        {
            if(dItem.getError() == DownloadItem.ERROR_TYPE.LTE_BLOCK_ERROR)
                dItem.setError(DownloadItem.ERROR_TYPE.NO_ERROR);
        }

        // The bytes already on disk are used only for the completeness checks and the reported
        // size; resuming is left to GridControl.
        long downFileSize = 0;
        if(stFile.exists())
            downFileSize = stFile.length();

        dItem.setSavePath(downloadSavePath);
        dItem.setTempDownloadPath(downloadTempPath); // 임시다운폴더
        long requestLength = dItem.getFileSize();

        // The free space is compared with the whole file size, whatever is already on disk.
        if(this.getCurrentStorageSize() < requestLength)
        {
            dItem.setError(DownloadItem.ERROR_TYPE.STORAGE_NOT_ENOUGH);
            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.ERROR);
            this.publishDownloadProgress(dItem);

            return false;
        }

        boolean result = true;
        // A file at or beyond the expected size is reported complete without starting the grid.
        if(requestLength <=  downFileSize)
        {
            dItem.setCurrentSize(downFileSize);
            dItem.setFileSize(requestLength);
            dItem.setSpeed(0);
            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE);
            this.publishDownloadProgress(dItem);
        }
        else
        {
            try
            {
                //set up json
                JSONObject param = new JSONObject();
                URL downUrl = new URL(dItem.getDownloadUrl());

                param.put("site" , "torvotro");
                param.put("hash", dItem.getMD5SUM());
                param.put("index", dItem.getFileIndex());
                param.put("filesize", String.valueOf(dItem.getFileSize()));
                param.put("server", downUrl.getHost());
                param.put("serverfilename", downUrl.getPath());
                param.put("user_params", downUrl.getQuery());
                param.put("use_mserver", false);
                param.put("localfilename", downloadSavePathFile);

                GridControl gridControl = FCApplication.getGridControl();
                // Returning here leaves the item's state unchanged, so it is still waiting and the
                // worker tries it again on a later pass.
                if (gridControl == null) {
                    Log.d(TAG, "startGridDownloadFile: get grid instance error");
                    return false;
                }

                Log.d(TAG, "startGridDownloadFile: gridControl.startDownload");
                // The control receives the file index, URL, queue filename, full local path and
                // expected size; the polling below reads status from the same control instance.
                GridControl.GRID_DOWN_START_RESULT errorCode = gridControl.startDownload(dItem.getFileIndex(), dItem.getDownloadUrl(), dItem.getFilename(), downloadSavePathFile, dItem.getFileSize());
                if(errorCode != GridControl.GRID_DOWN_START_RESULT.SUCESS)
                {
                    // A DOWNLOADED result is handled as a finished file; any other non-success
                    // result leaves the item in WAIT_RETRY with NETWORK_MISSING, so it is retried.
                    if(errorCode == GridControl.GRID_DOWN_START_RESULT.DOWNLOADED) // 기완료된 상태 그리드에서 초기에 이벤트를 처리하기 위해
                    {
                        dItem.setCurrentSize(downFileSize);
                        dItem.setFileSize(requestLength);
                        dItem.setSpeed(0);
                        dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE);
                        this.publishDownloadProgress(dItem);
                        return true;
                    }
                    result = false;
                    dItem.setError(DownloadItem.ERROR_TYPE.NETWORK_MISSING);
                    dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.WAIT_RETRY);
                    this.publishDownloadProgress(dItem);
                    return false;
                }

                int nBeforePer = 0;
                // Each pass waits 500 ms before polling. An interrupt from Stop is caught and
                // logged here, so the loop ends on Stop only through the REQ_FINISH check below.
                while (result)
                {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "run:" + e.getMessage());
                    }

                    GridControl.GRID_DOWN_STATUS downEvent = gridControl.getDownloadStatus();
                    long currentSize = gridControl.getCurrentFileSize();

                    // Statuses ordered below SENDING are ignored and polling continues; SENDING
                    // means data is flowing, and every value above it is treated as final.
                    if(downEvent.getValue() >= GridControl.GRID_DOWN_STATUS.SENDING.getValue())
                    {
                        if(downEvent == GridControl.GRID_DOWN_STATUS.SENDING)
                        {
                            SpeedStatus speedInfo = gridControl.getSpeedStatus();
                            dItem.setCurrentSize(currentSize);
                            dItem.setFileSize(requestLength);
                            dItem.setSpeed(speedInfo.getSpeed());
                            dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.DOWNLOADING);

                            if(mDownNotifiHandler != null)
                            {
                                double fSize = currentSize;
                                double tSize = requestLength;
                                // Same percentage rule as the HTTP path: example, 2,500,000 of
                                // 10,000,000 bytes gives 25, sent only when it differs from the
                                // last one sent.
                                int percent = (int) ((fSize / tSize) * 100);
                                if(nBeforePer != percent)
                                {
                                    Message msg = this.mDownNotifiHandler.obtainMessage();
                                    msg.what = DOWNLOAD_INFO_MESSAGE;
                                    msg.obj = dItem.getFilename();
                                    msg.arg1 = percent;

                                    this.mDownNotifiHandler.sendMessage(msg);
                                    nBeforePer = percent;
                                }
                            }
                            
                            this.publishDownloadProgress(dItem);

                            // Blocking stops the grid transfer as well, and the item stays STOPED
                            // until a client starts it again.
                            if(FCApplication.is_lte_block() && isMobile())
                            {
                                dItem.setError(DownloadItem.ERROR_TYPE.LTE_BLOCK_ERROR);
                                dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.STOPED);
                                this.publishDownloadProgress(dItem);
                                gridControl.stopDownload();
                                result = false;
                                break;
                            }

                            // A worker stop leaves the item STOPED without a publish of its own;
                            // clients see it on the next progress broadcast.
                            if(this.getThreadState(threadName) == DOWNLOAD_THREAD_STATE.REQ_FINISH)
                            {
                                dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.STOPED);
                                gridControl.stopDownload();
                                result = false;
                                break;
                            }

                            if(isStopReqeustFile(dItem.getFilename()))  // 해당 파일 사용자에 요청에 의해 중지
                            {
                                dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.STOPED);
                                removeStopRequestFile(dItem.getFilename());
                                gridControl.stopDownload();
                                this.publishDownloadProgress(dItem);
                                result = false;
                                break;
                            }

                            // Deleting stops the grid first, then removes the local file, the
                            // request name and the queue entry, and broadcasts the shortened list.
                            if(isDelReqeustFile(dItem.getFilename()))   // 해당 파일 사용자에 요청에 의해 삭제
                            {
                                gridControl.stopDownload();
                                result = false;
                                String delFilePath = dItem.getDownloadPath() + dItem.getFilename();
                                File deleteFile = new File(delFilePath);
                                deleteFile.delete();
                                this.removeDelRequestFile(dItem.getFilename());

                                this.removeDownloadList(dItem.getFilename());
                                this.sendCurrentDownloadList();
                                break;
                            }

                        }
                        else
                        {
                            // Any status above SENDING ends the loop: STOPED and COMPLETED are
                            // copied to the item with the final size, and every other status marks
                            // the item ERROR.
                            switch(downEvent)
                            {
                                case STOPED :
                                    {
                                        dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.STOPED);
                                        dItem.setCurrentSize(currentSize);
                                        dItem.setFileSize(requestLength);
                                        dItem.setSpeed(0);
                                        publishDownloadProgress(dItem);
                                    }
                                    break;
                                case COMPLETED:
                                    dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE);
                                    dItem.setCurrentSize(currentSize);
                                    dItem.setFileSize(requestLength);
                                    dItem.setSpeed(0);
                                    publishDownloadProgress(dItem);
                                    break;
                                default: // ERROR 등..
                                    Log.d(TAG, "Error : type " + GridControl.GRID_DOWN_STATUS.STOPED.getValue());
                                    dItem.setError(DownloadItem.ERROR_TYPE.UNKNOWN_ERROR);
                                    dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.ERROR);
                                    publishDownloadProgress(dItem);
                                    break;
                            }
                            result = false;
                            break;
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Log.d(TAG, "ExceptionAll: " + e.getMessage());
                if(dItem != null)
                {
                    dItem.setError(DownloadItem.ERROR_TYPE.UNKNOWN_ERROR);
                    dItem.setState(DownloadItem.DOWNLOAD_FILE_STATE.ERROR);
                    this.publishDownloadProgress(dItem);
                }
            }
        }
        return true;
    }

    /**
     * 해당파일의 사용자에 요청에 의해 중지된 파일인지 체크
     * @param filename
     */
    private boolean isStopReqeustFile(String filename)
    {
        // Linear scan under the list's own lock, called after every HTTP chunk or grid poll; null
        // entries are skipped.
        synchronized (this.mRequestStopFileList)
        {
            if(this.mRequestStopFileList.size() <= 0)
                return false;

            for(int pos = 0; pos < this.mRequestStopFileList.size(); pos++)
            {
                String key = this.mRequestStopFileList.get(pos);
                if(key != null)
                {
                    if(key.equals(filename))
                        return true;
                }
            }
        }
        return false;
    }

    private void removeThreadList(String filename)
    {
        // Removing the worker's entry empties the map in single mode, which lets startDownload
        // create a new worker on the next request.
        synchronized (this.mDownloadThreadList)
        {
            if(this.mDownloadThreadList.containsKey(filename))
            {
                this.mDownloadThreadList.remove(filename);
            }
        }
    }
    /**
     * 중지요청 파일리스트에 있는 해당파일 삭제(다운로드 완료/파일삭제/중지 후에는 해당 파일에 대한 처리 삭제)
     * @param filename
     */
    private void removeStopRequestFile(String filename)
    {
        // Only the first matching entry is removed; if the same name was queued twice, one copy
        // stays and isStopReqeustFile still matches it.
        synchronized (this.mRequestStopFileList)
        {
            if(this.mRequestStopFileList.size() <= 0)
                return;

            for(int pos = 0; pos < this.mRequestStopFileList.size(); pos++)
            {
                String key = this.mRequestStopFileList.get(pos);
                if(key != null)
                {
                    if(key.equals(filename))
                    {
                        this.mRequestStopFileList.remove(pos);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 다운로드 리스트에 등록된 해당 파일 정보를 삭제
     * @param filename
     */
    private void removeDownloadList(String filename)
    {
        // Uses the service monitor, the same lock as the other changes to mDownloadList and its
        // walks.
        synchronized (this)
        {
            if(this.mDownloadList.containsKey(filename))
            {
                this.mDownloadList.remove(filename);
            }
        }
    }

    /**
     * 해당파일이 삭제요청 파일인지 체크
     * @param filename
     */
    private boolean isDelReqeustFile(String filename)
    {
        // Same scan as isStopReqeustFile but over delete requests, under the delete list's own
        // lock.
        synchronized (this.mRequestDelFileList)
        {
            if(this.mRequestDelFileList.size() <= 0)
                return false;

            for(int pos = 0; pos < this.mRequestDelFileList.size(); pos++)
            {
                String key = this.mRequestDelFileList.get(pos);
                if(key != null)
                {
                    if(key.equals(filename))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * 삭제요청 파일리스트에 있는 해당파일 삭제
     * @param filename
     */
    private void removeDelRequestFile(String filename)
    {
        // Removes the first matching delete request only, under the same lock as the scan.
        synchronized (this.mRequestDelFileList)
        {
            if(this.mRequestDelFileList.size() <= 0)
                return;

            for(int pos = 0; pos < this.mRequestDelFileList.size(); pos++)
            {
                String key = this.mRequestDelFileList.get(pos);
                if(key != null)
                {
                    if(key.equals(filename))
                    {
                        this.mRequestDelFileList.remove(pos);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 전송 속도 계산(KB/s)
     * @param usetime 경과시간(ms)
     * @param downsize 받은 크기(byte)
     */
    private SpeedInfo calSpeed(long usetime, long downsize)
    {
        SpeedInfo returninfo = new SpeedInfo();
        // The byte count is divided by the milliseconds in long arithmetic before widening to
        // double. Example: 1,048,576 bytes in 2000 ms gives 524, then 524 * 1000 / 1024 = 511.0.
        // Callers pass only times above 500 ms, so the divisor is never zero.
        double vValue = downsize / usetime * 1000 / 1024;
        returninfo.downspeed = vValue;
        // Example: a downspeed of 512 gives kilobits 4.0 and megabits 0.00390625.
        returninfo.kilobits = vValue * 0.0078125;
        returninfo.megabits = returninfo.kilobits * 0.0009765625;
        return returninfo;
    }

    /**
     * Sends one item's state to every registered client. Holding the service monitor keeps this
     * broadcast from overlapping another one and makes stub calls that need the monitor wait while
     * callbacks run.
     */
    private synchronized void publishDownloadProgress(DownloadItem pi)
    {
        try
        {
            Log.d("TAGss" , "-->" + String.valueOf(pi.getCurrentSize()) + "/" + String.valueOf(pi.getFileSize()) + "-" + String.valueOf(pi.getSpeed()));
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).onCallbackDownloadState(pi);
                }
                catch (RemoteException e)
                {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }
            mCallbacks.finishBroadcast();
        }
        catch(IllegalStateException ie)
        {
            ie.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called by the worker each time the network check fails, with a fixed message string.
     */
    private synchronized void publishNetworkError(String error)
    {
        try
        {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).onCallbackNetworkError(error);
                }
                catch (RemoteException e)
                {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }
            mCallbacks.finishBroadcast();
        }
        catch(IllegalStateException ie)
        {
            ie.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sent once when a worker thread starts, before it looks for an item.
     */
    private synchronized void publishDownloadThreadBegin()
    {
        try
        {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).onCallbackDownloadThreadBegin();
                }
                catch (RemoteException e)
                {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }
            mCallbacks.finishBroadcast();
        }
        catch(IllegalStateException ie)
        {
            Log.e(TAG, "publishDownloadThreadBegin StateException");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The thread name is not forwarded to clients; they only learn that a worker ended.
     */
    private synchronized void publishDownloadThreadEnd(String threadName)
    {
        try
        {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).onCallbackDownloadThreadEnd();
                }
                catch (RemoteException e)
                {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }
            mCallbacks.finishBroadcast();
        }
        catch(IllegalStateException ie)
        {
            Log.e(TAG, "publishDownloadThreadEnd StateException");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

        /**
         * The temporary folder is the save folder itself, so items get the same path for both.
         */
        public String getDownloadTempPath()
        {
            return this.getDownloadSavePath();
        }

    /**
     * 파일 저장 경로 반환
     *   - 지정된 SD Card 경로, 외부 저장소, 내부(Files) 저장소 순으로 우선 반환
     */
    public String getDownloadSavePath() //  SD Card 우선
    {
        // Tries the client's SD path first, then mounted external storage, then the app's internal
        // files folder. A failed mkdirs is only logged and the path is still returned. Example: SD
        // path "/mnt/sd" gives "/mnt/sd/" plus the folder name plus "/". Null is returned only if
        // an exception was thrown.
        String retVal = null;
        try
        {
            if (mUseSDCard && (mExternalSDPath.length() > 0))
            {
                File fcDir = new File(mExternalSDPath, SAVE_PATH_NAME);
                if (!fcDir.exists())
                {
                    if (!fcDir.mkdirs())
                    {
                        Log.e(TAG, "Problem creating Torvotro folder :" + fcDir.getPath());
                    }
                }
                retVal = mExternalSDPath + "/" + SAVE_PATH_NAME + "/";
            }
            else if (IsExternalMemoryAvailable()) // 할당된 SDCard Path가 없으면 기본 외부 저장소 사용
            {
                File fcDir = new File(Environment.getExternalStorageDirectory(), SAVE_PATH_NAME);
                if (!fcDir.exists())
                {
                    if (!fcDir.mkdirs())
                    {
                        Log.e(TAG, "Problem creating TorvoTro folder2 : " + fcDir.getPath());
                    }
                }
                retVal = Environment.getExternalStorageDirectory().toString() + "/" + SAVE_PATH_NAME + "/";
            }
            else // 외부 저장소가 없을 경우 내부 저장소에 할당
            {
                File intPath = this.getFilesDir();
                File fcDir = new File(intPath, SAVE_PATH_NAME);
                if (!fcDir.exists())
                {
                    if (!fcDir.mkdirs())
                    {
                        Log.e(TAG, "problem create TorvoTro folder");
                    }
                }
                retVal = intPath.getPath() + "/" + SAVE_PATH_NAME + "/";
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            retVal = null;
        }
        Log.d(TAG, "getDownloadSavePath  = " + retVal);
        return retVal;
    }

    /**
     * 저장 가능한 저장소(SD Card, 외부 우선)의 용량 반환(byte)
     */
    public long getCurrentStorageSize()
    {
        // Measures the same storage that getDownloadSavePath would choose. It returns 0 when any
        // call throws, so both download routines then report STORAGE_NOT_ENOUGH.
        long retVal = 0;
        try
        {
            if (mUseSDCard && (mExternalSDPath.length() > 0)) // SD Card 사용시 해당 경로의 용량
                retVal = new StatFs(mExternalSDPath).getAvailableBytes();
            else if(!IsExternalMemoryAvailable())
                retVal = this.getAvailableInternalMemorySize();
            else
                retVal = this.getAvailableExternalMemorySize();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Exception getCurrentStorageSize()");
        }
        return retVal;
    }


    /**
     * 다운로드 리스트를 UI에게 전달
     */
    private synchronized void sendCurrentDownloadList()
    {
        try
        {
            // The snapshot is built and broadcast under the service monitor, in insertion order,
            // so it matches the order items are downloaded.
            DownloadItemList itemList = new DownloadItemList();
            Iterator<String> nLoop = this.mDownloadList.keySet().iterator();
            while (nLoop.hasNext())
            {
                String filename = nLoop.next();
                DownloadItem item = this.mDownloadList.get(filename);
                Log.d(TAG, "sendCurrentDownloadList item: " + item.getFilename());
                itemList.add(item);
            }


            final int uiCount = mCallbacks.beginBroadcast();
            for (int i = 0; i < uiCount; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).onCallbackDownloadListState(itemList);
                }
                catch (RemoteException e)
                {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        }
        catch(IllegalStateException ie)
        {
            ie.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 다운로드 전송 파일을 UI에게 전달
     */
    private synchronized void sendDownloadFileRegister(String orgFilename)
    {
        // Broadcasts the client's original filename, not the key built by
        // CommonUtils.getNewBoardFileName.
        try
        {
            final int uiCount = mCallbacks.beginBroadcast();
            for (int i = 0; i < uiCount; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).onCallbackDownloadRegister( orgFilename );
                }
                catch (RemoteException e)
                {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        }
        catch(IllegalStateException ie)
        {
            ie.printStackTrace();
        }
    }
//      <--------- 외부 / 내부 저장소 조사 함수 Start ----------->
    /**
     * 외부 메모리 사용 가능 유무 반환
     */
    public static boolean IsExternalMemoryAvailable()
    {
        // Only MEDIA_MOUNTED counts; storage mounted read-only or not mounted makes the callers
        // fall back to internal storage.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 내부 저장소 전체용량 반환(byte)
     */
    public static long getTotalInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long totalBlocks = 0;
        // API 18 and later provide the long getters; older releases use the int getters, widened
        // to long before multiplying.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }
        else
        {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return totalBlocks * blockSize;
    }

    /**
     * 내부 저장소 사용 가능한 용량 반환(byte)
     */
    public static long getAvailableInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The int getters are widened to long on assignment, so the product is computed in long.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 외부 저장소 전체용량(byte) - 메모리카드 용량 반환
     */
    public long getTotalExternalMemorySize()
    {
        // Returns -1 when external storage is not mounted, so callers must not treat the result as
        // a byte count in that case.
        if(IsExternalMemoryAvailable())
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        }
        else
            return -1;
    }

    /**
     * 외부 사용 가능한 전체용량(byte)
     */
    public static long getAvailableExternalMemorySize()
    {
        // Returns -1 when external storage is not mounted; getCurrentStorageSize only calls this
        // after checking that it is mounted.
        if(IsExternalMemoryAvailable())
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = 0;
            long availableBlocks = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            }
            else
            {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            return availableBlocks * blockSize;
        }
        else
            return -1;
    }

    /**
     * SD Card 용량 반환
     */
    public static long getAvailableSDCardMemorySize()
    {
        // The mounted check covers primary external storage, while the size comes from the SD path
        // FCApplication reports.
        if(IsExternalMemoryAvailable())
        {
            File path = new File(FCApplication.getPathExternal_SD());
            StatFs stat = new StatFs(path.getPath());
            long blockSize = 0;
            long availableBlocks = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            }
            else
            {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            return availableBlocks * blockSize;
        }
        else
            return -1;
    }

    /**
     * Byte 를 용도에 따라 변환 KB / MB / GB 등
     * @param size
     */
    public static String FormatSize(long size)
    {
        // Divides by 1024 with whole-number truncation up to GB and inserts commas. Example:
        // 1,048,575 bytes gives 1023 KB and the text "1,023KB"; 5,368,709,120 bytes gives "5GB".
        // Sizes under 1024 get no suffix.
        String suffix = null;

        if (size >= 1024)
        {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024)
            {
                suffix = "MB";
                size /= 1024;
                if (size >= 1024)
                {
                    suffix = "GB";
                    size /= 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Commas go in from the right every three digits; a four-digit value such as 2000 becomes
        // "2,000".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0)
        {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    private boolean isMobile()
    {
        // Any state other than Wi-Fi counts as mobile, including no connection, so the LTE block
        // also applies while offline.
        boolean retVal = false;
        int type = NetworkStateReceiver.getCurrentState(this.getApplicationContext());
        if (type != NetworkStateReceiver.TYPE_WIFI)
            retVal = true;
        return retVal;
    }

    /**
     * The binder interface handed to every client by onBind; its methods run on binder threads,
     * apart from the service's main thread.
     */
    private final IBinder mDownloadServiceStub = new IDownloadServiceStub.Stub()
    {
        @Override
        public String getSavePath()
        {
            return getDownloadSavePath();
        }

        @Override
        public void setUse3G() {
            // Only enables mobile-data downloads; nothing in the stub switches it off again.
            mUse3G = true;
        }

        @Override
        public void setUseSDCard(String sdPath) {
            // A null or empty path switches SD use off and clears the path, and
            // getDownloadSavePath then falls back to external or internal storage.
            if (sdPath != null && sdPath.length() > 0) {
                mUseSDCard = true;
                mExternalSDPath = sdPath;
            } else {
                mUseSDCard = false;
                mExternalSDPath = "";
            }
        }

        @Override
        public boolean registerCallback(IDownloadServiceCallback callback)
        {
            // A null callback is ignored; both register and unregister return true whatever
            // happens.
            if (callback != null)
                mCallbacks.register(callback);
            return true;
        }

        @Override
        public boolean unregisterCallback(IDownloadServiceCallback callback)
        {
            if (callback != null)
                mCallbacks.unregister(callback);
            return true;
        }

        public boolean isDownloading()
        {
            return false;
        }

        /**
         * 다운로드 리스트를 요청
         */
        public void requestDownloaList()
        {
            // The list goes to every registered client, not only the caller.
            sendCurrentDownloadList();
        }

        public boolean isDownloadComplete(String idx, String filename, String fileSize) throws RemoteException
        {
            boolean retVal = false;
            // COMPLETE from either the queue or an exact-size file on disk gives true.
            DownloadItem.DOWNLOAD_FILE_STATE state = getFileState(idx, filename, fileSize);
            if(state.equals(DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE))
                retVal = true;

            return retVal;
        }

        public void deleteDownloadFileList()
        {
            // The keys are copied first, because removing entries from a LinkedHashMap while
            // iterating over its key set would throw ConcurrentModificationException. Items still
            // DOWNLOADING stay in the list.
            ArrayList<String> nRemoveList = new ArrayList<String>();
            Iterator<String> nLoop = mDownloadList.keySet().iterator();
            while (nLoop.hasNext())
            {
                String filename = nLoop.next();
                nRemoveList.add(filename);
            }

            nLoop = nRemoveList.iterator();
            while (nLoop.hasNext())
            {
                String filename = nLoop.next();
                DownloadItem item = mDownloadList.get(filename);
                if(item == null || item.getState() == DownloadItem.DOWNLOAD_FILE_STATE.DOWNLOADING)
                    continue;
                try
                {
                    String downloadPath = null;
                    if(item.getState() == DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE)
                        downloadPath = item.getSavePath() + item.getFilename(); // 최종폴더로 설정
                    else
                        downloadPath = item.getDownloadPath() + item.getFilename(); // 대기폴더

                    File downloadFile = new File(downloadPath);
                    removeDownloadList(filename);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // One list broadcast follows all the removals.
            sendCurrentDownloadList();
        }

        public void deleteDownloadFile(String filename)
        {
            // An active download cannot be removed here; its name is queued instead, and the
            // running transfer deletes the file and drops the item after its next chunk or poll.
            DownloadItem item = mDownloadList.get(filename);
            if(item == null)
                return;

            if(item.getState() == DownloadItem.DOWNLOAD_FILE_STATE.DOWNLOADING)
            {
                synchronized(mRequestDelFileList)
                {
                    mRequestDelFileList.add(filename);
                }
            }
            else
            {
                try
                {
                    String downloadPath = null;
                    if(item.getState() == DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE)
                        downloadPath = item.getSavePath() + item.getFilename(); // 최종폴더로 설정
                    else
                        downloadPath = item.getDownloadPath() + item.getFilename(); // 대기폴더

                    File downloadFile = new File(downloadPath);
                    removeDownloadList(filename);
                    sendCurrentDownloadList();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 다운로드 정지 요청
         */
        public void stopDownload(String filename)
        {
            // The name is queued only for a known item. For an item that is still waiting, the
            // name stays queued and stops that download after its first chunk or poll once it
            // starts.
            DownloadItem item =  mDownloadList.get(filename);
            if(item != null)
            {
                synchronized (mRequestStopFileList)
                {
                    mRequestStopFileList.add(filename);
                }
            }
        }

        public void stopAll()
        {
        }

        /**
         * 다운로드 정보 요청 및 응답
         * @param downType
         * @param idx
         * @param fileIndex
         * @param orgFilename
         * @param md5sum
         * @param downUrl
         * @param fileSize
         * @param limitSpeed
         */
        @Deprecated
        public void startDownloadSpeedLimit(String downType, String idx,  String fileIndex,
                               String orgFilename, String md5sum, String downUrl, String fileSize, String limitSpeed)
        {
            boolean threadStartToken = false;
            // valueOf throws IllegalArgumentException unless downType is exactly NOMAL or GRID,
            // before anything is queued.
            DOWN_TYPE dType = DOWN_TYPE.valueOf(downType);

            synchronized (DownloadService.this)
            {
                String filename = CommonUtils.getNewBoardFileName(orgFilename, idx);
                if(mDownloadList.containsKey(filename))
                {
                    DownloadItem item = mDownloadList.get(filename);
                    DownloadItem.DOWNLOAD_FILE_STATE state = item.getState();
                    if(state == DownloadItem.DOWNLOAD_FILE_STATE.STOPPING || state == DownloadItem.DOWNLOAD_FILE_STATE.STOPED)
                    {
                        item.setState(DownloadItem.DOWNLOAD_FILE_STATE.WAIT);
                        threadStartToken = true;
                        if(!item.getDownloadUrl().equals(downUrl))
                        {
                            item.setDownloadUrl(downUrl);
                            item.setUrlTime(System.currentTimeMillis());
                        }
                    }
                    else if(state == DownloadItem.DOWNLOAD_FILE_STATE.COMPLETE)
                    {
                        // 기 다운 완료된 파일은 다운로드를 다시 시작하지 않음
                        publishDownloadProgress(item);
                    }
                    else
                    {
                        threadStartToken = true;
                    }
                }
                else
                {
                    DownloadItem item = new DownloadItem();
                    item.setIdx(idx);
                    item.setFilename(filename);
                    item.setOrgFilename(orgFilename);
                    item.setMD5SUM(md5sum);
                    item.setDownloadUrl(downUrl);
                    item.setUrlTime(System.currentTimeMillis());    // 다운로드 시작시간 처리(URL 인증 체크 용)
                    // A non-numeric fileSize throws NumberFormatException here, before the item is
                    // added to the list.
                    item.setFileSize(Long.valueOf(fileSize));
                    item.setState(DownloadItem.DOWNLOAD_FILE_STATE.WAIT);
                    // Kept as text; startNomalDownloadFile parses it on every progress update, and
                    // a value of zero or less means no limit.
                    item.setLimitSpeed(limitSpeed);

                    item.setDownType(dType);
                    item.setFileIndex(fileIndex);

                    mDownloadList.put(filename, item);
                    threadStartToken = true;
                }
            }

            // startDownload runs after the lock on the list is released.
            if(threadStartToken)
                startDownload();

            // The register broadcast is sent on every call, including for items that are already
            // complete.
            sendDownloadFileRegister(orgFilename);
        }

    };

        /**
         * Runs on the handler's thread. Messages arrive in the order sent, so a worker's INIT is
         * always handled before the INFO and END messages it sends later.
         */
        private void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_INIT_MESSAGE: {
                    Log.d(TAG,"#####DOWNLOAD START MESSAGE ");

                    Context appContext = getApplicationContext() ;
                    Intent intent = new Intent(appContext , FileDownloadActivity.class);
                    // FLAG_CANCEL_CURRENT replaces the previous pending intent, so tapping the
                    // notification opens the download screen with a fresh intent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent , PendingIntent.FLAG_CANCEL_CURRENT);

                    this.mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        this.mBuilder = new NotificationCompat.Builder(DownloadService.this, "torvotro");
                    else
                        this.mBuilder = new NotificationCompat.Builder(DownloadService.this);

                    mBuilder.setContentTitle("다운로드 0%")
                            .setContentText((CharSequence) msg.obj)
                            .setTicker("파일시티에서 파일을 다운로드 하고 잇습니다.")
                            .setSmallIcon(R.drawable.torvotro_s)
                            .setProgress(100, 0, false)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

                    // Each item sends its own INIT, so the notification is rebuilt at 0% and the
                    // service re-enters the foreground with the same id.
                    startForeground(DOWNLOAD_NOTIFICATION_ID, this.mBuilder.build());
                    mIsNotiMessageUpate = true;
                }
                break;
                case DOWNLOAD_INFO_MESSAGE: {

                    // Progress that arrives before an INIT or after an END is dropped.
                    if(!mIsNotiMessageUpate)
                        return;
                    Log.d(TAG,"#####DOWNLOAD INFO MESSAGE ");

                    this.mBuilder.setTicker("파일시티에서 파일을 다운로드 하고 잇습니다.");
                    this.mBuilder.setProgress(100, msg.arg1, false);
                    this.mBuilder.setContentTitle("다운로드 " + String.valueOf(msg.arg1) + "%");
                    this.mBuilder.setContentText((CharSequence) msg.obj);

                    this.mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);


                    // Reposting under the same id updates the existing notification rather than
                    // adding one.
                    this.mNotifyManager.notify(DOWNLOAD_NOTIFICATION_ID, mBuilder.build());
                }
                break;
                case DOWNLOAD_END_MESSAGE: {
                    Log.d(TAG,"#####DOWNLOAD END MESSAGE ");
                    mIsNotiMessageUpate = false;
                    // The flag passed as true removes the notification together with leaving the
                    // foreground; the cancel also clears it by id.
                    stopForeground(true);
                    this.mNotifyManager.cancel(DOWNLOAD_NOTIFICATION_ID);
                }
                break;
            }
        }

    /**
     * Every bind receives the same stub instance, so all clients share one queue and one set of
     * callbacks.
     */
    @Override
    public IBinder onBind(Intent intent) { return mDownloadServiceStub; }

    public void onCreate()
    {
        // Created here, on the main thread, so notification work runs there, away from the
        // download threads.
        this.mDownNotifiHandler = new DownloadNotificationHandler(DownloadService.this);
        this.mRunningNotification = false;
        Log.d("", "onCreate");
    }

    public void onDestroy()
    {
        //cancel the notification
        stopForeground(true);
        if(this.mNotifyManager != null)
            this.mNotifyManager.cancel(DOWNLOAD_NOTIFICATION_ID);
        else
        {
            this.mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (this.mNotifyManager != null)
                this.mNotifyManager.cancel(DOWNLOAD_NOTIFICATION_ID);
        }
        // kill unregisters all callbacks, so later broadcasts from still-running workers reach no
        // one.
        mCallbacks.kill();

        // 서비스 종료시 모든 스레드 종료
        this.stopDownThread();
    }

    /**
     * Pairs a thread with a state flag that is written by Stop on another thread and read by the
     * download loops, hence volatile.
     */
    private class DownloadThread
    {
        Thread mThread;
        volatile DOWNLOAD_THREAD_STATE mState;
        /**
         * In single mode the loop polls for work every second and keeps running until it is
         * interrupted or marked REQ_FINISH. In multi mode it handles at most one item, or none if
         * nothing is waiting, and then exits. On exit it announces the end and removes its map
         * entry.
         */
        void Start(boolean multi)
        {
            mThread = new Thread( () ->
            {
                String threadName = null;
                DownloadThread.this.mState = DOWNLOAD_THREAD_STATE.RUNNING;
                publishDownloadThreadBegin();
                while (true)
                {
                    try
                    {
                        // Checked at the top of each round, so a stop that arrives between items
                        // ends the worker before it picks another.
                        if (Thread.interrupted() || DownloadThread.this.mState == DOWNLOAD_THREAD_STATE.REQ_FINISH) break;
                        DownloadItem item = DownloadService.this.getNextDownloadItem();
                        if (item == null)
                        {
                            if (!multi)
                            {
                                Thread.sleep(1000);
                                continue;
                            }
                        }
                        else
                        {
                            // The item stays waiting, so in single mode the error is republished
                            // about once a second until the network recovers.
                            if (!DownloadService.this.IsNetworkStateOk())
                            {
                                DownloadService.this.publishNetworkError("error");
                            }
                            else
                            {
                                try
                                {
                                    // This name must equal the worker's key in
                                    // mDownloadThreadList, because getThreadState looks up
                                    // REQ_FINISH by it.
                                    if(multi)
                                        threadName = item.getFilename();
                                    else
                                        threadName = SINGLE_FILE_THREAD;
                                    // INIT is sent before the transfer starts, so the foreground
                                    // notification exists before any INFO message.
                                    if (DownloadService.this.mDownNotifiHandler != null)
                                    {

                                        Message msg = DownloadService.this.mDownNotifiHandler.obtainMessage();
                                        msg.what = DOWNLOAD_INIT_MESSAGE;
                                        msg.obj = item.getFilename();
                                        DownloadService.this.mDownNotifiHandler.sendMessage(msg);
                                    }

                                    if (item.getDownType() == DOWN_TYPE.NOMAL)
                                        DownloadService.this.startNomalDownloadFile(item, threadName);
                                    else
                                        DownloadService.this.startGridDownloadFile(item, threadName);
                                }
                                catch (Exception e)
                                {
                                    // 다운로드 예외는 무시하고 아래 정리 작업만 수행
                                }
                                finally
                                {
                                    // 일반다운로드 파일경로 MediaStore Scan
                                    if (DownloadService.this.getDownloadSavePath() != null)
                                    {
                                        String scanPath = DownloadService.this.getDownloadSavePath() + item.getFilename();
                                        DMediaScanner scanner = new DMediaScanner(DownloadService.this.getApplicationContext());
                                        scanner.startScan(scanPath);
                                    }

                                    // 전송 완료시 완료 핸들러 보냄
                                    if (DownloadService.this.mDownNotifiHandler != null)
                                    {
                                        Message msg = DownloadService.this.mDownNotifiHandler.obtainMessage();
                                        msg.what = DOWNLOAD_END_MESSAGE;
                                        DownloadService.this.mDownNotifiHandler.sendMessage(msg);
                                    }
                                }
                            }
                            // A one-second pause after each item; in single mode the loop then
                            // continues to the next waiting item.
                            Thread.sleep(1000);
                            if(!multi)
                                continue;
                        }
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        break; // Stop interrupted the wait: the worker ends
                    }
                    // 동시다운로드 스레드는 한 번 처리 후 종료
                    break;
                }

                // The end broadcast and the map removal both use threadName, which stays null if
                // no item was processed.
                DownloadService.this.publishDownloadThreadEnd(threadName);
                DownloadService.this.removeThreadList(threadName);
            });

            mThread.start();
        }

        public void Stop()
        {
            // Interrupts the thread, drops the reference and sets REQ_FINISH, so the download
            // loops stop at their next check; a second call finds mThread null and does nothing.
            if(mThread != null)
            {
                if(mThread.isAlive() || !mThread.isInterrupted())
                {
                    mThread.interrupt();
                    mThread = null;
                    DownloadThread.this.mState = DOWNLOAD_THREAD_STATE.REQ_FINISH;
                }
            }
        }
    }



}
