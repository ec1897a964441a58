/*
 * Robolectric tests drive MainActivity from the news tab into the recommended feature screen, with
 * answers coming from the AgencyServer stub. Each test calls TestSupport.server() first and opens
 * the screen by tapping R.id.tuijian. It then waits for the asynchronous load before asserting on
 * views. A test that makes the stub fail a path restores it in a finally block, so later tests in
 * the same run get normal answers again.
 */
package com.welvitra.welvitra.core.News.Tuijian;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recommended feature, its topic tabs and their story grids, then back. */
@RunWith(RobolectricTestRunner.class)
public class TuijianTest {

    @Test
    public void recommendedFeatureShowsTopicGrids() {
        TestSupport.server();
        final MainActivity main = TestSupport.newsTab().get();
        main.findViewById(R.id.tuijian).performClick();
        // The feature loads asynchronously, so the test waits until the title holds the feature's
        // name before reading any other view.
        TestSupport.waitFor("feature", () -> "新春特别报道".equals(((TextView) main.findViewById(R.id.title)).getText().toString()));
        ViewPager pager = main.findViewById(R.id.viewPage);
        // The tab strip lists the feature's two topics in the order the server gives them.
        assertEquals(Arrays.asList("回家的路", "新春见闻"), TestSupport.texts(main.findViewById(R.id.scrollMenu)));

        final RecyclerView home = TestSupport.shownList(pager);         // topic 9001: 14 stories
        // Topic 9001 has 14 stories but the first page holds 12, so the last two arrive only after
        // scrolling to the end.
        assertEquals(12, home.getAdapter().getItemCount());
        // The first row's texts are the story title and its picture count; the trailing space is
        // part of the expected string.
        assertEquals(Arrays.asList("春运首日客流高峰", "15张 "), TestSupport.texts(home.getChildAt(0)));
        TestSupport.scrollToEnd(home, 14);
        // SwipeRefreshLayout starts a pull only when its list cannot scroll further up, so the
        // list goes back to the top first.
        TestSupport.scrollToTop(home);
        // The cast relies on the list's direct parent being the SwipeRefreshLayout.
        final SwipeRefreshLayout pull = (SwipeRefreshLayout) home.getParent();
        TestSupport.pullToRefresh(pull);
        TestSupport.waitFor("refreshed", () -> !pull.isRefreshing());
        assertEquals(12, home.getAdapter().getItemCount());             // page 1 once, not appended again
        TestSupport.scrollToEnd(home, 14);                              // and the next page is page 2

        // A swipe of half the pager width to the left, followed by settle, lets the pager snap to
        // the second topic page.
        TestSupport.swipe(pager, -pager.getWidth() / 2f, 0);            // 新春见闻, topic 9002
        TestSupport.settle(pager);
        // The list is looked up again because each topic page holds its own list.
        RecyclerView sights = TestSupport.shownList(pager);
        assertEquals(3, sights.getAdapter().getItemCount());
        assertEquals("高铁新线开通", TestSupport.texts(sights.getChildAt(0)).get(0));

        main.findViewById(R.id.back).performClick();
        TestSupport.waitFor("news tab", () -> main.findViewById(R.id.tuijian) != null && main.findViewById(R.id.tuijian).isShown());
        // After going back, the strip shows the news channels again, including 热点, instead of the
        // feature's topics.
        assertTrue(TestSupport.texts(main.findViewById(R.id.scrollMenu)).contains("热点"));
    }

    @Test
    public void failedTopicPagesAreAskedAgain() {
        TestSupport.server();
        final MainActivity main = TestSupport.newsTab().get();
        main.findViewById(R.id.tuijian).performClick();
        // The back button is looked up only after the recommended screen is up, so its presence
        // marks that the screen has opened.
        TestSupport.waitFor("recommended", () -> main.findViewById(R.id.back) != null);
        try {
            TestSupport.failedTopicPagesAreAskedAgain(TestSupport.shownList((ViewPager) main.findViewById(R.id.viewPage)));
        } finally {
            // The finally block restores showTopic answers even when the shared helper's
            // assertions fail.
            AgencyServer.answerAgain("/news/showTopic");
        }
    }

    @Test
    public void featureListFailuresAreShown() {
        TestSupport.server();
        // The activity is built directly, not through newsTab(), so the test can sign out before
        // reaching the news tab.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item).performClick();
        main.findViewById(R.id.quit_creater).performClick();          // signed out: no silent re-login
        main.findViewById(R.id.tabBar1).performClick();
        // Idling the main looper runs the tab switch, so R.id.tuijian exists before it is tapped.
        shadowOf(main.getMainLooper()).idle();
        try {
            // HTTP 200 with a body of [] is an answer the feature list cannot parse, and it must
            // give the parse-error toast.
            AgencyServer.failFor("/news/showFeatureList", 200, "[]");
            main.findViewById(R.id.tuijian).performClick();
            TestSupport.waitForToast("数据解析错误");
            // Going back to the news tab lets the next tap open the feature screen afresh.
            main.findViewById(R.id.back).performClick();
            TestSupport.waitFor("news tab", () -> main.findViewById(R.id.tuijian) != null && main.findViewById(R.id.tuijian).isShown());
            // An HTTP 500 answer must give a different toast, the network-failure one.
            AgencyServer.failFor("/news/showFeatureList", 500, "{}");
            main.findViewById(R.id.tuijian).performClick();
            TestSupport.waitForToast("网络连接失败");
        } finally {
            AgencyServer.answerAgain("/news/showFeatureList");
        }
    }
}
