// Stand-in for the Cast framework (play-services-cast-framework), which loads its work from Google
// Play services that these machines lack; a Chromecast is a device. Plain stand-in written from the
// callers in this project.
package com.google.android.gms.cast;

import android.content.Context;

public class TextTrackStyle {
    public static final int WINDOW_TYPE_NONE = 0;
    public static final int EDGE_TYPE_OUTLINE = 1;

    private int mForegroundColor;
    private int mBackgroundColor;
    private int mWindowType;
    private int mWindowColor;
    private int mEdgeType;
    private int mEdgeColor;
    private float mFontScale = 1f;

    /** No device caption settings are read here: the default style. */
    public static TextTrackStyle fromSystemSettings(Context context) {
        return new TextTrackStyle();
    }

    public void setForegroundColor(int color) {
        mForegroundColor = color;
    }

    public int getForegroundColor() {
        return mForegroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setWindowType(int windowType) {
        mWindowType = windowType;
    }

    public void setWindowColor(int color) {
        mWindowColor = color;
    }

    public void setEdgeType(int edgeType) {
        mEdgeType = edgeType;
    }

    public int getEdgeType() {
        return mEdgeType;
    }

    public void setEdgeColor(int color) {
        mEdgeColor = color;
    }

    public void setFontScale(float fontScale) {
        mFontScale = fontScale;
    }

    public float getFontScale() {
        return mFontScale;
    }
}
