package com.welvitra.welvitra.core.News.Story.ViewPageAni;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The left page moves up and the right page moves down by up to a full page height, each fading as
 * it moves.
 */
public class InRightDownTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        int pageHeight = page.getHeight();

        // Off-screen pages get alpha and translation reset, so they reappear unshifted.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(1);
            page.setTranslationY(0);
        } else if (position <= 0) { // [-1,0]
            // 左动的效果

            page.setTranslationY(pageHeight * position);
            // Fade the page out.
            page.setAlpha(position + 1);

        } else if (position <= 1) { // (0,1]
            // 左动的效果

            // Fade the page out.
            page.setTranslationY(page.getHeight() * position);
            // Alpha falls linearly with distance. At position 0.25 it is 0.75.
            page.setAlpha(1 - position);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setTranslationY(0);
            page.setAlpha(1);
        }
    }
}
