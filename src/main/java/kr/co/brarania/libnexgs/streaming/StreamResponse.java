package kr.co.brarania.libnexgs.streaming;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kr.co.brarania.libnexgs.manager.DownManager;

/**
 * BRARANIA NanoHTTPD Response Class 구현.<br>
 * fi.iki.elonen NanoHTTPD Lib 상속하여 구현됨.
 */
public final class StreamResponse extends NanoHTTPD.Response {
    /**
     * Response Headers.
     */
    private final Map<String, String> headers = new HashMap<String, String>();

    /**
     * Response Mime Type.
     */
    private String mimeType;

    /**
     * Response Status.
     */
    private IStatus status;

    /**
     * Response Input Stream.
     */
    private InputStream inputStream;

    /**
     * 전송할 Data Size.
     */
    private long dataSize;

    /**
     * 전송 시작 위치.
     */
    private long offset;

    /**
     * 전송 중지 여부.
     */
    volatile boolean stopped = false;

    /**
     * 요청 번호.
     */
    int requestId = 0;

    /**
     * 최초 읽기 여부.
     */
    private boolean firstRead;

    /**
     * Download Manager.
     */
    private DownManager downManager;

    /**
     * Private Constructor.
     * Response Mime Type과 Data Size 지정.
     *
     * @param newStatus   Response Status.
     * @param newMimeType Response Mime Type.
     * @param newDataSize Response Data Size.
     * @param newOffset   전송 시작 위치.
     */
    private StreamResponse(final IStatus newStatus, final String newMimeType,
                           final long newDataSize, final long newOffset) {
        // No data stream is given to the base class. The body is pulled from downManager in send.
        super(newStatus, newMimeType, null, newDataSize);
        this.mimeType = newMimeType;
        this.status = newStatus;
        this.inputStream = null;
        this.dataSize = newDataSize;
        this.offset = newOffset;
        firstRead = true;
    }

    /**
     * Default Public Constructor.
     * Response Mime Type과 Data Size 지정.
     *
     * @param newStatus      Response Status.
     * @param newMimeType    Response Mime Type.
     * @param newDataSize    Response Data Size.
     * @param newOffset      전송 시작 위치.
     * @param newDownManager Download Manager.
     */
    protected StreamResponse(final IStatus newStatus, final String newMimeType,
                             final long newDataSize, final long newOffset,
                             final DownManager newDownManager) {
        this(newStatus, newMimeType, newDataSize, newOffset);
        this.downManager = newDownManager;
    }

    /**
     * Stream Response Header Add.
     *
     * @param name  Header Name.
     * @param value Header Value.
     */
    @Override
    public void addHeader(final String name, final String value) {
        // Headers are kept here rather than in the base class, because send writes them itself.
        headers.put(name, value);
    }

    /**
     * Response 전송.
     *
     * @param outputStream Stream.
     */
    @Override
    protected void send(final OutputStream outputStream) {
        final String mime = mimeType;
        final SimpleDateFormat gmtFrmt = new SimpleDateFormat(
                "E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US
        );
        gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            // This Error is not caught by the IOException handler below, so it escapes send.
            if (status == null) {
                throw new Error("sendResponse(): Status cannot be null");
            }

            final PrintWriter pw = new PrintWriter(new BufferedWriter(
                    new OutputStreamWriter(outputStream, "UTF-8")), false
            );
            pw.print("HTTP/1.1 " + status.getDescription() + "\r\n");

            if (mime != null) {
                pw.print("Content-Type: " + mime + "\r\n");
            }

            // A Date header is added only when none was set.
            if (headers == null || headers.get("Date") == null) {
                pw.print("Date: " + gmtFrmt.format(new Date()) + "\r\n");
            }

            if (headers != null) {
                for (final String key : headers.keySet()) {
                    final String value = headers.get(key);
                    pw.print(key + ": " + value + "\r\n");
                }
            }

            sendContentLengthHeaderIfNotAlreadyPresent(
                    pw, headers, 0
            );
            pw.print("\r\n");
            pw.flush();
            outputStream.flush();

            try {
                long nwr = 0;
                // Loops until dataSize bytes are written or serve marks this response stopped
                // because a newer range request arrived.
                while (nwr < dataSize && !stopped) {
                    // offset + nwr is the absolute file position. For example, offset 800 after
                    // 100 written bytes reads from 900.
                    byte[] b = downManager.read(offset + nwr, firstRead);

                    // firstRead is true only on the first read of this response.
                    firstRead = false;

                    // A null or empty chunk means the data is not there yet. Wait 5 ms and ask
                    // again from the same position.
                    if (b != null && b.length != 0) {
                        int nw = (int) Math.min(b.length, dataSize - nwr);

                        outputStream.write(b, 0, nw);
                        outputStream.flush();
                        nwr += nw;
                    } else {
                        Thread.sleep(5);
                    }
                }
            } catch (Exception ioe) {
                // Any failure in the loop, including a closed client or an interrupt, ends the
                // body early. The headers have already been sent with the full length.
                ioe.printStackTrace();
            }

            if (inputStream != null) {
                try {
                    if (!(inputStream instanceof Closeable)) {
                        throw new IllegalArgumentException("Unknown object to close");
                    }
                    ((Closeable) inputStream).close();
                } catch (final IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        } catch (final IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
