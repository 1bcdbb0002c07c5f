// Stand-in for the Cast framework (play-services-cast-framework), which loads its work from Google
// Play services that these machines lack; a Chromecast is a device. Plain stand-in written from the
// callers in this project.
package com.google.android.gms.cast;

import java.util.Locale;

public class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int SUBTYPE_SUBTITLES = 1;

    private final long mId;
    private final int mType;
    private String mName;
    private int mSubtype;
    private String mContentId;
    private String mLanguage;

    MediaTrack(long id, int type) {
        mId = id;
        mType = type;
    }

    public long getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public static class Builder {
        private final MediaTrack mTrack;

        /**
         * Any track type is taken here; the library's builder throws IllegalArgumentException for
         * a type it does not know.
         */
        public Builder(long trackId, int trackType) {
            mTrack = new MediaTrack(trackId, trackType);
        }

        public Builder setName(String name) {
            mTrack.mName = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            mTrack.mSubtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) {
            mTrack.mContentId = contentId;
            return this;
        }

        public Builder setLanguage(Locale locale) {
            mTrack.mLanguage = locale.toLanguageTag();
            return this;
        }

        public MediaTrack build() {
            return mTrack;
        }
    }
}
