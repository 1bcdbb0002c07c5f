// Stand-in for the daimajia slider (com.daimajia.slider.library; served only for the old support
// library, which cannot sit beside AndroidX). Small working replacement written from the callers in
// this project.
package com.daimajia.slider.library.Tricks;

import android.content.Context;
import android.util.AttributeSet;

/** The slider's pager: moving on from the last slide comes back to the first. */
public class InfiniteViewPager extends ViewPagerEx {
    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void moveNext(boolean smooth) {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count == 0) return;
        // Only this call wraps; a swipe halts at the last slide, unlike the library's endless
        // pager.
        setCurrentItem((getCurrentItem() + 1) % count, smooth);
    }
}
