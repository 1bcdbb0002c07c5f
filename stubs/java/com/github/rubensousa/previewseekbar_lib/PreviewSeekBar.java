// Stand-in for com.github.rubensousa.previewseekbar_lib (a seek bar with a preview frame; this
// package is not published anywhere). Small working replacement written from the callers in this
// project.
// While the user drags, the bar tells its OnPreviewChangeListeners of start, progress and stop,
// asks its PreviewLoader for the position, and shows the frame layout named by its
// app:previewFrameLayout attribute (a view of the same parent or window), hiding it at the stop.
// A listener given to setOnSeekBarChangeListener is told too.
package com.github.rubensousa.previewseekbar_lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.torvotro.webhard.filecitystreaming5.R;

public class PreviewSeekBar extends AppCompatSeekBar implements PreviewView, SeekBar.OnSeekBarChangeListener {
    private final List<OnPreviewChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private PreviewLoader mPreviewLoader;
    private OnSeekBarChangeListener mExtraListener;
    private int mFrameLayoutId = View.NO_ID;
    private boolean mPreviewing = false;

    public PreviewSeekBar(Context context) {
        this(context, null);
    }

    public PreviewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreviewSeekBar);
            mFrameLayoutId = a.getResourceId(R.styleable.PreviewSeekBar_previewFrameLayout, View.NO_ID);
            a.recycle();
        }
        super.setOnSeekBarChangeListener(this);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mExtraListener = listener;
    }

    @Override
    public void setPreviewLoader(PreviewLoader previewLoader) {
        mPreviewLoader = previewLoader;
    }

    @Override
    public void addOnPreviewChangeListener(OnPreviewChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    private View previewFrame() {
        if (mFrameLayoutId == View.NO_ID) return null;
        View frame = getParent() instanceof View ? ((View) getParent()).findViewById(mFrameLayoutId) : null;
        return frame != null ? frame : getRootView().findViewById(mFrameLayoutId);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mPreviewing && mPreviewLoader != null) mPreviewLoader.loadPreview(progress, getMax());
        for (OnPreviewChangeListener l : mListeners) l.onPreview(this, progress, fromUser);
        if (mExtraListener != null) mExtraListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mPreviewing = true;
        // Shown before the listeners hear of it, so what they decide about the frame stands.
        View frame = previewFrame();
        if (frame != null) frame.setVisibility(View.VISIBLE);
        for (OnPreviewChangeListener l : mListeners) l.onStartPreview(this, getProgress());
        if (mPreviewLoader != null) mPreviewLoader.loadPreview(getProgress(), getMax());
        if (mExtraListener != null) mExtraListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mPreviewing = false;
        View frame = previewFrame();
        if (frame != null) frame.setVisibility(View.GONE);
        for (OnPreviewChangeListener l : mListeners) l.onStopPreview(this, getProgress());
        if (mExtraListener != null) mExtraListener.onStopTrackingTouch(seekBar);
    }
}
