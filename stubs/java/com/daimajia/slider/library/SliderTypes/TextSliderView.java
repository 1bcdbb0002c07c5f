// Stand-in for the daimajia slider (com.daimajia.slider.library; served only for the old support
// library, which cannot sit beside AndroidX). Small working replacement written from the callers in
// this project.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tv.torvotro.webhard.filecitystreaming5.R;

/** A slide with its image and, at the bottom, the (empty) description bar, id description_layout. */
public class TextSliderView extends BaseSliderView {
    public TextSliderView(Context context) {
        super(context);
    }

    private int dp(int value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView() {
        FrameLayout slide = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        slide.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // No description text is placed in the bar here; the library's TextSliderView shows the
        // slide's description in it.
        LinearLayout descriptionLayout = new LinearLayout(mContext);
        descriptionLayout.setId(R.id.description_layout);
        descriptionLayout.setBackgroundColor(0x77000000);
        slide.addView(descriptionLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(24), Gravity.BOTTOM));
        bindEventAndShow(slide, image);
        return slide;
    }
}
