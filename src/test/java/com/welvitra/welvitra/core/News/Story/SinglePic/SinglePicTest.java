/*
 * Tests the single-picture view reached from a story. openPicture taps the first story's
 * thumbnail, then a picture row inside that story, and returns the picture ViewPager. shown waits
 * until the visible page has listed its related stories, which load after the page itself. The
 * tests check the detail texts, swiping between pictures, downloading, collecting into a folder
 * through a dialog, and sharing through a chooser. They also open a related story and come back,
 * and check that full screen opens from the recommended view but not from the news tab.
 */
package com.welvitra.welvitra.core.News.Story.SinglePic;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture of a story, its details and related stories; download, collect, share; full screen. */
@RunWith(RobolectricTestRunner.class)
public class SinglePicTest {

    /** Opens image {@code index} of the first story shown on the current stories pager; returns the picture pager. */
    static ViewPager openPicture(final MainActivity main, int index) {
        // Row 0 of the shown stories list is tapped; the story then replaces the list inside the
        // same R.id.viewPage.
        TestSupport.shownList((ViewPager) main.findViewById(R.id.viewPage)).getChildAt(0).findViewById(R.id.imgView).performClick();
        TestSupport.waitFor("story", () -> main.findViewById(R.id.style0) != null);
        // Rows are offset by one because row 0 of the story list is its header; getChildAt sees
        // only attached rows, so index must be on screen.
        TestSupport.shownList((ViewPager) main.findViewById(R.id.viewPage)).getChildAt(1 + index).performClick();
        TestSupport.waitFor("picture", () -> main.findViewById(R.id.vp) != null);
        ViewPager pictures = main.findViewById(R.id.vp);
        // Settling lets the pager finish scrolling to the chosen picture before its page is read.
        TestSupport.settle(pictures);
        return pictures;
    }

    /** The picture shown, once its related stories are listed. */
    static View shown(final ViewPager pictures) {
        // The related list is waited on because it fills last; once it has rows the page's other
        // texts are in place too.
        TestSupport.waitFor("related stories", () -> ((ViewGroup) TestSupport.shownPage(pictures).findViewById(R.id.lastView)).getChildCount() > 0);
        return TestSupport.shownPage(pictures);
    }

    @Test
    public void pictureDetailsDownloadCollectShareAndRelatedStory() {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = TestSupport.newsTab().get();
        ViewPager pictures = openPicture(main, 0);                      // S1001, NW0001
        List<String> shown = TestSupport.texts(shown(pictures));
        // Texts 3 and 4 are the number and the size; below 1 MB the JPG size is given in K.
        assertEquals(Arrays.asList("编号:  NW0001", "大小:  JPG523 K-TIFF39 M"), shown.subList(3, 5));
        assertTrue(shown.get(5), shown.get(5).matches("时间:  2025年01月1[34]日"));   // 2025-01-14 00:00 UTC, in the device's zone
        assertEquals(Arrays.asList("尺寸:  4500x3000", "旅客进站", "Passengers enter the station", "组图: 春运首日客流高峰"),
                shown.subList(6, 10));
        assertEquals(2, ((ViewGroup) shown(pictures).findViewById(R.id.lastView)).getChildCount());

        TestSupport.swipe(pictures, -pictures.getWidth() / 2f, 0);
        TestSupport.settle(pictures);
        View picture = shown(pictures);                                 // NW0002, over 1 MB
        // Above 1 MB the JPG size switches to M, here "2 M" against "523 K" for the first picture.
        assertEquals(Arrays.asList("编号:  NW0002", "大小:  JPG2 M-TIFF39 M"), TestSupport.texts(picture).subList(3, 5));

        picture.findViewById(R.id.btnDownload).performClick();
        TestSupport.waitForToast("下载成功");
        // The file is named after the picture number and saved under welvitra on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "welvitra/NW0002.jpg").length() > 0);

        picture.findViewById(R.id.btnCollect).performClick();
        final Dialog folders = ShadowDialog.getLatestDialog();
        // The folder list loads after the dialog opens, so its rows are polled.
        TestSupport.waitFor("folders", () -> ((RecyclerView) folders.findViewById(R.id.recyclerView)).getChildCount() > 0);
        assertTrue(TestSupport.texts(folders.findViewById(R.id.recyclerView)).contains("新闻收藏"));
        // getTouchables returns the clickable rows; each is cast to TextView and only the one
        // labelled "新闻收藏" is clicked.
        for (View row : folders.findViewById(R.id.recyclerView).getTouchables()) {
            if ("新闻收藏".equals(((TextView) row).getText().toString())) row.performClick();
        }
        TestSupport.waitForToast("收藏成功");
        // On success the dialog closes, unlike the refused case below, where it stays open.
        assertFalse(folders.isShowing());

        picture.findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser, so the ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("编号:NW0002 http://pictures.photo-agency.example/thumbs/news/imgs/n2.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
        picture.findViewById(R.id.imgView).performClick();              // no full screen from the news tab
        // null means the tap started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        ViewGroup related = picture.findViewById(R.id.lastView);
        assertEquals("组图: 春季时装周", ((TextView) related.getChildAt(1)).getText().toString());
        // Tapping the related entry opens that story in the same pager; back must return to the
        // picture view.
        related.getChildAt(1).performClick();
        TestSupport.waitFor("story", () -> main.findViewById(R.id.style0) != null);
        RecyclerView story = TestSupport.shownList((ViewPager) main.findViewById(R.id.viewPage));
        assertEquals("编号:S1010", TestSupport.texts(story.getChildAt(0)).get(1));
        main.findViewById(R.id.back).performClick();
        TestSupport.waitFor("back to the picture", () -> main.findViewById(R.id.vp) != null && main.findViewById(R.id.vp).isShown());
    }

    @Test
    public void recommendedPictureGoesFullScreenAndBack() {
        TestSupport.server();
        ActivityController<MainActivity> c = TestSupport.newsTab();
        final MainActivity main = c.get();
        main.findViewById(R.id.tuijian).performClick();
        TestSupport.waitFor("recommended", () -> main.findViewById(R.id.back) != null);
        // Image 1 of story S1001 is NW0002, so full screen must open at position 1.
        ViewPager pictures = openPicture(main, 1);                      // S1001, NW0002
        shown(pictures).findViewById(R.id.imgView).performClick();
        // Pausing before and stopping after taking the started FullScreen mirrors the lifecycle of
        // a real switch to another activity.
        c.pause();
        FullScreen full = TestSupport.next(main, FullScreen.class);
        c.stop();
        ViewPager pages = full.findViewById(R.id.vp);
        assertEquals(1, pages.getCurrentItem());
        TestSupport.swipe(pages, -pages.getWidth() / 2f, 0);
        TestSupport.settle(pages);
        // Tapping a page closes full screen; after the swipe to position 2, the picture view must
        // show NW0003, so the position carries back.
        TestSupport.shownPage(pages).performClick();
        assertTrue(full.isFinishing());
        c.restart().resume();
        TestSupport.settle(pictures);
        assertEquals("编号:  NW0003", TestSupport.texts(shown(pictures)).get(3));
        for (int i = 0; i < 3; i++) {                                   // back to the news tab, which unlocks full screen
            main.findViewById(R.id.back).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(main.findViewById(R.id.tuijian).isShown());
    }

    @Test
    public void collectRefusedInAnOkAnswerIsNotSaved() {
        TestSupport.server();
        View picture = shown(openPicture(TestSupport.newsTab().get(), 0));
        picture.findViewById(R.id.btnCollect).performClick();
        final Dialog folders = ShadowDialog.getLatestDialog();
        TestSupport.waitFor("folders", () -> ((RecyclerView) folders.findViewById(R.id.recyclerView)).getChildCount() > 0);
        try {
            // The answer is HTTP 200 but carries an error field; it must still count as a failure,
            // so the dialog stays open for another try.
            AgencyServer.failFor("/user/addCart", 200, "{\"error\":\"未登录或登录已过期\"}");
            folders.findViewById(R.id.favoritename).performClick();
            TestSupport.waitForToast("收藏失败");
            assertTrue(folders.isShowing());
        } finally {
            // Restores the endpoint even if an assertion fails, so later tests get normal answers.
            AgencyServer.answerAgain("/user/addCart");
        }
    }
}
