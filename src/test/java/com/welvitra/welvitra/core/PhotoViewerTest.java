/*
 * Tests the image viewer PhotoActivity, opened from a search grid: paging between images,
 * downloading to external storage, adding to a favourites folder, and the guards for a signed-out
 * user and for a missing or full card. storage() fakes the card through Robolectric shadows.
 * open() runs a search and taps one grid cell. page() finds the viewer page on screen. It is
 * needed because ViewPager also keeps neighbouring pages as children.
 */
package com.welvitra.welvitra.core;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PhotoActivity, opened by a tap in the WaterFlow grid. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Test
    public void viewerPagesDownloadsAndFavouritesIntoAFolder() {
        // 10000 blocks of 4 KB is about 40 MB free, far above the 3 MB a download needs.
        storage(Environment.MEDIA_MOUNTED, 10000);
        MainActivity main = CreativeSteps.home();
        CreativeSteps.signIn(main, "ad01", "ad123");
        PhotoActivity photo = open(main, "中国", 1);
        ViewPager pager = photo.findViewById(R.id.vp_PT);
        assertEquals(Arrays.asList("图片编号：中国·北京", "图片说明：长城雪景"), TestSupport.texts(page(pager)));
        // A swipe of 70% of the width to the left moves to the next image.
        TestSupport.swipe(pager, -pager.getWidth() * 0.7f, 0);
        // The page on screen is read again after the swipe. Both images share the number 中国·北京 and
        // differ only in caption.
        View page = page(pager);
        assertEquals(Arrays.asList("图片编号：中国·北京", "图片说明：故宫角楼"), TestSupport.texts(page));

        page.findViewById(R.id.btnDownload).performClick();
        TestSupport.waitForToast("下载成功");
        // The file is named after the image id CR0003 under a welvitra folder on the card. A
        // non-zero length shows that bytes were written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "welvitra/CR0003.jpg").length() > 0);

        page.findViewById(R.id.btnFavorite).performClick();
        final Dialog folders = CreativeSteps.dialogWith(R.id.recyclerView);
        // The folder list comes from the server, so the test waits until a folder name appears.
        // The first three texts are the dialog title and then the folders.
        TestSupport.waitFor("folders", () -> CreativeSteps.withText(folders.getWindow().getDecorView(), "待选") != null);
        assertEquals(Arrays.asList("选择收藏夹", "我的收藏", "待选"), TestSupport.texts(folders.getWindow().getDecorView()).subList(0, 3));
        AgencyServer.failFor("/user/addCart", 200, "{\"error\":\"未登录或登录已过期\"}");   // refused in an OK answer
        try {
            CreativeSteps.withText(folders.getWindow().getDecorView(), "待选").performClick();
            TestSupport.waitForToast("网络连接错误");
            // The error toast and the still-open dialog show that a refusal inside an HTTP 200
            // answer is not taken as success.
            assertTrue(folders.isShowing());
        } finally {
            AgencyServer.answerAgain("/user/addCart");
        }
        // Once the stub answers normally again, the same tap succeeds and the dialog closes.
        CreativeSteps.withText(folders.getWindow().getDecorView(), "待选").performClick();
        TestSupport.waitForToast("图片收藏成功");
        assertFalse(folders.isShowing());

        main.findViewById(R.id.favorite).performClick();                 // the folder now holds it
        final FavoriteActivity favorites = TestSupport.next(main, FavoriteActivity.class);
        TestSupport.waitFor("folder list", () -> CreativeSteps.withText(favorites.getWindow().getDecorView(), "待选") != null);
        CreativeSteps.withText(favorites.getWindow().getDecorView(), "待选").performClick();
        final FavoriteContentActivity folder = TestSupport.next(favorites, FavoriteContentActivity.class);
        final RecyclerView images = folder.findViewById(R.id.recyclerView);
        TestSupport.waitFor("folder images", () -> images.getChildCount() > 0);
        images.getChildAt(0).performClick();
        // The folder's first image opens Photo1Activity, whose data names CR0003, so the favourite
        // really reached the folder.
        assertTrue(TestSupport.next(folder, Photo1Activity.class).jsonArray.toString().contains("\"CR0003\""));
    }

    @Test
    public void signedOutFavouriteAsksForAccountAndDownloadNeedsCardWithRoom() {
        MainActivity main = CreativeSteps.home();
        CreativeSteps.signIn(main, "ad01", "ad123");
        // The user signs in and then out, so the favourite tap meets a signed-out session.
        CreativeSteps.signOut(main);
        View page = page((ViewPager) open(main, "长城", 0).findViewById(R.id.vp_PT));
        page.findViewById(R.id.btnFavorite).performClick();
        TestSupport.waitForToast("请先登录您的帐号");
        // Only the toast appears. No folder dialog is open.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.recyclerView) != null));

        storage(Environment.MEDIA_REMOVED, 10000);
        page.findViewById(R.id.btnDownload).performClick();
        // A removed card stops the download before any space check.
        TestSupport.waitForToast("请插入内存卡");
        storage(Environment.MEDIA_MOUNTED, 500);                         // 2 MB free, 3 MB needed
        page.findViewById(R.id.btnDownload).performClick();
        TestSupport.waitForToast("内存容量不足");
    }

    /** The device's card: its state and free 4 KB blocks; storage is granted as at the app's first start. */
    private static void storage(String state, int freeBlocks) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(state);
        // Total, free and available block counts are all set to the same number, so the card
        // reports that its whole size is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
    }

    /** Searches {@code word} and taps the grid's image at {@code index}: the viewer that opens. */
    private static PhotoActivity open(MainActivity main, String word, int index) {
        CreativeSteps.search(main, word);
        RecyclerView grid = main.findViewById(R.id.waterFlow);
        // findViewHolderForAdapterPosition returns a holder only for laid-out rows, so the index
        // must be on screen.
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
        return TestSupport.next(main, PhotoActivity.class);
    }

    /** The viewer page on screen. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one fully on
            // screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        // No page matches while the pager is still between pages.
        throw new AssertionError("no page on screen");
    }
}
