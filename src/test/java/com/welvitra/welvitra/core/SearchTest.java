/*
 * Tests of search and topic entry on MainActivity, each opening WaterFlow_fgm's image grid. They
 * cover paging as the grid scrolls, an empty box, a search with no hits, and a failed
 * pull-to-refresh. drag() sends a slow raw touch sequence without letting the looper run between
 * events. back() leaves the grid and checks that the search bar is shown again.
 */
package com.welvitra.welvitra.core;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Search and topics open WaterFlow_fgm's image grid. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void keywordTopicAndSourceOpenTheirGridsAndScrollLoadsMore() {
        final MainActivity main = CreativeSteps.home();
        CreativeSteps.search(main, "中国");                       // 31 hits, 15 a page
        assertEquals("中国", ((TextView) main.findViewById(R.id.theme)).getText().toString());
        // At 15 a page, 31 hits load as 15, then 30, then 31, each step after a scroll to the end.
        assertEquals(15, CreativeSteps.gridSize(main));
        RecyclerView grid = main.findViewById(R.id.waterFlow);
        // A 3000 px upward swipe reaches the end of the loaded items and asks for the next page.
        TestSupport.swipe(grid, 0, -3000);
        TestSupport.waitFor("page 2", () -> CreativeSteps.gridSize(main) == 30);
        TestSupport.swipe(grid, 0, -3000);
        TestSupport.waitFor("page 3", () -> CreativeSteps.gridSize(main) == 31);
        back(main);

        CreativeSteps.openTopic(main, "自然风光");                 // type topic, t1: 14 images
        assertEquals("自然风光", ((TextView) main.findViewById(R.id.theme)).getText().toString());
        assertEquals(14, CreativeSteps.gridSize(main));
        back(main);
        CreativeSteps.openTopic(main, "华东分社");                 // type source: 11 images
        assertEquals(11, CreativeSteps.gridSize(main));
    }

    @Test
    public void emptyBoxDoesNothingNoHitsSaysSoAndSearchTopicAsksForAllItsKeys() {
        MainActivity main = CreativeSteps.home();
        main.findViewById(R.id.searchBar_CH).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping search with an empty box opens no grid.
        assertNull(main.findViewById(R.id.waterFlow));

        CreativeSteps.search(main, "火星");
        TextView noResult = main.findViewById(R.id.noResult);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals("无结果，换个词搜索试试！", noResult.getText().toString());
        // A search with no hits still opens the grid screen, with no items and the no-result text
        // shown.
        assertEquals(0, CreativeSteps.gridSize(main));
        back(main);

        CreativeSteps.openTopic(main, "北京");                     // type search, keys 中国 and 北京: 7 images
        assertEquals(7, CreativeSteps.gridSize(main));
    }

    @Test
    public void secondStopAtTheEndBeforeTheAnswerAsksNoPageTwice() {
        final MainActivity main = CreativeSteps.home();
        CreativeSteps.search(main, "中国");                       // 31 hits, 15 a page
        RecyclerView grid = main.findViewById(R.id.waterFlow);
        // The first drag ends at the bottom and asks for page 2. The second stops at the end again
        // before page 2 has come.
        drag(grid, -3000);                                       // stops at the end: page 2 asked
        drag(grid, -100);                                        // and again before it came
        // The grid must still end at exactly 31 items. A second request for page 2 would add
        // duplicates.
        TestSupport.scrollToEnd(grid, 31);
    }

    @Test
    public void failedPullSaysSoAndATapStillOpensTheShownImage() {
        final MainActivity main = CreativeSteps.home();
        CreativeSteps.search(main, "中国");
        RecyclerView grid = main.findViewById(R.id.waterFlow);
        final TextView noResult = main.findViewById(R.id.noResult);
        // A failing search path makes the pull fail, and the failure is shown in the no-result
        // text.
        AgencyServer.failFor("/crtv/crtvSearch", 500, "Internal Server Error");
        try {
            TestSupport.pullToRefresh((SwipeRefreshLayout) grid.getParent());
            TestSupport.waitFor("failure said", () -> noResult.isShown()
                    && noResult.getText().toString().equals("网络连接失败，下拉刷新！"));
        } finally {
            AgencyServer.answerAgain("/crtv/crtvSearch");
        }
        // Tapping row 1 after the failed pull opens the viewer at item 1. The viewer's data
        // therefore still matches the rows shown.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        PhotoActivity photo = TestSupport.next(main, PhotoActivity.class);
        assertEquals(1, ((ViewPager) photo.findViewById(R.id.vp_PT)).getCurrentItem());
    }

    /** A finger moved by dy px and held still before it lifts (no fling), with no frame run meanwhile. */
    private static void drag(View view, float dy) {
        // All events share down time t. The move and the lift are 500 ms apart at the same point,
        // so the lift speed is near zero and no fling follows.
        long t = SystemClock.uptimeMillis();
        // The start point is shifted by half of dy so the stroke is centred on the view's middle.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f - dy / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void back(MainActivity main) {
        main.findViewById(R.id.backBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is gone and the search bar is back, which shows the grid screen was replaced.
        assertNull(main.findViewById(R.id.waterFlow));
        assertNotNull(main.findViewById(R.id.searchBar_CH));
    }
}
