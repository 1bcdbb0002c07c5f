package kr.co.brarania.libnexgs.manager;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import kr.co.brarania.libnexgs.streaming.StreamServer;
import kr.co.brarania.libnexgs.util.StreamDownloader;
import kr.co.brarania.libnexgs.vo.HttpDownStatus;
import kr.co.brarania.libnexgs.vo.PeerStatus;
import kr.co.brarania.libnexgs.vo.SpeedStatus;
import kr.co.brarania.libnexgs.vo.StreamContentInfo;
import kr.co.brarania.libnexgs.vo.Subtitle;
import kr.co.brarania.mnat.dto.IntWrapper;
import kr.co.brarania.mnat.util.JNICall;

/**
 * BRARANIA Downloader Manager Class.<br>
 * 같은 프로젝트 하위 디렉토리의 JNICall을 활용.<br>
 * Streaming Data Download 기능,<br>
 * HTTP Download Manager 기능 및 Subtitle을 다운로드 함.<br>
 * 주 모듈로 사용되므로 sInstance로 구현됨.<br>
 * Stream Server 가동 및 중지를 함.<br>
 * MainActivity에 context가 설정되어야 함.
 */
public class DownManager {
    /**
     * Manager Tag.
     */
    private static final String TAG = "BRARANIA_DOWN_MANAGER";

    /**
     * Singleton Object.
     */
    private static DownManager sInstance;

    /**
     * Android Context.
     */
    private Context context = null;

    /**
     * Stream Server.
     */
    private StreamServer nanoServer;

    /**
     * Stream Downloader.
     */
    private StreamDownloader downLoader;

    /**
     * Streaming Data Info.
     */
    private StreamContentInfo streamContentInfo;

    /**
     * Download Data Info.
     */
    private StreamContentInfo downloadContentInfo;

    /**
     * Default Private Constructor.
     */
    private DownManager() {
        // The server is started with this instance before downLoader is assigned.
        nanoServer = newNanoServer();
        downLoader = new StreamDownloader();
    }

    /**
     * DownManager 객체 가져오기.
     * 멀티스레드 비 허용을 위해 synchronized.
     * sInstance가 null인 경우에만 객체 만들기.
     *
     * @return sInstance.
     */
    public static synchronized DownManager getInstance() {
        // Only getInstance creates the object. After release clears it, the next call builds a new
        // server and downloader.
        if (sInstance == null) {
            sInstance = new DownManager();
        }

        return sInstance;
    }

    /**
     * Stream Server 객체 만들기.
     *
     * @return StreamServer Object.
     */
    private StreamServer newNanoServer() {
        StreamServer nanoServer = null;

        try {
            // Binding port 0 lets the system choose a free port. The socket is closed so
            // StreamServer can bind the same number. Returns null if this probe throws.
            ServerSocket s = new ServerSocket(0);
            int port = s.getLocalPort();
            s.close();
            nanoServer = new StreamServer(port, this);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return nanoServer;
    }

    /**
     * Download Media data 요청.
     *
     * @param offset    Download할 data의 시작 위치.
     * @param firstRead start 재시작 시 최초 다운로드.
     * @return Download된 Data.
     */
    public byte[] RequestMediaData(final long offset, final boolean firstRead) {
        return downLoader.requestMediaData(offset, firstRead);
    }

    /**
     * JNI Subtitle 다운로드 요청.<br>
     * JNI를 이용하여 Subtitle Data를 다운로드 한다.
     *
     * @param info Subtitle 다운로드 정보.
     * @return Download Result.
     */
    public int downloadSubtitle(final Subtitle info) {
        return JNICall.DownloadSubtitle(
                info.getServerdomain(), info.getServerport(), info.getServerfilepath(),
                info.getSiteid(), info.getSiteFileId(), info.getFilesize(), info.getFileName()
        );
    }

    /**
     * Get Current File Size.
     *
     * @param fileName File Name.
     * @return Current File Size.
     */
    public long getCurrentFileSize(final String fileName) {
        return JNICall.GetCurrentFileSize(fileName);
    }

    /**
     * Get Current Peer Info.
     *
     * @param peerStatus JNI Peer Status.
     */
    public void getCurrentPeerInfo(final PeerStatus peerStatus) {
        IntWrapper serverCount = new IntWrapper();
        IntWrapper serverSpeed = new IntWrapper();
        IntWrapper peerCount = new IntWrapper();
        IntWrapper peerSpeed = new IntWrapper();
        // The native call fills the IntWrapper out-parameters, which are then copied into
        // peerStatus.
        JNICall.GetCurrentPeerInfo(serverCount, serverSpeed, peerCount, peerSpeed);

        peerStatus.setServerCount(serverCount.getInt());
        peerStatus.setServerSpeed(serverSpeed.getInt());
        peerStatus.setPeerCount(peerCount.getInt());
        peerStatus.setPeerSpeed(peerSpeed.getInt());
    }

    /**
     * 다운로드 Peer 상태 정보 가져오기.
     *
     * @param peerStatus JNI Peer Status.
     * @param fileName   File Name.
     */
    public void getCurrentPeerInfoWhole(final PeerStatus peerStatus,
                                        final String fileName) {
        IntWrapper serverCount = new IntWrapper();
        IntWrapper serverSpeed = new IntWrapper();
        IntWrapper peerCount = new IntWrapper();
        IntWrapper peerSpeed = new IntWrapper();
        JNICall.GetCurrentPeerInfoWhole(serverCount, serverSpeed, peerCount, peerSpeed, fileName);

        peerStatus.setServerCount(serverCount.getInt());
        peerStatus.setServerSpeed(serverSpeed.getInt());
        peerStatus.setPeerCount(peerCount.getInt());
        peerStatus.setPeerSpeed(peerSpeed.getInt());
    }

    /**
     * Stream Downloader 유틸 클래스 가져오기.
     *
     * @return Stream Downloader.
     */
    public StreamDownloader getDownLoader() {
        return downLoader;
    }

    /**
     * Hash Info 가져오기.
     *
     * @param numPeer 연결 Peer 번호.
     * @return Hash Information.
     */
    public String getHashInfo(final int numPeer) {
        // Side effect: the returned path becomes the downloader's secondary path and switches the
        // downloader to local mode.
        downLoader.secondaryPath = JNICall.GetHashInfo(numPeer);
        downLoader.localMode = true;
        return downLoader.secondaryPath;
    }

    /**
     * HTTP Download State 가져오기.
     *
     * @param httpDown HTTP Download 정보.
     */
    public void getHttpDownstate(final HttpDownStatus httpDown) {
        IntWrapper speed = new IntWrapper();
        IntWrapper downsize = new IntWrapper();
        IntWrapper speed3s = new IntWrapper();
        IntWrapper limspeed = new IntWrapper();
        IntWrapper state = new IntWrapper();

        // The error message is the return value. The numbers come back through the wrappers.
        String errmsg = JNICall.GetHttpDownState(speed, downsize, speed3s, limspeed, state);
        httpDown.setSpeed(speed.getInt());
        httpDown.setDownSize(downsize.getInt());
        httpDown.setState(state.getInt());
        httpDown.setSpeed3s(speed3s.getInt());
        httpDown.setLimSpeed(limspeed.getInt());
        httpDown.setErrMsg(errmsg);
    }

    /**
     * Get Downloader Streaming Port.
     *
     * @return Streaming Port.
     */
    public int getPort() {
        // This is 0 when the server could not start.
        return nanoServer.port;
    }

    /**
     * Stream Server 가져오기.
     *
     * @return StreamServer
     */
    public StreamServer getServer() {
        return nanoServer;
    }

    /**
     * Download 속도 정보 가져오기.
     *
     * @param speed    JNI Down 정보.
     * @param filename File Name.
     */
    public void getSpeed(final SpeedStatus speed, final String filename) {
        IntWrapper remainTime = new IntWrapper();
        speed.setSpeed(
                JNICall.GetSpeed(remainTime, filename)
        );
        speed.setRemainTime(remainTime.getInt());
    }

    /**
     * 다운로드 상태 가져오기.
     *
     * @param filename File Name.
     * @return Status.
     */
    public int getStatus(final String filename) {
        return JNICall.GetStatus(filename);
    }

    /**
     * Get Streaming File Info.
     *
     * @return StreamContent Info.
     */
    public StreamContentInfo getStreamContentInfo() {
        return streamContentInfo;
    }

    /**
     * Streaming Data Path.
     *
     * @return Streaming Data Path.
     */
    public String getStreamingDataPath() {
        File dir = context.getExternalFilesDir("caches");
        return dir.getAbsolutePath();
    }

    /**
     * Streaming URL 가져오기.
     *
     * @return Streaming URL.
     */
    public String getStreamingUrl() {
        String downfile = streamContentInfo.getStreamFileName();
        String nopath = downfile.substring(downfile.lastIndexOf("/") + 1);
        String streamFileName = streamContentInfo.getFilename();
        String fileExt = streamFileName.substring(streamFileName.lastIndexOf(".") + 1);

        return "http://localhost:" + getPort()
                + "/streaming/" + nopath + ".".concat(fileExt);
    }

    /**
     * Read Streaming Data.
     *
     * @param offset    Data Offset.
     * @param firstRead start 재시작 시 최초 다운로드.
     * @return Data.
     */
    public byte[] read(final long offset, final boolean firstRead) {
        // The stream server reads through this method, not through RequestMediaData.
        return downLoader.requestMediaDataOrNull(offset, firstRead);
    }

    /**
     * 객체 해제하기.
     */
    public void release() {
        // Connections are closed and the server stopped before the native download is stopped.
        // Afterwards this instance has no server or downloader.
        nanoServer.closeAllConnections();
        nanoServer.stop();
        nanoServer = null;
        stopDownload();
        downLoader = null;
        sInstance = null;
    }

    /**
     * Android Context 설정하기.
     *
     * @param androidContext Context.
     */
    public void setContext(final Context androidContext) {
        this.context = androidContext;
    }

    /**
     * Download File Info 설정하기.
     *
     * @param info      StreamContent Info.
     * @param password  Download 비밀번호.
     * @return Download File Set 결과.
     */
    public int setDownloadInfoWhole(final StreamContentInfo info,
                                    final String password) {
        // The whole-file download info is kept apart from streamContentInfo, so setting it does
        // not change what the stream server serves.
        this.downloadContentInfo = info;
        return JNICall.SetDownloadInfoWhole(
                info.getServerdomain(), info.getServerport(),
                info.getServerfilepath(), info.getSiteid(),
                info.getDownloadFileName(), String.valueOf(info.getFileid()),
                info.getFilesize(), info.getMk(),
                info.getRtime(), info.getEtime(),
                password
        );
    }

    /**
     * Streaming File Info 설정하기.
     *
     * @param info StreamContent Info.
     * @return Download Info Set 결과.
     */
    public int setStreamContentInfo(final StreamContentInfo info) {
        // setContext must be called before this method and before getStreamingDataPath.
        String path = context.getExternalFilesDir("caches").getAbsolutePath();
        String serverFilepath = info.getServerfilepath();
        // Keeps only the last path part for both separators, so "a/b\\c.mp4" becomes "c.mp4",
        // stored under the caches directory.
        String filePath = serverFilepath.substring(
                serverFilepath.lastIndexOf("/") + 1
        );
        filePath = filePath.substring(filePath.lastIndexOf("\\") + 1);

        String streamFileName = path + "/" + filePath;
        info.setStreamFileName(streamFileName);
        // The content info and the downloader file name are set before the native call, so they
        // change even when that call reports failure.
        this.streamContentInfo = info;
        downLoader.filePath = info.getStreamFileName();
        return JNICall.SetDownloadInfo(
                info.getServerdomain(), info.getServerport(),
                info.getServerfilepath(), info.getSiteid(),
                info.getStreamFileName(), String.valueOf(info.getFileid()),
                info.getFilesize(), info.getMk(),
                info.getRtime(), info.getEtime()
        );
    }

    /**
     * Streaming 다운로드 시작하기.
     *
     * @param duration Duration.
     * @param limit    Limit.
     * @param callback Callback 사용 여부.
     * @return 다운로드 시작 결과.
     */
    public int startDownloadDec(final int duration,
                                final int limit,
                                final boolean callback) {
        // duration, limit and callback are passed unchanged to the downloader.
        return downLoader.startDownload(duration, limit, callback);
    }

    /**
     * HTTP Download 시작하기.
     *
     * @param localEv       HTTP Active X Object.
     * @param filename      File Name.
     * @param callbackUrl   Callback URL.
     * @param searchtime    Search Time.
     * @return HTTP Download Result.
     */
    public String startDownloadHttp(final String localEv,
                                    final String filename,
                                    final int callbackUrl,
                                    final int searchtime) {
        return JNICall.StartDownloadHttp(localEv, filename, callbackUrl, searchtime);
    }

    /**
     * 컨텐츠 다운로드 시작하기.
     *
     * @param filename 다운로드할 File Name.
     * @return 다운로드 시작 결과.
     */
    public String startDownloadWhole(final String filename) {
        return JNICall.StartDownloadWhole(filename);
    }

    /**
     * 다운로드 중지하기.
     */
    public void stopDownload() {
        JNICall.StopDownload();
    }

    /**
     * HTTP Download 중지하기.
     *
     * @return HTTP Download Stop 결과.
     */
    public String stopDownloadHttp() {
        return JNICall.StopDownloadHttp();
    }

    /**
     * Downloading 중인 파일 다운로드 중지하기.
     *
     * @param filename 다운로드할 File Name.
     */
    public void stopDownloadWhole(final String filename) {
        JNICall.StopDownloadWhole(filename);
    }
}
