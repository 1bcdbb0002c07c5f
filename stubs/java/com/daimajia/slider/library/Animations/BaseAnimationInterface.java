// Stand-in for the daimajia slider (com.daimajia.slider.library; served only for the old support
// library, which cannot sit beside AndroidX). Small working replacement written from the callers in
// this project.
package com.daimajia.slider.library.Animations;

import android.view.View;

/** Told about the slide that leaves and the one that comes, around each page change. */
public interface BaseAnimationInterface {
    void onPrepareCurrentItemLeaveScreen(View current);

    void onPrepareNextItemShowInScreen(View next);

    void onCurrentItemDisappear(View view);

    void onNextItemAppear(View view);
}
