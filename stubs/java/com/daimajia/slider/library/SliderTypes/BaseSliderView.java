// Stand-in for the daimajia slider (com.daimajia.slider.library; served only for the old support
// library, which cannot sit beside AndroidX). Small working replacement written from the callers in
// this project.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/** One slide: an image from a drawable resource, with a click listener and a bundle of extras. */
public abstract class BaseSliderView {
    protected final Context mContext;
    private int mImageRes = 0;
    private ScaleType mScaleType = ScaleType.Fit;
    private OnSliderClickListener mClickListener;
    private Bundle mBundle;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(int res) {
        mImageRes = res;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public abstract View getView();

    /** Shows the image in the target and makes the whole slide report clicks. */
    protected void bindEventAndShow(final View slide, ImageView target) {
        // Only a drawable resource is shown here, set directly on the view; the library loads its
        // image through Picasso and can also take a URL or a file.
        if (mImageRes != 0) target.setImageResource(mImageRes);
        target.setScaleType(mScaleType == ScaleType.Fit ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
        slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) mClickListener.onSliderClick(BaseSliderView.this);
            }
        });
    }

    /**
     * Only Fit and CenterCrop exist here; the library also has CenterInside and FitCenterCrop.
     */
    public enum ScaleType {
        Fit, CenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
