package com.welvitra.common.update;

import android.content.Context;
import android.util.AttributeSet;

import com.welvitra.common.DQView.DQViewPager;

/**
 * The photo viewers' pager: a DQViewPager, which swallows the exceptions a pinch on a PhotoView can raise.
 */
public class ICViewPager extends DQViewPager {

    public ICViewPager(Context context) {
        super(context);
    }

    public ICViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
