/*
 * Drives MainActivity's four-tab shell. Each tab click must leave exactly one fragment in the
 * R.id.fl container, and every tab's icon and label must switch between their off and on states.
 * The parallel arrays TABS, ICONS, LABELS, PAGES and ICON_RES are all indexed by tab number 0 to
 * 3. The test then opens the side menu, which slides the content by 80% of the screen width behind
 * a cover, closes it through the cover, and checks that a single Back only warns.
 */
package com.welvitra.welvitra.core;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    private static final int[] TABS = {R.id.tabBar0, R.id.tabBar1, R.id.tabBar2, R.id.tabBar3};
    private static final int[] ICONS = {R.id.imgItem0, R.id.imgItem1, R.id.imgItem2, R.id.imgItem3};
    private static final int[] LABELS = {R.id.tvItem0, R.id.tvItem1, R.id.tvItem2, R.id.tvItem3};
    /** a view only each tab's fragment holds, and the tab's off/on icons */
    private static final int[] PAGES = {R.id.lv, R.id.tuijian, R.id.rlv_FD, R.id.toBeCamera};
    /**
     * Row i is tab i; column 0 is the unselected drawable and column 1 the selected one, picked by
     * the same on flag the loop computes.
     */
    private static final int[][] ICON_RES = {{R.drawable.create0, R.drawable.create1}, {R.drawable.news0, R.drawable.news1},
            {R.drawable.find0, R.drawable.find1}, {R.drawable.camera0, R.drawable.camera1}};

    @Test
    public void tabsSwitchMenuOpensAndClosesAndBackWarns() {
        TestSupport.server();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.photographerSignedOut(main);   // else tab 3 opens HomeActivity
        ViewGroup fl = main.findViewById(R.id.fl);
        // Tab 0 comes last so the starting tab is checked after it has been left and entered
        // again.
        for (int tab : new int[]{1, 2, 3, 0}) {
            main.findViewById(TABS[tab]).performClick();
            // Idling the main looper lets the fragment transaction commit before the container is
            // inspected.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, fl.getChildCount());
            assertNotNull("tab " + tab, fl.getChildAt(0).findViewById(PAGES[tab]));
            for (int i = 0; i < 4; i++) {
                // on is 1 only for the clicked tab, so every other tab must show its off icon and
                // colour.
                int on = i == tab ? 1 : 0;
                ImageView icon = main.findViewById(ICONS[i]);
                assertEquals(ICON_RES[i][on], shadowOf(icon.getDrawable()).getCreatedFromResId());
                // Selected labels use opaque 0xFF1E90FF and all others opaque 0xFF383838, both
                // compared as full ARGB ints.
                assertEquals(on == 1 ? 0xFF1E90FF : 0xFF383838, ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor());
            }
        }

        final View content = main.findViewById(R.id.translationView);
        final View cover = main.findViewById(R.id.cover);
        // Example: on a 480 px wide display open is -384.0; the wait compares against the value
        // cast to int, so the translation must land on that whole pixel.
        final float open = -0.8f * main.getResources().getDisplayMetrics().widthPixels;
        main.findViewById(R.id.item).performClick();   // the creative tab's menu button
        // The menu slides in over time, so its position is polled rather than asserted at once.
        TestSupport.waitFor("menu open", () -> content.getTranslationX() == (int) open);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Tapping the cover closes the menu, and the cover itself must then be gone.
        cover.performClick();
        TestSupport.waitFor("menu closed", () -> content.getTranslationX() == 0);
        assertEquals(View.GONE, cover.getVisibility());

        // Back once warns; a second Back within 2 s would finish() and System.exit(0) this JVM: not pressed here
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
