/*
 * NanoHTTPD calls serve for each request. serve maps the path to a file, either in one of the two
 * folders under FileUtil.getDlnaRootPath() or as an item of ContentTree found by its id. serveFile
 * then turns that file and an optional Range header into a fixed-length response, and serve adds
 * the DLNA headers.
 */
package kr.co.torvotro.webhard.dlna.dms;

import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import kr.co.torvotro.webhard.dlna.utill.FileUtil;

import org.fourthline.cling.support.model.Res;

/**
 * Serves the local media server's files: "/video-item-<n>" (the shared video, with Range
 * requests so renderers can seek), "/thumbnail/<name>" and "/subtitle/<name>". It listens from
 * construction until stop().
 */
public class HttpServer extends NanoHTTPD {

    private static final String TAG = "DMSHttpServer";

    private static final String CONTENT_FEATURES = "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000";

    public HttpServer(int port) throws IOException {
        super(port);
        // Starting in the constructor means creating the server already binds the port; an
        // IOException, such as a port in use, leaves no server.
        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Log.d(TAG, "Request " + session.getMethod() + " " + uri);

        File file = null;
        String mime = null;
        String transferMode = "Interactive";

        if (uri.startsWith(FileUtil.THUMBNAIL_PATH + "/")) {
            file = getFolderFile(FileUtil.THUMBNAIL_PATH, uri);
            mime = "image/jpeg";
        } else if (uri.startsWith(FileUtil.SUBTITLE_PATH + "/")) {
            file = getFolderFile(FileUtil.SUBTITLE_PATH, uri);
            mime = "text/srt";
        } else {
            // Any other path is looked up by the text after the leading "/", so "/video-item-3"
            // finds node "video-item-3". Containers and unknown ids give 404.
            ContentNode node = ContentTree.getNode(uri.substring(1));
            if (node != null && node.isItem() && node.getFullPath() != null) {
                file = new File(node.getFullPath());
                Res res = node.getItem().getFirstResource();
                // The MIME type comes from the item's protocolInfo; for example,
                // "http-get:*:video/x-matroska:*" gives "video/x-matroska". Without one it is
                // video/mp4.
                mime = res != null && res.getProtocolInfo() != null ? res.getProtocolInfo().getContentFormat() : "video/mp4";
                // Media files are marked Streaming, while thumbnails and subtitles stay
                // Interactive.
                transferMode = "Streaming";
            }
        }

        // Missing paths, deleted files and directories all give 404.
        if (file == null || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
        }

        try {
            // NanoHTTPD stores header names in lower case, so "range" finds a Range header.
            Response res = serveFile(file, mime, session.getHeaders().get("range"));
            res.addHeader("transferMode.dlna.org", transferMode);
            res.addHeader("contentFeatures.dlna.org", CONTENT_FEATURES);
            res.addHeader("Access-Control-Allow-Origin", "*");
            return res;
        } catch (IOException e) {
            Log.e(TAG, "Cannot serve " + uri, e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "Internal Error");
        }
    }

    /**
     * A file directly inside the given folder of the DLNA root; null for any other path.
     */
    private static File getFolderFile(String folder, String uri) {
        String name = uri.substring(folder.length() + 1);
        // Empty names, names with "/" and names with ".." give null, so the name stays a single
        // entry of the folder; "/subtitle/../x" gives null.
        if (name.length() == 0 || name.contains("/") || name.contains("..")) return null;
        return new File(FileUtil.getDlnaRootPath() + folder, name);
    }

    /**
     * The whole file (200), or the first range of a "bytes=" Range header (206); 416 when the
     * range lies outside the file.
     */
    private Response serveFile(File file, String mime, String range) throws IOException {
        long size = file.length();
        long start = 0;
        long end = size - 1;
        boolean partial = false;

        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring("bytes=".length()).trim();
            int comma = spec.indexOf(',');
            // Only the first range of a multi-range request is served.
            if (comma >= 0) spec = spec.substring(0, comma).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // The suffix form "bytes=-500" on a 2000-byte file serves 1500-1999; a suffix
                    // larger than the file starts at 0.
                    start = Math.max(0, size - Long.parseLong(spec.substring(1).trim()));
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash).trim());
                    String endStr = spec.substring(dash + 1).trim();
                    // An end past the file is cut to the last byte; "bytes=100-99999" on 2000
                    // bytes serves 100-1999.
                    if (endStr.length() > 0) end = Math.min(size - 1, Long.parseLong(endStr));
                }
                // A spec without "-" is ignored, and the whole file is sent with 200.
                partial = dash >= 0;
            } catch (NumberFormatException e) {
                // Unparsable numbers also fall back to the whole file with 200.
                partial = false;
            }
            if (partial && (start >= size || start > end)) {
                Response res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
                res.addHeader("Content-Range", "bytes */" + size);
                return res;
            }
        }

        FileInputStream in = new FileInputStream(file);
        Response res;
        if (partial) {
            long skipped = 0;
            // skip may move less than asked, so it loops; an answer of 0 or less ends the loop.
            while (skipped < start) {
                long n = in.skip(start - skipped);
                if (n <= 0) break;
                skipped += n;
            }
            // For example, start 100 and end 1999 give length 1900.
            long length = end - start + 1;
            res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, length);
            res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + size);
        } else {
            // The open stream is handed to NanoHTTPD, which sends size bytes from it.
            res = newFixedLengthResponse(Response.Status.OK, mime, in, size);
        }
        // Sent on full responses too, so clients learn they may ask for ranges.
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }
}
