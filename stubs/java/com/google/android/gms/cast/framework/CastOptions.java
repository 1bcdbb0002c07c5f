// Stand-in for the Cast framework (play-services-cast-framework), which loads its work from Google
// Play services that these machines lack; a Chromecast is a device. Plain stand-in written from the
// callers in this project.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private String mReceiverApplicationId;
    private CastMediaOptions mCastMediaOptions;

    CastOptions() {
    }

    public String getReceiverApplicationId() {
        return mReceiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return mCastMediaOptions;
    }

    public static class Builder {
        private final CastOptions mOptions = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            mOptions.mReceiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            mOptions.mCastMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return mOptions;
        }
    }
}
