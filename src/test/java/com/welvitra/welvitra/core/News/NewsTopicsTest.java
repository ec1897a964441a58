/*
 * Tests the news tab. For a signed-in news user, TestSupport.newsTab yields a ViewPager of seven
 * topic pages. Each page is a RecyclerView that loads more stories on scroll and restarts at its
 * first page on pull-to-refresh. The topic menu and the pager follow each other both ways. A
 * failed page is asked for again, and an answer without a story list is reported as a parse error.
 * For a signed-out or creative user the pager gets no adapter and only the login button shows.
 */
package com.welvitra.welvitra.core.News;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stubserver.AgencyServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab's seven topic grids for a news user; the login button for anyone else. */
@RunWith(RobolectricTestRunner.class)
public class NewsTopicsTest {

    @Test
    public void newsUserBrowsesTopicTabs() {
        TestSupport.server();
        MainActivity main = TestSupport.newsTab().get();
        assertFalse(main.findViewById(R.id.loginBtn).isShown());
        ViewPager pager = main.findViewById(R.id.viewPage);
        assertEquals(7, pager.getAdapter().getCount());

        final RecyclerView hot = TestSupport.shownList(pager);          // 热点, topic 28318: 14 stories
        // The first page shows 12 of the topic's 14 stories; scrolling to the end must bring the
        // count to 14.
        assertEquals(12, hot.getAdapter().getItemCount());
        assertEquals(Arrays.asList("春运首日客流高峰", "2025年01月14日 (15张)"), TestSupport.texts(hot.getChildAt(0)));
        TestSupport.waitFor("thumbnail", () -> ((ImageView) hot.getChildAt(0).findViewById(R.id.imgView)).getDrawable() != null);
        TestSupport.scrollToEnd(hot, 14);
        TestSupport.scrollToTop(hot);
        // The cast relies on each topic list sitting directly inside its SwipeRefreshLayout.
        TestSupport.pullToRefresh((SwipeRefreshLayout) hot.getParent());
        // Waiting for the count to fall back to 12 shows the refresh replaced the list instead of
        // appending to it.
        TestSupport.waitFor("page 1 again", () -> hot.getAdapter().getItemCount() == 12);
        TestSupport.scrollToEnd(hot, 14);                               // the refresh restarted at page 1

        // The scroll menu's first child holds the topic labels in pager order, so label 2 belongs
        // to page 2.
        ViewGroup menu = (ViewGroup) ((ViewGroup) main.findViewById(R.id.scrollMenu)).getChildAt(0);
        menu.getChildAt(2).performClick();                              // 国际, topic 7105
        TestSupport.settle(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("国际机场客流", TestSupport.texts(TestSupport.shownList(pager).getChildAt(0)).get(0));
        TestSupport.swipe(pager, -pager.getWidth() / 2f, 0);            // to 财经, topic 440; the menu follows
        TestSupport.settle(pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("股市开年首日", TestSupport.texts(TestSupport.shownList(pager).getChildAt(0)).get(0));
        // After the swipe the new topic's label is white and the old one grey, proving the menu
        // tracked the pager.
        assertEquals(0xffffffff, ((TextView) menu.getChildAt(3)).getCurrentTextColor());
        assertEquals(0xff888888, ((TextView) menu.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void failedPagesAreAskedAgainAndReported() {
        TestSupport.server();
        MainActivity main = TestSupport.newsTab().get();
        RecyclerView hot = TestSupport.shownList((ViewPager) main.findViewById(R.id.viewPage));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) hot.getParent();
        // The finally block restores the endpoint, so the stub's failure does not leak into later
        // tests.
        try {
            TestSupport.failedTopicPagesAreAskedAgain(hot);

            AgencyServer.failFor("/news/showTopic", 200, "{}");         // no story list even after the silent re-login
            TestSupport.pullToRefresh(pull);
            TestSupport.waitForToast("数据解析错误");
        } finally {
            AgencyServer.answerAgain("/news/showTopic");
        }
    }

    @Test
    public void signedOutOrCreativeUserGetsLoginButton() {
        TestSupport.server();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Quitting through the menu signs out before the news tab is opened.
        main.findViewById(R.id.item).performClick();
        main.findViewById(R.id.quit_creater).performClick();
        main.findViewById(R.id.tabBar1).performClick();
        // Idling lets the tab switch and its fragment finish before visibility and the adapter are
        // checked.
        shadowOf(getMainLooper()).idle();
        View login = main.findViewById(R.id.loginBtn);
        ViewPager pager = main.findViewById(R.id.viewPage);
        assertTrue(login.isShown());
        assertNull(pager.getAdapter());

        login.performClick();
        // ad01 is a creative account, which still must not unlock the topic grids.
        TestSupport.signIn(main, "ad01", "ad123");
        // Pausing and resuming makes the tab re-check who is signed in; the pager must still get
        // no adapter.
        c.pause().resume();
        assertTrue(login.isShown());
        assertNull(pager.getAdapter());
    }
}
