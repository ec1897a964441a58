/*
 * Tests the photographer's library, the tab tagged 3 in HomeActivity. Images are grouped under
 * month headings. A published image opens in BigPicPreActivity, and an unpublished one opens
 * ModifyCaptionActivity for its caption. The tests also cover a failed load that a tab switch
 * retries, scrolling back to the top, and the caption screen restored with no image. The class
 * uses a 2000dp-tall screen so every row lays out at once. One test overrides it to 480dp so the
 * list must scroll.
 */
package com.welvitra.welvitra.core.cameraman;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library, tab 3 of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LibraryTest {

    @Test
    public void publishedOpensViewerUnpublishedEditsCaption() {
        TestSupport.server();
        final HomeActivity home = TestSupport.photographerHome(
                Robolectric.buildActivity(MainActivity.class).setup().get(), "zhangsan", "zs123456");
        home.findViewById(R.id.tab_bg).findViewWithTag("3").performClick();
        // The test waits until nine child rows are laid out, matching the nine images ZS0001 to
        // ZS0009.
        TestSupport.waitFor("library", () -> home.findViewById(R.id.rv) != null
                && ((RecyclerView) home.findViewById(R.id.rv)).getChildCount() == 9);
        final RecyclerView rv = home.findViewById(R.id.rv);
        List<String> shown = TestSupport.texts(rv);
        assertEquals(Arrays.asList("2025年05月", "ZS0009", "未发布"), shown.subList(0, 3));
        // Images run newest first under their month heading. Each one shows its number, its state
        // (已发布 or 未发布) and its caption.
        assertEquals(Arrays.asList("ZS0008", "已发布", "学生放学", "ZS0007", "未发布", "菜市场", "ZS0006", "已发布", "龙舟训练",
                "ZS0005", "未发布", "没有图说", "2025年04月", "ZS0004", "已发布", "江边日落", "ZS0003", "未发布", "雨中行人",
                "ZS0002", "已发布", "老街早市", "ZS0001", "已发布", "春日樱花"), shown.subList(4, shown.size()));

        // Child 1 is ZS0008, which is published, so the viewer opens at position 1 with its number
        // and caption.
        rv.getChildAt(1).performClick();
        BigPicPreActivity big = TestSupport.next(home, BigPicPreActivity.class);
        assertEquals(1, ((ViewPager) big.findViewById(R.id.vp_PT)).getCurrentItem());
        assertEquals(Arrays.asList("ZS0008", "学生放学"), TestSupport.texts(big.getWindow().getDecorView()).subList(0, 2));

        String old = ((TextView) rv.getChildAt(0).findViewById(R.id.caption)).getText().toString();
        rv.getChildAt(0).performClick();
        // Child 0 is the unpublished ZS0009. It is started for a result, and Robolectric does not
        // launch it, so the edit screen is built from the captured intent.
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        ModifyCaptionActivity modify = Robolectric.buildActivity(ModifyCaptionActivity.class, edit.intent).setup().get();
        TextView caption = modify.findViewById(R.id.captionEdt);
        assertEquals(old, caption.getText().toString());
        final String typed = old + "改";
        caption.setText(typed);
        modify.findViewById(R.id.certainBtn).performClick();
        TestSupport.waitForToast("图说修改成功");
        // A saved caption ends the edit screen with result code 12.
        assertEquals(12, shadowOf(modify).getResultCode());
        shadowOf(home).receiveResult(edit.intent, 12, null);
        // Handing result 12 back makes the library reload, so the test waits until row 0 shows the
        // typed caption.
        TestSupport.waitFor("reloaded caption", () -> typed.equals(
                ((TextView) rv.getChildAt(0).findViewById(R.id.caption)).getText().toString()));
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void errorShownThenHeadingsFollowTheListWhenScrolled() {
        TestSupport.server();
        final HomeActivity home = TestSupport.photographerHome(
                Robolectric.buildActivity(MainActivity.class).setup().get(), "zhangsan", "zs123456");
        View tabBar = home.findViewById(R.id.tab_bg);
        // The library's list path fails, so the tab shows its network-error view.
        AgencyServer.failFor("/image/allImage/0/300", 500, "Internal Server Error");
        try {
            tabBar.findViewWithTag("3").performClick();
            TestSupport.waitFor("error", () -> home.findViewById(R.id.netError) != null
                    && home.findViewById(R.id.netError).getVisibility() == View.VISIBLE);
        } finally {
            AgencyServer.answerAgain("/image/allImage/0/300");
        }
        // Switching to tab 4 and back asks for the list again, now that the path answers normally.
        tabBar.findViewWithTag("4").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tabBar.findViewWithTag("3").performClick();
        TestSupport.waitFor("library", () -> home.findViewById(R.id.rv) != null
                && ((RecyclerView) home.findViewById(R.id.rv)).getChildCount() > 0);
        RecyclerView rv = home.findViewById(R.id.rv);
        for (int i = 0; i < 4; i++) TestSupport.swipe(rv, 0, -rv.getHeight() / 2f);   // down, then back up
        TestSupport.scrollToTop(rv);
        // After scrolling down and back, the first texts are again the May heading and ZS0009.
        assertEquals(Arrays.asList("2025年05月", "ZS0009"), TestSupport.texts(rv).subList(0, 2));
    }

    @Test
    public void captionScreenRestoredWithoutItsImageCloses() {
        ModifySingle.getSingle().photoInfo = null;   // the process was killed: nothing handed over
        // Created from a saved Bundle with no image handed over, the caption screen finishes at
        // once.
        assertTrue(Robolectric.buildActivity(ModifyCaptionActivity.class).setup(new Bundle()).get().isFinishing());
    }
}
