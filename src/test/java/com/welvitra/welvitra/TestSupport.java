package com.welvitra.welvitra;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitra.welvitra.core.LoginForCreaterActivity;
import com.welvitra.welvitra.core.MainActivity;
import com.welvitra.welvitra.core.cameraman.HomeActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AgencyServer;

import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the stand-in server, waiting for answers, reading the screen. */
public final class TestSupport {
    private TestSupport() { }

    public static void server() {
        AgencyServer.startOnce();
    }

    /** Runs the main looper, frames included, until the condition holds (answers come on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        Assert.fail("timed out waiting for " + what);
    }

    public static void waitForToast(final String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity that {@code from} started last, built and resumed as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull("no activity started", intent);
        Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Texts of the shown TextViews (buttons included), in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** Tab 3 of {@code main} with no photographer signed in: one who is gets logged out in HomeActivity's settings. */
    public static void photographerSignedOut(MainActivity main) {
        main.findViewById(R.id.tabBar3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(main).getNextStartedActivity();
        if (home == null) return;
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        h.findViewById(R.id.tab_bg).findViewWithTag("4").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        h.findViewById(R.id.logout).performClick();
        shadowOf(main).receiveResult(home, shadowOf(h).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a photographer in on tab 3 of {@code main}; returns the HomeActivity that opens. */
    public static HomeActivity photographerHome(final MainActivity main, String user, String pwd) {
        photographerSignedOut(main);
        ((TextView) main.findViewById(R.id.account)).setText(user);
        ((TextView) main.findViewById(R.id.pwd)).setText(pwd);
        main.findViewById(R.id.loginBtn).performClick();
        waitFor("HomeActivity", () -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, HomeActivity.class);
    }

    /**
     * A finger drawn across {@code view} by (dx, dy) px in ten moves 20 ms apart (from its top edge when pulling
     * down, else from its middle), then a second of drawn frames: Robolectric draws none itself, and a ViewPager
     * finishes its page turn only while it is drawn.
     */
    public static void swipe(View view, float dx, float dy) {
        long down = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f - dx / 2, y = dy > 0 ? 1 : view.getHeight() / 2f - dy / 2;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    i < 10 ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        View root = view.getRootView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    /**
     * Pulls {@code layout} down as a finger does. On a device the end of the spinner's view animation then starts
     * the refresh; Robolectric never reports that end to the view (robolectric issue 5375), so this calls what the
     * end calls: the layout's own listener (field mRefreshListener of support-v4 28), which refreshes only when
     * the pull went far enough.
     */
    public static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) {
        swipe(layout, 0, layout.getHeight());
        try {
            java.lang.reflect.Field end = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
            end.setAccessible(true);
            ((android.view.animation.Animation.AnimationListener) end.get(layout)).onAnimationEnd(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in on the LoginForCreaterActivity that {@code from} started last, typing as a user does. */
    public static void signIn(Activity from, String account, String password) {
        final LoginForCreaterActivity login = next(from, LoginForCreaterActivity.class);
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("signed in", login::isFinishing);
    }

    /** MainActivity on the news tab (tab 1), signed out and then in as the news user through the tab's login button. */
    public static ActivityController<MainActivity> newsTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.item).performClick();
        main.findViewById(R.id.quit_creater).performClick();
        main.findViewById(R.id.tabBar1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.loginBtn).performClick();
        signIn(main, "news01", "news123");
        c.pause().resume();
        return c;
    }

    /**
     * Runs the frames that finish a pager's page turn (at most 600 ms): ViewPager scrolls in computeScroll, a step
     * of drawing, which Robolectric skips.
     */
    public static void settle(ViewPager pager) {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    /** The page a ViewPager shows now. */
    public static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) return page;
        }
        return null;
    }

    /** The list on the page a ViewPager shows, once it shows items. */
    public static RecyclerView shownList(final ViewPager pager) {
        final RecyclerView[] list = new RecyclerView[1];
        waitFor("a list with items", () -> {
            list[0] = (RecyclerView) first(shownPage(pager), RecyclerView.class);
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** Swipes {@code list} up until it holds {@code count} items (a next page loads when it stops at its end). */
    public static void scrollToEnd(final RecyclerView list, final int count) {
        for (int i = 0; i < 8 && list.getAdapter().getItemCount() < count; i++) swipe(list, 0, -list.getHeight() / 2f);
        waitFor(count + " items", () -> list.getAdapter().getItemCount() == count);
    }

    /** Swipes {@code list} up until a toast shows (a next page that fails says so), which must read {@code text}. */
    public static void scrollToEndUntilToast(RecyclerView list, String text) {
        ShadowToast.reset();
        for (int i = 0; i < 8 && ShadowToast.getTextOfLatestToast() == null; i++) swipe(list, 0, -list.getHeight() / 2f);
        waitForToast(text);
    }

    /**
     * The news topic pages (/news/showTopic) fail while {@code list} scrolls to its end, then answer: page 2 still
     * comes, 14 stories. Back at the top a refresh that fails says so and leaves no old rows. The caller lets
     * the path answer again in its finally.
     */
    public static void failedTopicPagesAreAskedAgain(final RecyclerView list) {
        AgencyServer.failFor("/news/showTopic", 500, "{}");
        scrollToEndUntilToast(list, "网络连接失败");
        AgencyServer.answerAgain("/news/showTopic");
        scrollToEnd(list, 14);

        scrollToTop(list);
        AgencyServer.failFor("/news/showTopic", 500, "{}");
        ShadowToast.reset();
        pullToRefresh((android.support.v4.widget.SwipeRefreshLayout) list.getParent());
        waitForToast("网络连接失败");
        waitFor("no stale rows", () -> list.getChildCount() == 0);
    }

    /** Swipes {@code list} down until it shows its top (where a pull refreshes). */
    public static void scrollToTop(RecyclerView list) {
        for (int i = 0; i < 8 && list.canScrollVertically(-1); i++) swipe(list, 0, list.getHeight() / 2f);
        Assert.assertFalse("list not at its top", list.canScrollVertically(-1));
    }

    /** The first view of {@code type} in the tree under {@code view}, or null. */
    public static View first(View view, Class<?> type) {
        if (view == null || type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
