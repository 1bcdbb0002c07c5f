/*
 * Serves the current stream content over local HTTP, answering with either the whole file or one
 * byte range, while StreamResponse fetches each body from DownManager. serve reads the file size
 * and name from DownManager's stream content info, so setStreamContentInfo must run before any
 * request arrives. Each ranged request stops the ranged response before it, and parseRange reduces
 * the Range header to one start/end pair clamped to the file size.
 */
package kr.co.brarania.libnexgs.streaming;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentLinkedDeque;

import kr.co.brarania.libnexgs.manager.DownManager;

/**
 * BRARANIA Stream Server Class.<br>
 * NanoHTTPD  상속하여 구현됨.
 */
public final class StreamServer extends NanoHTTPD {
    /**
     * Server Identifier.
     */
    private final String serverName = "NANO_MNAT_SERVER";

    /**
     * 요청 횟수.
     */
    private int requestCount = 0;

    /**
     * 전송 중인 Partial Response 목록.
     */
    private ConcurrentLinkedDeque<Response> pendingResponses = new ConcurrentLinkedDeque<Response>();

    /**
     * Streaming Server Port.
     */
    public int port;

    /**
     * Download Manager.
     */
    private DownManager downManager;

    /**
     * Private Constructor.
     *
     * @param port Stream Server Port.
     */
    private StreamServer(final int port) {
        super(port);

        try {
            // Binds the port that DownManager found free and then released; if binding fails, the
            // exception is only printed.
            this.start();

            // Set only after start succeeds, so on failure port stays 0 and getPort returns 0.
            this.port = port;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Default Public Constructor.
     *
     * @param port           Stream Server Port.
     * @param newDownManager Download Manager.
     */
    public StreamServer(final int port, final DownManager newDownManager) {
        this(port);
        this.downManager = newDownManager;
    }

    /**
     * Server Method Override.
     * Streaming Server Media 및 Meta Data 처리.
     *
     * @param session NanoHTTPD IHTTPSession.
     * @return Stream Response.
     */
    @Override
    public Response serve(final IHTTPSession session) {
        // The running count becomes the requestId of each partial response.
        requestCount++;
        final long slen = downManager.getStreamContentInfo().getFilesize();

        Response res;
        final String mime = URLConnection.guessContentTypeFromName(
                downManager.getStreamContentInfo().getFilename()
        );
        final String contentRange = session.getHeaders().get("range");
        final long[] range = contentRange == null
                ? null : parseRange(contentRange, slen);

        // A missing Range header or one parseRange rejects both lead to a full 200 response.
        if (range == null) {
            res = new StreamResponse(Response.Status.OK, mime, slen, 0,
                    downManager);
            res.addHeader("Accept-Ranges", "bytes");
            res.addHeader("Content-Length", String.valueOf(slen));
        } else {
            long st = range[0];
            long end = range[1];

            // Both ends are inclusive: bytes=100-199 gives 100 bytes.
            long dataLen = end - st + 1;

            res = new StreamResponse(Response.Status.PARTIAL_CONTENT, mime,
                    dataLen, st, downManager);
            ((StreamResponse) res).requestId = requestCount;

            res.addHeader("Accept-Ranges", "bytes");
            res.addHeader("Content-Length", String.valueOf(dataLen));
            res.addHeader("Content-Range",
                    "bytes " + String.valueOf(st) + "-"
                            + String.valueOf(end) + "/" + String.valueOf(slen));

            // 이전 Partial Response 전송 중지.
            StreamResponse previous = (StreamResponse) pendingResponses.poll();
            if (previous != null) {
                previous.stopped = true;
            }
            // Each ranged request polls one response and adds one, so the deque holds at most the
            // newest partial response; setting stopped ends the older send loop at its next check.
            pendingResponses.add(res);
        }

        return res;
    }

    /**
     * Range Header 해석.
     *
     * @param header Range Header 값.
     * @param size   전체 Data Size.
     * @return 시작/끝 위치, 해석할 수 없거나 범위를 벗어나면 null.
     */
    private static long[] parseRange(final String header, final long size) {
        // Keeps the text after '=': "bytes=0-499" becomes "0-499".
        String spec = header.substring(header.indexOf("=") + 1).trim();
        final int comma = spec.indexOf(',');
        // Only the first range of a multi-range header is served.
        if (comma >= 0) {
            spec = spec.substring(0, comma).trim();
        }
        final int dash = spec.indexOf('-');
        long st;
        long end;
        try {
            // A bare number such as "500" runs to the end of the file.
            if (dash < 0) {
                st = Long.parseLong(spec);
                end = size - 1;
            } else if (dash == 0) {
                final long suffix = Long.parseLong(spec.substring(1).trim());
                if (suffix <= 0) {
                    return null;
                }
                // Suffix form: size 1000 and "-300" give 700-999; a suffix larger than the size
                // starts at 0.
                st = Math.max(0, size - suffix);
                end = size - 1;
            } else {
                st = Long.parseLong(spec.substring(0, dash).trim());
                final String endStr = spec.substring(dash + 1).trim();
                end = endStr.isEmpty() ? size - 1 : Long.parseLong(endStr);
            }
        } catch (NumberFormatException nfe) {
            return null;
        }
        // Clamps an end past the file: size 1000 and "0-5000" give 0-999.
        if (end > size - 1) {
            end = size - 1;
        }
        // With size 0, end becomes -1, so every range returns null.
        if (st < 0 || st > end) {
            return null;
        }
        return new long[]{st, end};
    }
}
