// Stand-in for com.github.rubensousa.previewseekbar_lib (a seek bar with a preview frame; this
// package is not published anywhere). Small working replacement written from the callers in this
// project.
package com.github.rubensousa.previewseekbar_lib;

public interface PreviewView {
    void setPreviewLoader(PreviewLoader previewLoader);

    void addOnPreviewChangeListener(OnPreviewChangeListener listener);

    interface OnPreviewChangeListener {
        void onStartPreview(PreviewView previewView, int progress);

        void onStopPreview(PreviewView previewView, int progress);

        void onPreview(PreviewView previewView, int progress, boolean fromUser);
    }
}
