package kr.co.brarania.libnexgs.manager;

import android.content.Context;

import kr.co.brarania.libnexgs.vo.HttpDownStatus;
import kr.co.brarania.mnat.dto.IntWrapper;
import kr.co.brarania.mnat.util.JNICall;

/**
 * MNAT 다운로드 관리 핸들러
 * <br><b>libmnat.so</b>
 */
public class httpDownManager {
    /**
     * Http Manager Tag.
     */
    private static final String TAG = "BRARANIA_HTTPDOWN_MANAGER";

    /**
     * Singleton Object.
     */
    private static httpDownManager sInstance;

    /**
     * Android Context.
     */
    private Context context = null;

    /**
     * 생성자
     *
     * <br><b>libmnat.so</b>
     */
    public httpDownManager() {
        try {
            // The native library is loaded on every construction, not only through getInstance,
            // because the constructor is public.
            System.loadLibrary("mnat");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * httpDownManager 객체 가져오기.
     * 멀티스레드 비 허용을 위해 synchronized.
     * sInstance가 null인 경우에만 객체 만들기.
     *
     * @return sInstance.
     */
    public static synchronized  httpDownManager getInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if(sInstance == null) {
            sInstance = new httpDownManager();
        }
        return sInstance;
    }

    /**
     * HTTP 다운로드 상태 정보 조회
     * @param httpDown HTTP 다운로드 상태 클래스 객체
     *
     * <br><b>libmnat.so</b>
     */

    public void getHttpDownState(final HttpDownStatus httpDown) {
        IntWrapper speed = new IntWrapper();
        IntWrapper downSize = new IntWrapper();
        IntWrapper speed3s = new IntWrapper();
        IntWrapper limSpeed = new IntWrapper();
        IntWrapper state = new IntWrapper();
        // This is the same native call as DownManager.getHttpDownstate. The message is returned
        // and the numbers arrive through the wrappers.
        String errMsg = JNICall.GetHttpDownState(
                speed, downSize, speed3s, limSpeed, state
        );
        httpDown.setSpeed(speed.getInt());
        httpDown.setDownSize(downSize.getInt());
        httpDown.setSpeed3s(speed3s.getInt());
        httpDown.setLimSpeed(limSpeed.getInt());
        httpDown.setState(state.getInt());
        httpDown.setErrMsg(errMsg);
    }

    /**
     * 객체 해제하기.
     */
    public void release() {
        // Only the shared reference is cleared. No download is stopped here; stopDownloadHttp does
        // that.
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
     * HTTP 다운로드를 시작합니다.
     * @param chname 다운로드할 채널 이름, 시작 경로
     * @param filename 다운로드할 컨텐츠 경로
     * @param seq_id filename 컨텐츠의 seq_id
     * @param serverport http 다운로드 포트 번호
     * @return 다운로드 결과 정보를 리턴 utf-8 포맷
     *
     * <br><b>libmnat.so</b>
     */
    public String startDownloadHttp(final String chname, final String filename, final int seq_id, final int serverport) {
        // The arguments pass straight to the native call, and the returned string is its reply.
        return JNICall.StartDownloadHttp(chname, filename, seq_id, serverport);
    }

    /**
     * HTTP 다운로드를 중지 합니다.
     * @return 에러 메시지
     *
     * <br><b>libmnat.so</b>
     */
    public String stopDownloadHttp() {
        return JNICall.StopDownloadHttp();
    }
}
