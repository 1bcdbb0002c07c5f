/*
 * Builds the paths of the local media server's working folders on external storage, creates those
 * folders on demand, and checks whether a file starts the way an MP4 does. Every path is rebuilt
 * from Environment on each call, so the helpers share no state.
 */
package kr.co.torvotro.webhard.dlna.utill;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Folders of the local media server. Thumbnails and converted subtitles are kept under a hidden
 * folder beside the downloads, and the HTTP server serves them under the same relative paths.
 */
public class FileUtil {

    /** URL path (and folder under the DLNA root) of the video thumbnails. */
    public static final String THUMBNAIL_PATH = "/thumbnail";
    /** URL path (and folder under the DLNA root) of the converted subtitles. */
    public static final String SUBTITLE_PATH = "/subtitle";

    /**
     * Root folder of the files the local media server makes, e.g. /sdcard/TorvoTro/.dlna.
     */
    public static String getDlnaRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/TorvoTro/.dlna";
    }

    /**
     * Absolute path of a converted subtitle file, e.g. "<md5>.srt" -> /sdcard/TorvoTro/.dlna/subtitle/<md5>.srt.
     */
    public static String getSaveSubtitleFilePath(String fileName) {
        return getDlnaRootPath() + SUBTITLE_PATH + "/" + fileName;
    }

    /**
     * Creates the thumbnail and subtitle folders when create is true. Returns whether both exist.
     */
    public static boolean createSDCardDir(boolean create) {
        // With create false this only checks, so it can test for the folders without making them.
        File thumb = new File(getDlnaRootPath() + THUMBNAIL_PATH);
        File subtitle = new File(getDlnaRootPath() + SUBTITLE_PATH);
        if (create) {
            thumb.mkdirs();
            subtitle.mkdirs();
        }
        // The result is read back from the disk. It is true both when mkdirs made the folders and
        // when they already existed, and false when making them failed.
        return thumb.isDirectory() && subtitle.isDirectory();
    }

    /**
     * True when the file is an ISO base media file (MP4): the box type "ftyp" at offset 4.
     */
    public static boolean checkFileEncodingMP4(String path) {
        byte[] head = new byte[8];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int read = 0;
            // read may return fewer bytes than asked, so the loop runs until all eight are in. A
            // file shorter than eight bytes ends the stream first and gives false.
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) return false;
                read += n;
            }
            // Bytes 0 to 3 hold the size of the first box and are not checked.
            return head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
