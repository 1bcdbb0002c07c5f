package kr.co.torvotro.webhard.filecitystreaming4.view;

/**
 * The interface On button callback.
 */
public interface OnButtonCallback {
    /**
     * Callbacks for a thumbnail click by position and for a download request with URL, name and
     * uuid.
     */
    ;
    /**
     * 썸네일 클릭 이벤트
     * @param position 썸네일 위치
     */
    public void OnButtonClick(int position);

    /**
     * 파일 다운로드
     * @param url 파일 URL
     * @param title 파일 명
     */
    public void OnCallbackDownload(String url, String title, String uuid);
}
