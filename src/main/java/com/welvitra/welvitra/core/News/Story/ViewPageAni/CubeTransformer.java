package com.welvitra.welvitra.core.News.Story.ViewPageAni;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Turns the pages like the faces of a cube, about their shared edge.
 */
public class CubeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // Pages outside [-1,1] are off-screen and left as they are.
        if (position >= -1 && position <= 1) {
            // The left page turns about its right edge, the right page about its left edge.
            ViewHelper.setPivotX(view, position < 0 ? view.getWidth() : 0);
            ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
            ViewHelper.setRotationY(view, 90 * position);
        }
    }
}
