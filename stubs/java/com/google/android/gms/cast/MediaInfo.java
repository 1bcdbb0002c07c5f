// Stand-in for the Cast framework (play-services-cast-framework), which loads its work from Google
// Play services that these machines lack; a Chromecast is a device. Plain stand-in written from the
// callers in this project. This class keeps what a load describes.
package com.google.android.gms.cast;

import java.util.List;

public class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    /**
     * Starts at NONE here; the library's MediaInfo starts at STREAM_TYPE_INVALID, which has no
     * constant in this stub.
     */
    private int mStreamType = STREAM_TYPE_NONE;
    private String mContentType;
    private MediaMetadata mMetadata;
    private List<MediaTrack> mMediaTracks;
    private long mStreamDuration = -1;
    private TextTrackStyle mTextTrackStyle;

    MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public String getContentType() {
        return mContentType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public List<MediaTrack> getMediaTracks() {
        return mMediaTracks;
    }

    public long getStreamDuration() {
        return mStreamDuration;
    }

    public TextTrackStyle getTextTrackStyle() {
        return mTextTrackStyle;
    }

    public void setTextTrackStyle(TextTrackStyle textTrackStyle) {
        mTextTrackStyle = textTrackStyle;
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            mInfo.mMediaTracks = mediaTracks;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            mInfo.mStreamDuration = duration;
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}
