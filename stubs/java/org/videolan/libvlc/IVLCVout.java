// Stand-in for libvlc's org.videolan.libvlc.IVLCVout (video output of the native renderer, which
// is not rebuilt): it keeps the video view, the window size and the layout listener.
// Written from the callers in this project.
package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Only the methods used here; libvlc's also has detachViews, areViewsAttached and callback
 * registration.
 */
public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void attachViews();

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void setWindowSize(int width, int height);

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                              int visibleHeight, int sarNum, int sarDen);
    }

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }
}
