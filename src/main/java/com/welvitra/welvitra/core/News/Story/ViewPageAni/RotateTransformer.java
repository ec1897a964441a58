/*
 * Spins and shrinks ViewPager pages through NineOldAndroids' ViewHelper as they scroll. The
 * centered page is full size and unrotated, and a page one width away is scaled to zero.
 */
package com.welvitra.welvitra.core.News.Story.ViewPageAni;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {

        // Pages more than one width away on either side keep whatever scale and rotation they last
        // received.
        if (position < -1) {                                            // [-Infinity,-1)
            // This page is way off-screen to the left.
        } else if (position <= 0) {                                    // [-1,0]
            // At -0.5 the page is half size and turned -180 degrees.
            float scaleFactor = 1 + position;

            ViewHelper.setScaleX(view, scaleFactor);
            ViewHelper.setScaleY(view, scaleFactor);
            ViewHelper.setRotation(view, position * 360);

        } else if (position <= 1) {                                // (0,1]


            float scaleFactor = 1 - position;

            ViewHelper.setScaleX(view, scaleFactor);
            ViewHelper.setScaleY(view, scaleFactor);
            ViewHelper.setRotation(view, position * 360);

        }
    }
}
