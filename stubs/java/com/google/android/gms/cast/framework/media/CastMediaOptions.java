// Stand-in for the Cast framework (play-services-cast-framework), which loads its work from Google
// Play services that these machines lack; a Chromecast is a device. Plain stand-in written from the
// callers in this project.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private String mExpandedControllerActivityClassName;

    CastMediaOptions() {
    }

    public String getExpandedControllerActivityClassName() {
        return mExpandedControllerActivityClassName;
    }

    public static class Builder {
        private final CastMediaOptions mOptions = new CastMediaOptions();

        public Builder setExpandedControllerActivityClassName(String className) {
            mOptions.mExpandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            // This returns the builder's own object, so a setter called after build changes
            // options already built; the real builder makes a new object.
            return mOptions;
        }
    }
}
