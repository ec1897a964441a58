/*
 * Tests tab 0 of MainActivity, loaded through CreativeSteps.home. The first test checks the three
 * banner pages and their automatic advance. It collects topic names over two screens of the list
 * and reloads the page with a pull. The second test has the index path fail with 500 and then
 * answer with a seven-topic index built from the stub file. The server's override for that path is
 * cleared in a finally block so other tests get the normal answer.
 */
package com.welvitra.welvitra.core;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The creative home, tab 0 of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CreativeHomeTest {

    @Test
    public void homeShowsBannerPagesAndEveryTopicThenPullReloads() {
        final MainActivity main = CreativeSteps.home();
        final ViewPager banner = main.findViewById(R.id.viewPager_CH);
        assertEquals(3, banner.getAdapter().getCount());
        TestSupport.waitFor("banner picture", () -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        // After six seconds of looper time the banner shows item 1, so it has advanced once on its
        // own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, banner.getCurrentItem());

        RecyclerView list = main.findViewById(R.id.lv);
        // A TreeSet drops names seen on both screens and orders them, so the comparison ignores
        // layout order.
        TreeSet<String> topics = shownTopics(list);
        // An upward swipe of one full list height brings the remaining rows on screen.
        TestSupport.swipe(list, 0, -list.getHeight());
        topics.addAll(shownTopics(list));
        assertEquals(new TreeSet<>(Arrays.asList("长城", "城市夜景", "北京", "自然风光", "人物", "建筑",
                "华东分社", "北京总部", "西南站")), topics);

        // Swipes back down so the list is at its top, where a downward pull reaches the refresh
        // layout.
        TestSupport.swipe(list, 0, list.getHeight());
        final SwipeRefreshLayout pull = main.findViewById(R.id.pullToRefresh);
        TestSupport.pullToRefresh(pull);
        // Refreshing right after the pull shows that the pull went far enough to start a reload.
        assertTrue(pull.isRefreshing());
        TestSupport.waitFor("reloaded home", () -> !pull.isRefreshing());
        // A successful reload hides the network error and rebuilds the banner with three pages.
        assertEquals(View.GONE, main.findViewById(R.id.netError).getVisibility());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager_CH)).getAdapter().getCount());
    }

    @Test
    public void failedPullSaysSoAndFewerTopicsLeaveNoOldCells() throws Exception {
        final MainActivity main = CreativeSteps.home();
        RecyclerView list = main.findViewById(R.id.lv);
        TestSupport.swipe(list, 0, -list.getHeight());                   // the last row, full, has been shown
        TestSupport.scrollToTop(list);
        final SwipeRefreshLayout pull = main.findViewById(R.id.pullToRefresh);
        // Reads the index the server normally serves, relative to the working directory, and edits
        // it in memory only.
        JSONObject index = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/creative.json")), "UTF-8"));
        // The higher index is removed first: of nine topics at 0..8, remove(8) then remove(7)
        // leaves 0..6. In the reverse order, the old 8 would have moved to 7.
        index.getJSONArray("crtvTopics").remove(8);                        // 西南站 and 北京总部 gone: 7 topics
        index.getJSONArray("crtvTopics").remove(7);
        try {
            AgencyServer.failFor("/crtv/crtvIndex", 500, "Internal Server Error");
            TestSupport.pullToRefresh(pull);
            TestSupport.waitFor("failed reload", () -> !pull.isRefreshing());
            // The failed reload leaves the network error view shown.
            assertEquals(View.VISIBLE, main.findViewById(R.id.netError).getVisibility());
            // The same override with status 200 serves the edited seven-topic index.
            AgencyServer.failFor("/crtv/crtvIndex", 200, index.toString());
            TestSupport.pullToRefresh(pull);
            TestSupport.waitFor("7 topics", () -> !pull.isRefreshing());
        } finally {
            AgencyServer.answerAgain("/crtv/crtvIndex");
        }
        // Scrolls to the rows that held the removed topics; recycled cells must not keep their old
        // names.
        TestSupport.swipe(list, 0, -list.getHeight());
        TreeSet<String> topics = shownTopics(list);
        assertTrue(topics.contains("华东分社"));
        assertFalse(topics.contains("北京总部") || topics.contains("西南站"));
    }

    /** Names of the topic cells on screen; each is waited for until its thumbnail is drawn. */
    private static TreeSet<String> shownTopics(RecyclerView list) {
        TreeSet<String> names = new TreeSet<>();
        int[][] cells = {{R.id.imgView1, R.id.tv1}, {R.id.imgView2, R.id.tv2}, {R.id.imgView3, R.id.tv3}};
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int[] cell : cells) {
                final ImageView thumb = list.getChildAt(i).findViewById(cell[0]);
                TextView name = list.getChildAt(i).findViewById(cell[1]);
                // Skips a cell that is missing or has an empty name, as in a row with fewer topics
                // than cells.
                if (thumb == null || name.length() == 0) continue;
                // A name counts only once its thumbnail has a drawable, so each counted topic is
                // fully loaded.
                TestSupport.waitFor("thumbnail of " + name.getText(), () -> thumb.getDrawable() != null);
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
