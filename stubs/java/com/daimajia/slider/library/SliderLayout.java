// Stand-in for the daimajia slider (com.daimajia.slider.library; served only for the old support
// library, which cannot sit beside AndroidX). Small working replacement written from the callers in
// this project.
// The slides sit in an InfiniteViewPager (id daimajia_slider_viewpager) with a row of dots as the
// page indicator (id daimajia_slider_indicator).
package com.daimajia.slider.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.InfiniteViewPager;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

import tv.torvotro.webhard.filecitystreaming5.R;

/**
 * Unlike the library's SliderLayout, which by default starts cycling the slides on a timer, this
 * one moves only on a swipe or a moveNextPosition call.
 */
public class SliderLayout extends RelativeLayout {
    private final InfiniteViewPager mPager;
    private final LinearLayout mIndicator;
    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final List<View> mViews = new ArrayList<>();
    private BaseAnimationInterface mAnimation;
    private int mCurrent = 0;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new InfiniteViewPager(context);
        mPager.setId(R.id.daimajia_slider_viewpager);
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setId(R.id.daimajia_slider_indicator);
        mIndicator.setGravity(Gravity.CENTER);
        mIndicator.setVisibility(View.GONE);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING && mAnimation != null && mCurrent < mViews.size()) {
                    mAnimation.onPrepareCurrentItemLeaveScreen(mViews.get(mCurrent));
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mAnimation != null && mCurrent < mViews.size() && position < mViews.size()) {
                    mAnimation.onPrepareNextItemShowInScreen(mViews.get(position));
                    mAnimation.onCurrentItemDisappear(mViews.get(mCurrent));
                    mAnimation.onNextItemAppear(mViews.get(position));
                }
                mCurrent = position;
                updateIndicator();
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mViews.add(slider.getView());
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    /** Only the plain slide is kept: pages move side by side. */
    public void setPresetTransformer(Transformer transformer) {
        // The transformer argument is ignored here; the library's SliderLayout maps the chosen
        // value to a page transformer.
        mPager.setPageTransformer(false, null);
    }

    public void setPresetIndicator(PresetIndicators indicator) {
        if (mIndicator.getParent() == null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(CENTER_HORIZONTAL);
            lp.bottomMargin = dp(8);
            addView(mIndicator, lp);
        }
        mIndicator.setVisibility(View.VISIBLE);
        updateIndicator();
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mAnimation = animation;
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mPager.addOnPageChangeListener(listener);
    }

    /** Moves to the next slide; from the last one it comes back to the first. */
    public void moveNextPosition(boolean smooth) {
        mPager.moveNext(smooth);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void updateIndicator() {
        mIndicator.removeAllViews();
        for (int i = 0; i < mSliders.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == mCurrent ? 0xFFFFFFFF : 0x80FFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = lp.rightMargin = dp(4);
            mIndicator.addView(dot, lp);
        }
    }

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mViews.get(position);
            if (view.getParent() == null) container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    };

    /**
     * Only Default exists here; the library offers many more transformer names.
     */
    public enum Transformer {
        Default
    }

    /**
     * Only Center_Bottom exists here; the library also has other positions, such as Right_Bottom.
     */
    public enum PresetIndicators {
        Center_Bottom
    }
}
