/*
 * Tests the story screen opened from the news tab. It has a header row with title, number, time,
 * image count and caption, and tapping that row opens a dialog. Grid and list styles sit in a
 * ViewPager, switched by the style0/style1 buttons or by swiping. Images load in pages until the
 * story's image count is reached, and a failed page is asked for again. The app must survive an
 * answer that arrives after the screen is left, one with no images, and an image without its file.
 */
package com.welvitra.welvitra.core.News.Story;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvitra.MyApp;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A story from the news tab, its header and dialog, grid and list styles, more images, back. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    /** Taps story {@code index} of the news tab's first topic and returns the story's style pager. */
    static ViewPager openStory(final MainActivity main, int index) {
        // After the tap the story takes over R.id.viewPage, so the same lookup later returns the
        // story's style pager instead of the topic pager.
        RecyclerView stories = TestSupport.shownList((ViewPager) main.findViewById(R.id.viewPage));
        stories.getChildAt(index).findViewById(R.id.imgView).performClick();
        TestSupport.waitFor("story", () -> main.findViewById(R.id.style0) != null);
        return main.findViewById(R.id.viewPage);
    }

    static int image(View button) {
        // Compares icons by the resource the drawable was created from, which tells the selected
        // and unselected style icons apart.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void storyShowsHeaderStylesAndAllImages() {
        TestSupport.server();
        final MainActivity main = TestSupport.newsTab().get();
        ViewPager styles = openStory(main, 0);                          // S1001, 15 images
        RecyclerView grid = TestSupport.shownList(styles);
        List<String> header = TestSupport.texts(grid.getChildAt(0));
        assertEquals(Arrays.asList("春运首日客流高峰", "编号:S1001"), header.subList(0, 2));
        // Only the date prefix is checked; the rest of the time depends on the device's time zone.
        assertTrue(header.get(2), header.get(2).startsWith("时间:2025年01月14日 "));
        assertEquals("图片数量:15", header.get(3));
        // Trimmed so whitespace around the caption text does not matter.
        assertEquals("春运首日，各地火车站迎来客流高峰。", header.get(4).trim());
        grid.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = TestSupport.texts(dialog.getWindow().getDecorView());
        assertEquals(Arrays.asList("春运首日客流高峰", "春运首日，各地火车站迎来客流高峰。"), Arrays.asList(shown.get(0), shown.get(1).trim()));
        dialog.dismiss();
        assertEquals(13, grid.getAdapter().getItemCount());             // header + 12
        // 16 rows = the header plus all 15 images: 12 on the first page and 3 on the next.
        TestSupport.scrollToEnd(grid, 16);                              // + 3 more, then the count is reached

        main.findViewById(R.id.style1).performClick();                 // list style
        TestSupport.settle(styles);
        RecyclerView list = TestSupport.shownList(styles);
        // The list style also holds 16 rows: the header plus 15 images.
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("旅客进站"), TestSupport.texts(list.getChildAt(1)));
        // style00 with style11 is the list-selected pair; the grid-selected pair is style01 with
        // style10.
        assertEquals(R.drawable.style00, image(main.findViewById(R.id.style0)));
        assertEquals(R.drawable.style11, image(main.findViewById(R.id.style1)));
        main.findViewById(R.id.style0).performClick();                 // grid style
        TestSupport.settle(styles);
        assertEquals(0, styles.getCurrentItem());
        assertEquals(R.drawable.style01, image(main.findViewById(R.id.style0)));
        assertEquals(R.drawable.style10, image(main.findViewById(R.id.style1)));
        TestSupport.swipe(styles, -styles.getWidth() / 2f, 0);          // list style again
        TestSupport.settle(styles);
        assertEquals(1, styles.getCurrentItem());
        assertEquals(R.drawable.style11, image(main.findViewById(R.id.style1)));
        assertEquals(-90f, ((View) grid.getParent()).getRotationY(), 0.1f);   // CubeTransformer turned the grid away

        main.findViewById(R.id.back).performClick();
        TestSupport.waitFor("news tab", () -> main.findViewById(R.id.tuijian) != null && main.findViewById(R.id.tuijian).isShown());
    }

    @Test
    public void storyWithoutArticleShowsNoCaption() {
        TestSupport.server();
        MainActivity main = TestSupport.newsTab().get();
        View header = TestSupport.shownList(openStory(main, 2)).getChildAt(0);   // S1003, article null
        assertEquals("编号:S1003", TestSupport.texts(header).get(1));
        // A story whose article is null leaves the caption empty rather than showing any
        // placeholder.
        assertEquals("", ((android.widget.TextView) header.findViewById(R.id.storyCaption)).getText().toString());
    }

    @Test
    public void failedPageIsAskedAgain() {
        TestSupport.server();
        MainActivity main = TestSupport.newsTab().get();
        RecyclerView grid = TestSupport.shownList(openStory(main, 0));  // S1001, 15 images
        try {
            AgencyServer.failFor("/news/showStory", 500, "{}");
            // A 500 answer for the next page must produce the network-failure toast while
            // scrolling.
            TestSupport.scrollToEndUntilToast(grid, "网络连接失败");
        } finally {
            AgencyServer.answerAgain("/news/showStory");
        }
        TestSupport.scrollToEnd(grid, 16);                              // page 2, not skipped
    }

    @Test
    public void failedOrBrokenStoryKeepsTheAppAlive() throws Exception {
        TestSupport.server();
        final MainActivity main = TestSupport.newsTab().get();
        // The HTTP client's pool is swapped for a single-thread executor whose only thread is held
        // by the latch, so the story's request waits until countDown.
        ExecutorService pool = MyApp.myHttpClient.getThreadPool(), slow = Executors.newSingleThreadExecutor();
        final CountDownLatch held = new CountDownLatch(1);
        slow.submit(() -> { held.await(); return null; });
        try {
            AgencyServer.failFor("/news/showStory", 200, "{}");         // no images even after the silent re-login
            MyApp.myHttpClient.setThreadPool(slow);                     // a slow network: the story's request waits
            // The progress bar is looked up beside the style pager now, while the story screen
            // still exists.
            final View progress = ((View) openStory(main, 0).getParent()).findViewById(R.id.progressBar);
            main.findViewById(R.id.back).performClick();               // left before the answer
            TestSupport.waitFor("news tab", () -> main.findViewById(R.id.tuijian) != null && main.findViewById(R.id.tuijian).isShown());
            // Releasing the latch lets the request answer after the screen was left; hiding the
            // progress bar shows the late answer was handled without a crash.
            held.countDown();
            TestSupport.waitFor("answer handled", () -> progress.getVisibility() == View.GONE);
            MyApp.myHttpClient.setThreadPool(pool);

            ViewPager styles = openStory(main, 0);
            TestSupport.waitForToast("数据解析错误");
            // With no story loaded, the list style shows only an empty header and must not fail.
            main.findViewById(R.id.style1).performClick();             // no story: an empty header
            TestSupport.settle(styles);
            main.findViewById(R.id.back).performClick();
            TestSupport.waitFor("news tab", () -> main.findViewById(R.id.tuijian) != null && main.findViewById(R.id.tuijian).isShown());

            // The answer has one image carrying only an id, with no file fields.
            AgencyServer.failFor("/news/showStory", 200, "{\"storyId\":\"S1001\",\"imageCount\":1,\"newsImageList\":[{\"imageId\":\"X\"}]}");
            styles = openStory(main, 0);                                // an image without its file
            // 2 rows = the header plus the one image, in both grid and list style.
            assertEquals(2, TestSupport.shownList(styles).getAdapter().getItemCount());
            main.findViewById(R.id.style1).performClick();
            TestSupport.settle(styles);
            assertEquals(2, TestSupport.shownList(styles).getAdapter().getItemCount());
        } finally {
            // The latch is released again and the real pool put back even on failure, so the held
            // thread ends and later tests use the normal network.
            held.countDown();
            MyApp.myHttpClient.setThreadPool(pool);
            AgencyServer.answerAgain("/news/showStory");
        }
    }
}
