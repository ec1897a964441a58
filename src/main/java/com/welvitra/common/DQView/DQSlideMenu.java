/*
 * LinearLayout that fills itself from the dqslidemenu layout resource; each constructor ends by
 * calling initDQSlideMenu, so the children exist however the view is created.
 */
package com.welvitra.common.DQView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welvitra.welvitra.R;

public class DQSlideMenu extends LinearLayout {
    public DQSlideMenu(Context context) {
        super(context);
        initDQSlideMenu();
    }

    public DQSlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDQSlideMenu();
    }

    public DQSlideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDQSlideMenu();
    }

    /**
     * This constructor form exists only from API level 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DQSlideMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDQSlideMenu();
    }

    public void initDQSlideMenu(){
        // Passing this as root attaches the inflated views directly to this layout.
        inflate(getContext(), R.layout.dqslidemenu,this);
    }
}
