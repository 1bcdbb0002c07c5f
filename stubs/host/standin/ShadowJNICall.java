// Stand-in for the native library mnat (libmnat.so, the grid download engine behind JNICall):
// a Robolectric shadow, listed in src/test/resources/robolectric.properties, that gives the natives
// the app calls a Java body. It fetches from the grid server the code names (domain, port, path)
// with ranged HTTP GETs: the whole-file download slots write the save path, the stream fills the
// cache file and hands the bytes back. The empty libmnat.so made by build/resources.sh only lets
// System.loadLibrary("mnat") succeed.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.brarania.mnat.dto.IntWrapper;
import kr.co.brarania.mnat.util.JNICall;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = JNICall.class, isInAndroidSdk = false)
public class ShadowJNICall {
    // status codes as GridControl.GRID_DOWN_STATUS reads them
    static final int REDY = 0, CONNECTING = 1, SENDING = 2, COMPLETED = 3, STOPED = 4, ERROR = 5;
    static final int CHUNK = 64 * 1024;

    /** One whole-file download slot ("download1"). */
    static class Whole implements Runnable {
        String url;
        File save;
        long fileSize;
        volatile int status = REDY;
        volatile boolean stop;
        volatile long startTime;
        volatile long startSize;
        volatile HttpURLConnection conn;
        Thread thread;

        @Override
        public void run() {
            try (RandomAccessFile f = new RandomAccessFile(save, "rw")) {
                long have = f.length();
                conn = open(url, have);
                int code = conn.getResponseCode();
                if (code == 416 && have >= fileSize) {
                    status = COMPLETED;
                    return;
                }
                if (code >= 400) throw new IOException("HTTP " + code);
                if (code == 200 && have > 0) {
                    f.setLength(0);
                    have = 0;
                }
                f.seek(have);
                startSize = have;
                startTime = System.currentTimeMillis();
                status = SENDING;
                byte[] buf = new byte[CHUNK];
                try (InputStream in = conn.getInputStream()) {
                    int n;
                    while (!stop && (n = in.read(buf)) > 0) {
                        f.write(buf, 0, n);
                    }
                }
                if (!stop) status = f.length() >= fileSize ? COMPLETED : ERROR;
            } catch (IOException e) {
                if (!stop) status = ERROR;
            }
        }
    }

    private static final Map<String, Whole> slots = new HashMap<>();

    // the one stream
    private static String streamUrl;
    private static File streamCache;
    private static long streamSize;
    private static RandomAccessFile cache;
    private static HttpURLConnection streamConn;
    private static InputStream streamIn;
    private static long streamPos;

    /** GET url; with from > 0 asks for "Range: bytes=from-". */
    static HttpURLConnection open(String url, long from) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        if (from > 0) c.setRequestProperty("Range", "bytes=" + from + "-");
        return c;
    }

    /** http://domain:port/path with the signed fields as the query. */
    static String gridUrl(String domain, int port, String path, String siteId, String fileId, long fileSize, String mk, String rtime, int etime) {
        return "http://" + domain + ":" + port + path + "?siteid=" + enc(siteId) + "&fileid=" + enc(fileId)
                + "&filesize=" + fileSize + "&mk=" + enc(mk) + "&rtime=" + enc(rtime) + "&etime=" + etime;
    }

    private static String enc(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Whole slot(String name) {
        synchronized (slots) {
            return slots.get(name);
        }
    }

    @Implementation
    protected static int SetDownloadInfoWhole(String domain, int port, String path, String siteId, String savePath, String fileId, long fileSize, String mk, String rtime, int etime, String slot) {
        StopDownloadWhole(slot);
        Whole w = new Whole();
        w.url = gridUrl(domain, port, path, siteId, fileId, fileSize, mk, rtime, etime);
        w.save = new File(savePath);
        w.fileSize = fileSize;
        synchronized (slots) {
            slots.put(slot, w);
        }
        return 0;
    }

    /** "downloaded" when the file is already whole, "succ_down" once the transfer runs. */
    @Implementation
    protected static String StartDownloadWhole(String slot) {
        Whole w = slot(slot);
        if (w == null) return "fail_no_info";
        if (w.thread != null && w.thread.isAlive()) return "succ_down";
        if (w.save.length() >= w.fileSize) {
            w.status = COMPLETED;
            return "downloaded";
        }
        if (w.save.getParentFile() != null) w.save.getParentFile().mkdirs();
        w.stop = false;
        w.status = CONNECTING;
        w.thread = new Thread(w, "mnat-" + slot);
        w.thread.start();
        return "succ_down";
    }

    @Implementation
    protected static int GetStatus(String slot) {
        Whole w = slot(slot);
        return w == null ? REDY : w.status;
    }

    @Implementation
    protected static long GetCurrentFileSize(String slot) {
        Whole w = slot(slot);
        return w == null ? 0 : w.save.length();
    }

    /** KB/s since the transfer began; remain gets the seconds left. */
    @Implementation
    protected static long GetSpeed(IntWrapper remain, String slot) {
        Whole w = slot(slot);
        if (w == null || w.status != SENDING) {
            remain.setInt(0);
            return 0;
        }
        long have = w.save.length();
        long ms = Math.max(1, System.currentTimeMillis() - w.startTime);
        long bytesPerSec = (have - w.startSize) * 1000 / ms;
        remain.setInt(bytesPerSec > 0 ? (int) ((w.fileSize - have) / bytesPerSec) : 0);
        return bytesPerSec / 1024;
    }

    /** Cancels the transfer, keeping the partial file; the status becomes STOPED. */
    @Implementation
    protected static void StopDownloadWhole(String slot) {
        Whole w = slot(slot);
        if (w == null || w.thread == null || !w.thread.isAlive()) return;
        w.stop = true;
        w.status = STOPED;
        HttpURLConnection c = w.conn;
        if (c != null) c.disconnect();
        try {
            w.thread.join(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Prepares the stream: the grid file and its cache file. 0 is ok. */
    @Implementation
    protected static synchronized int SetDownloadInfo(String domain, int port, String path, String siteId, String cacheFile, String fileId, long fileSize, String mk, String rtime, int etime) {
        StopDownload();
        try {
            streamCache = new File(cacheFile);
            if (streamCache.getParentFile() != null) streamCache.getParentFile().mkdirs();
            cache = new RandomAccessFile(streamCache, "rw");
        } catch (IOException e) {
            return -1;
        }
        streamUrl = gridUrl(domain, port, path, siteId, fileId, fileSize, mk, rtime, etime);
        streamSize = fileSize;
        return 0;
    }

    /** The local store of the stream: its cache file. */
    @Implementation
    protected static synchronized String GetHashInfo(int position) {
        return streamCache == null ? "" : streamCache.getPath();
    }

    /**
     * Up to CHUNK bytes of the stream from offset, or null when none can be had now (the caller
     * asks again). A jump, or priority, starts a new ranged GET at offset.
     */
    @Implementation
    protected static synchronized byte[] RequestMediaData(long offset, boolean priority) {
        if (streamUrl == null || offset < 0 || offset >= streamSize) return null;
        try {
            if (streamIn == null || priority || offset != streamPos) {
                closeStream();
                streamConn = open(streamUrl, offset);
                int code = streamConn.getResponseCode();
                if (code != 206 && !(code == 200 && offset == 0)) {
                    closeStream();
                    return null;
                }
                streamIn = streamConn.getInputStream();
                streamPos = offset;
            }
            byte[] b = new byte[(int) Math.min(CHUNK, streamSize - offset)];
            int n = streamIn.read(b);
            if (n <= 0) {
                closeStream();
                return null;
            }
            streamPos += n;
            cache.seek(offset);
            cache.write(b, 0, n);
            return n == b.length ? b : Arrays.copyOf(b, n);
        } catch (IOException e) {
            closeStream();
            return null;
        }
    }

    /** Stops the stream's fetch; RequestMediaData gives nothing until the next SetDownloadInfo. */
    @Implementation
    protected static synchronized void StopDownload() {
        closeStream();
        streamUrl = null;
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException e) {
            }
            cache = null;
        }
    }

    private static void closeStream() {
        if (streamConn != null) streamConn.disconnect();
        streamConn = null;
        streamIn = null;
    }
}
