/*
 * A ProgressBar whose default style is the platform's horizontal bar, so a layout needs no style
 * attribute to get a bar.
 */
package com.welvitra.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal, determinate upload progress, 0..100.
 */
public class DFICProgressBar extends ProgressBar {

    public DFICProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
