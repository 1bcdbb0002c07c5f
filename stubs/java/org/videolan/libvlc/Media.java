// Stand-in for libvlc's org.videolan.libvlc.Media: a media is its URI. Nothing is decoded; the
// player stand-in reads from the URI when it plays. Written from the callers in this project.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final LibVLC mLibVLC;
    final Uri mUri;
    private boolean mReleased = false;

    public Media(LibVLC libVLC, Uri uri) {
        mLibVLC = libVLC;
        mUri = uri;
    }

    /** The player that was given this media keeps its own reference, so nothing is lost here. */
    public void release() {
        mReleased = true;
    }

    /**
     * A bare holder with public fields; libvlc's VideoTrack extends Media.Track and also carries
     * frame rate fields.
     */
    public static class VideoTrack {
        public int width;
        public int height;
        public int sarNum;
        public int sarDen;
        public int orientation;

        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int TopRight = 1;
            public static final int BottomLeft = 2;
            public static final int BottomRight = 3;
            public static final int LeftTop = 4;
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
            public static final int RightBottom = 7;
        }
    }
}
