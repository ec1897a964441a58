package com.welvitra.welvitra.core.News.Story.ViewPageAni;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The right-hand page stays put and shrinks and fades, while the left-hand page slides normally.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        //这里有个view缩放的效果（position是 -1到1的变换，左->中->右）
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when
            // moving to the left page
            view.setAlpha(1);
            // This resets what the (0,1] branch set, because the same view passes through both
            // ranges.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // 左动的效果

            // Fade the page out.
            view.setAlpha(1 - position);

            // This cancels the pager's own slide, so the right page stays in place behind the
            // centred one.
            view.setTranslationX(pageWidth * -position);

            // Scale runs from 1 at position 0 down to MIN_SCALE at 1. At 0.5 it is 0.75 + 0.25 *
            // 0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        }else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }

    }
}
