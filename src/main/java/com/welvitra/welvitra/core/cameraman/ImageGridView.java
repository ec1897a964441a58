/*
 * Grid that measures to its full content height instead of a bounded one, so every row shows
 * inside a scrolling parent.
 */
package com.welvitra.welvitra.core.cameraman;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ImageGridView extends GridView {


    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**设置不滚动*/
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two leaves the largest size the spec can hold.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
