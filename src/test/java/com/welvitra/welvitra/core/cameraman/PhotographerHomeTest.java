/*
 * Tests the photographer's home tab in HomeActivity through its three sub-tabs: select1 for
 * today's uploads, select2 for calls, and select3 for fees and downloads. The user signs in
 * through MainActivity against the stub server. tap() clicks a view, waits until proBar is gone,
 * then runs the looper 100 ms more so the list settles before it is read. The 1400dp-tall screen
 * lets every row exist as a child. Paths made to fail are restored in finally.
 */
package com.welvitra.welvitra.core.cameraman;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The photographer's home, tab 1 of HomeActivity: calls, today's uploads, fees and downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PhotographerHomeTest {

    /**
     * The stub is started before MainActivity is built, so sign-in requests reach it.
     */
    private static HomeActivity signIn(String user, String pwd) {
        TestSupport.server();
        return TestSupport.photographerHome(Robolectric.buildActivity(MainActivity.class).setup().get(), user, pwd);
    }

    /** Taps a sub-tab (or a row) and returns the list once its answer is shown. */
    private static RecyclerView tap(final HomeActivity home, View view) {
        view.performClick();
        // proBar turning GONE is the signal that the sub-tab's answer has been handled.
        TestSupport.waitFor("list", () -> home.findViewById(R.id.proBar).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home.findViewById(R.id.rv);
    }

    private static View title(RecyclerView rv, int row) {
        return rv.getChildAt(row).findViewById(R.id.title);
    }

    @Test
    public void callsTodayAndFees() {
        HomeActivity home = signIn("zhangsan", "zs123456");
        RecyclerView rv = tap(home, home.findViewById(R.id.select2));
        // Six rows are shown, and the last one, 更多征稿启示, expands the list.
        assertEquals(Arrays.asList("春节专题征稿", "两会图片征集", "体育赛事征稿", "城市夜景征稿", "稿费结算通知", "更多征稿启示"),
                TestSupport.texts(rv));
        // Tapping row 5 adds the remaining notice and a ^ row.
        tap(home, title(rv, 5));
        assertEquals(Arrays.asList("春节专题征稿", "两会图片征集", "体育赛事征稿", "城市夜景征稿", "稿费结算通知", "系统维护通知", "^"),
                TestSupport.texts(rv));
        // Tapping ^ collapses the list, and row 5 reads 更多征稿启示 again.
        tap(home, title(rv, 6));
        assertEquals("更多征稿启示", TestSupport.texts(rv).get(5));
        tap(home, title(rv, 0));
        // Tapping a call's title opens its body, ending in a newline, right beneath it.
        assertEquals(Arrays.asList("春节专题征稿", "征集春节期间各地民俗照片，截止2月10日。\n", "两会图片征集"),
                TestSupport.texts(rv).subList(0, 3));

        rv = tap(home, home.findViewById(R.id.select1));
        assertEquals(3, rv.getChildCount());   // the newest upload day: ZS0007..ZS0009
        // Only the newest upload day's three images are shown. Each cell is a quarter of the list
        // width, using integer division.
        assertEquals(rv.getWidth() / 4, rv.getChildAt(0).getWidth());

        rv = tap(home, home.findViewById(R.id.select3));
        // Fees for the last three months come first, then download records, newest first, with
        // date and media type.
        assertEquals(Arrays.asList("最近三个月稿费", "05月:", "¥2100.0", "04月:", "¥980.0", "03月:", "¥1530.5", "最近下载记录",
                "时间：2025年05月08日", "媒体：其它", "时间：2025年05月07日", "媒体：国外", "时间：2025年05月06日", "媒体：港台",
                "时间：2025年05月05日", "媒体：网络高清", "时间：2025年05月04日", "媒体：网络", "时间：2025年05月03日", "媒体：广告",
                "时间：2025年05月02日", "媒体：机构", "时间：2025年05月01日", "媒体：杂志"), TestSupport.texts(rv));
        assertEquals(View.GONE, home.findViewById(R.id.noResult).getVisibility());
    }

    @Test
    public void noDownloadsShowNoResult() {
        HomeActivity home = signIn("lisi", "ls123456");
        RecyclerView rv = tap(home, home.findViewById(R.id.select3));
        // lisi has no downloads, so the list ends at its heading. A month with no fees still shows
        // ¥0.0.
        assertEquals(Arrays.asList("最近三个月稿费", "05月:", "¥450.0", "04月:", "¥0.0", "03月:", "¥300.0", "最近下载记录"),
                TestSupport.texts(rv));
        assertEquals(View.VISIBLE, home.findViewById(R.id.noResult).getVisibility());
    }

    @Test
    public void errorPagesEndTheWait() {
        // Each path fails with a different kind of body: HTML, [] and plain text.
        AgencyServer.failFor("/user/announcement", 502, "<html>Bad Gateway</html>");
        AgencyServer.failFor("/image/todayImage/0/20", 500, "[]");
        AgencyServer.failFor("/user/grapherBill", 500, "Internal Server Error");
        AgencyServer.failFor("/user/grapherOrders", 500, "Internal Server Error");
        try {
            HomeActivity home = signIn("zhangsan", "zs123456");
            tap(home, home.findViewById(R.id.select2));
            // A failed call list still hides proBar, so tap() returns, and the error view is
            // shown.
            assertEquals(View.VISIBLE, home.findViewById(R.id.netError).getVisibility());
            tap(home, home.findViewById(R.id.select1));
            assertEquals(View.VISIBLE, home.findViewById(R.id.netError).getVisibility());
            // The fees sub-tab reports failure with a toast, so it is clicked directly rather than
            // through tap().
            home.findViewById(R.id.select3).performClick();
            TestSupport.waitForToast("网络请求超时，下拉刷新！");
        } finally {
            AgencyServer.answerAgain("/user/announcement");
            AgencyServer.answerAgain("/image/todayImage/0/20");
            AgencyServer.answerAgain("/user/grapherBill");
            AgencyServer.answerAgain("/user/grapherOrders");
        }
    }

    @Test
    public void recreatedHomeShowsOneTab() {   // e.g. after a rotation
        TestSupport.server();
        // After recreate, for example on rotation, the container holds exactly one tab view, not a
        // second one stacked on the first.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.fl)).getChildCount());
    }
}
