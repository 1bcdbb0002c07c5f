/*
 * Declares static native methods whose bodies are linked by JNI, plus two Java helpers that each
 * do blocking network work on a new worker thread. Both helpers use one pattern: the worker
 * appends its answer to a local StringBuilder, and the caller waits up to 10 seconds with join,
 * interrupts the worker and returns the text. An empty string means there was no answer.
 * resolveDns returns one resolved address, and sendPost returns the body lines of an HTTPS
 * request. Beyond locals, they touch only the JVM-wide preferIPv4Stack property, which each worker
 * sets before doing its network work.
 */
package kr.co.brarania.mnat.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import kr.co.brarania.mnat.dto.IntWrapper;
import kr.co.brarania.mnat.dto.TrafficCounter;

public class JNICall {

    /**
     * JNI links each native method by its package, class and method name, so renaming or moving
     * any of them breaks the link to its native body.
     */
    public static native void SendTrafficAll();

    public static native void GetTraffic(TrafficCounter gpriTo, TrafficCounter gpriFrom);

    public static native int StartDownloadFS(int downloadMode, int peerMode);

    public static native int StartDownload(int downloadMode, int peerMode);

    public static native void StopDownload();

    public static native String StartDownloadHttp(String peerId, String hashCode, int maxTraffic, int uploadPeerCount);

    public static native String StopDownloadHttp();

    public static native int GetStatus(String hashCode);

    public static native int Status();

    public static native String IsExistFile();

    /**
     * The IntWrapper arguments are mutable holders, so one native call can hand several int
     * results back to Java, which passes a plain int by value.
     */
    public static native void GetCurrentPeerInfo(IntWrapper peerCount, IntWrapper blockSize, IntWrapper complete, IntWrapper peerIndex);

    public static native String GetHttpDownState(IntWrapper peerCount, IntWrapper blockSize, IntWrapper complete, IntWrapper receivedSize, IntWrapper totSize);

    public static native String GetHashInfo(int position);

    public static native String StartInit(String uploadSaveDir, int mediaType, String daemonHost, String playId, String cliIp, long subtitleType, long movFileOffset);

    public static native long GetCurrentFileSize(String uniqueFileId);

    public static native int SetDownloadInfo(String saveDirPath, int mediaType, String daemonHost, String playId, String cliIp, String neotvSysCodeStr01, long neotvSysStatus02, String neotvSysMsgCode03, String neotvSubMsgCode04, int neotvServiceType05);

    public static native long ReceiveSize();

    public static native void GetCurrentPeerInfoWhole(IntWrapper peerCount, IntWrapper blockSize, IntWrapper complete, IntWrapper peerIndex, String uniqueFileId);

    public static native int SetDownloadInfoWhole(String saveDirPath, int mediaType, String neotvUserHost, String playId, String cliIp, String neotvSysCodeStr01, long neotvSysStatus02, String neotvSysMsgCode03, String neotvSubMsgCode04, int neotvServiceType05, String neotvUserIdStr10);

    public static native String StartDownloadWhole(String uniqueFileId);

    public static native void StopDownloadWhole(String uniqueFileId);

    public static native double Speed(IntWrapper speedType);

    public static native long GetSpeed(IntWrapper peerCount, String uniqueFileId);

    public static native byte[] RequestMediaData(long offset, boolean priorityRequest);

    public static native int DownloadSubtitle(String neotvUserHost, int neotvUserPort, String playId, String cliIp, long sizeUpper, long sizeLower, String savePath);

    public static String getAppFilesDir() {
        return "";
    }

    public static String getAppDataFilesDir() {
        return "";
    }

    /**
     * Resolves domain on a worker thread and returns one address as text, preferring an IPv4 one.
     * The caller blocks for at most 10 seconds, and the result is empty if the lookup fails or
     * times out.
     */
    public static String resolveDns(final String domain) {
        // The builder gives the anonymous Runnable a final slot it can append its answer to; only
        // the worker writes to it.
        final StringBuilder dnsResult = new StringBuilder("");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                System.setProperty("java.net.preferIPv4Stack", "true");
                try {
                    String ipAddress = "";
                    InetAddress[] addrs = Inet4Address.getAllByName(domain);
                    // stop at the first address that is not IPv6
                    for (InetAddress addr : addrs) {
                        ipAddress = addr.getHostAddress();
                        if (!addr.getHostAddress().contains(":"))    break;
                    }
                    dnsResult.append(ipAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            t.start();
            t.join(10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A worker still blocked in the lookup may keep running after this method has returned.
        t.interrupt();

        return dnsResult.toString();
    }

    /**
     * Sends a PUT request and returns the response lines. contentsData goes out as the User-Agent
     * header and date as ReqDate. The result is empty on an exception, a "fail" body, a status
     * of 400 or above, or no answer within the 10 second wait.
     */
    public static String sendPost(boolean proxyUse, boolean gzip, final String domain, final int port, final String path, final String contentsData, final int readTime, final int connectTime, final String date) {
        // Collects the body lines, and is cleared to empty whenever the request counts as failed.
        final StringBuilder response = new StringBuilder("");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                System.setProperty("java.net.preferIPv4Stack", "true");
                HttpsURLConnection conn = null;
                InputStream is = null;
                InputStreamReader isr = null;
                BufferedReader br = null;
                try {
                    // Calling init with three nulls makes the context use the platform's default
                    // key managers, trust managers and random source.
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, null);
                    if (proxyUse) {
                        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(domain, port));
                        URL url = new URL("https://" + path);

                        conn = (HttpsURLConnection) url.openConnection(proxy);
                    } else {
                        URL url = new URL("https://" + domain + ":" + port + "/" + path);

                        conn = (HttpsURLConnection) url.openConnection();
                    }
                    conn.setRequestMethod("PUT");
                    conn.setRequestProperty("Accept", "text/html, */*");
                    conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("User-Agent", contentsData);
                    conn.setRequestProperty("ReqDate", date);
                    // The timeouts are fixed here at 7 s to connect and 4 s per read, so a slow
                    // server can outlast the caller's 10 s wait, which then returns empty.
                    conn.setConnectTimeout(7000);
                    conn.setReadTimeout(4000);
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setInstanceFollowRedirects(true);
                    conn.setSSLSocketFactory(sc.getSocketFactory());

                    // With gzip set, the body is decompressed as it is read; a body that is not
                    // gzip data makes the GZIPInputStream constructor throw, which ends in an
                    // empty result.
                    if (gzip) {
                        is = new GZIPInputStream(conn.getInputStream());
                    } else {
                        is = conn.getInputStream();
                    }

                    if (is == null) is = conn.getInputStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    String buffer = "";
                    // Each line is trimmed and ended with CRLF, so a body of "  ok \n" comes back
                    // as "ok\r\n".
                    while ((buffer = br.readLine()) != null) {
                        response.append(buffer.trim()).append("\r\n");
                    }

                    // The whole body is trimmed before the comparison, so a single line "fail",
                    // even with blank lines around it, also empties the result.
                    if (response.toString().trim().equals("fail")) {
                        response.setLength(0);
                    } else {
                        int status = conn.getResponseCode();
                        if (status >= 400) response.setLength(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each close is guarded and its exception ignored, so one failure stops
                    // neither the other closes nor the disconnect.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception e) {
                        }
                    }
                    if (isr != null) {
                        try {
                            isr.close();
                        } catch (Exception e) {
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });

        try {
            t.start();
            t.join(10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        t.interrupt();

        // A worker still running may still be appending, so its partial body is not used.
        return t.isAlive() ? "" : response.toString();
    }
}
