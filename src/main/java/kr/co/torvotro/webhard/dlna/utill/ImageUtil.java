/*
 * Takes a frame of a video with ThumbnailUtils, names the JPEG after the item id, and writes it
 * under the DLNA root, where the HTTP server can serve it by the same relative path.
 */
package kr.co.torvotro.webhard.dlna.utill;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Video thumbnails for the local media server.
 */
public class ImageUtil {

    /**
     * A small frame of the video, or null when none can be taken.
     */
    public static Bitmap getThumbnailForVideo(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Path of a video's thumbnail, relative to the DLNA root and starting with "/", e.g.
     * "/thumbnail/video-item-12.jpg". It is at once the URL path on the local HTTP server and,
     * through saveBitmapWithFilePathSuffix, the place the file is saved. The id alone names the
     * file; the video path is not needed for it.
     */
    public static String getSaveVideoFilePath(String videoPath, String id) {
        return FileUtil.THUMBNAIL_PATH + "/" + id + ".jpg";
    }

    /**
     * Saves the bitmap as JPEG at the DLNA root plus the given suffix.
     */
    public static void saveBitmapWithFilePathSuffix(Bitmap bitmap, String suffix) throws IOException {
        // A null bitmap, as getThumbnailForVideo gives when no frame can be taken, becomes an
        // IOException, so callers handle a single failure path.
        if (bitmap == null) throw new IOException("No thumbnail for " + suffix);
        // The suffix is appended as it is, so it must start with "/", as the result of
        // getSaveVideoFilePath does.
        File file = new File(FileUtil.getDlnaRootPath() + suffix);
        // Makes the thumbnail folder if it is missing, so saving does not depend on
        // createSDCardDir having run first.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
