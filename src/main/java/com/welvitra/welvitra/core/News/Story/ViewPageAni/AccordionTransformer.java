/*
 * Squeezes ViewPager pages sideways as they scroll. A page leaving to the left shrinks toward its
 * right edge, and a page coming from the right grows from its left edge, so the two meet like
 * accordion folds.
 */
package com.welvitra.welvitra.core.News.Story.ViewPageAni;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class AccordionTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
            ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
            ViewHelper.setScaleX(view, 1);
        } else if (position <= 0) {
            ViewHelper.setPivotX(view, view.getMeasuredWidth());
            ViewHelper.setPivotY(view, 0);
            // scaleX is 1 + position, so at -0.25 the page is 75% wide with its right edge fixed
            // where the next page begins. Pages beyond one width are reset to full width.
            ViewHelper.setScaleX(view, 1.0f + position);
        } else if (position <= 1) {
            ViewHelper.setPivotX(view, 0);
            ViewHelper.setPivotY(view, 0);
            ViewHelper.setScaleX(view, 1.0f - position);
        } else {
            ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
            ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
            ViewHelper.setScaleX(view, 1);
        }

    }
}
