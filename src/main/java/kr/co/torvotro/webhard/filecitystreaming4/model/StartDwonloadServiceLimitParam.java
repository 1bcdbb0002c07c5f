/*
 * Plain holder of strings describing a download request: the speed limit, download-only fields and
 * shared file details.
 */
package kr.co.torvotro.webhard.filecitystreaming4.model;

public class StartDwonloadServiceLimitParam {
    public     String limit;

    // 다운로드
    public String init;
    public String hash;
    public String downType;

    // 공통
    public String filename;
    public String fileSize;
    public String downloadUrl;
    public String bbsno; // 파일정보
    public String fileno; // 파일정보
}
