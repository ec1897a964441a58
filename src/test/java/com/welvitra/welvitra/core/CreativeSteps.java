package com.welvitra.welvitra.core;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the creative part that several job tests take, as a user takes them. */
final class CreativeSteps {
    private CreativeSteps() { }

    /** MainActivity on tab 0 once the creative home has loaded. */
    static MainActivity home() {
        TestSupport.server();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("creative home", () -> main.findViewById(R.id.searchBar_CH) != null);
        return main;
    }

    /** Menu "我的", then "退出登录": whoever was signed in is signed out (the menu closes again). */
    static void signOut(MainActivity main) {
        main.findViewById(R.id.item).performClick();
        main.findViewById(R.id.quit_creater).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signed out first, then signed in from the menu's account line. */
    static void signIn(MainActivity main, String user, String pwd) {
        signOut(main);
        main.findViewById(R.id.account_creater).performClick();
        login(main, user, pwd);
    }

    /** Fills and sends the sign-in screen that {@code main} has just opened; its result goes back to main. */
    static void login(MainActivity main, String user, String pwd) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        Assert.assertEquals(LoginForCreaterActivity.class.getName(), intent.getComponent().getClassName());
        final LoginForCreaterActivity login = Robolectric.buildActivity(LoginForCreaterActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.account)).setText(user);
        ((TextView) login.findViewById(R.id.pwd)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor("sign-in", login::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), null);
    }

    /** Types {@code word} into the home's search box and taps the search button; waits for the answer. */
    static void search(MainActivity main, String word) {
        ((TextView) main.findViewById(R.id.searchText_CH)).setText(word);
        main.findViewById(R.id.searchBar_CH).performClick();
        waitForGrid(main);
    }

    /** Taps the thumbnail of the topic named {@code name} (scrolling the home down when it is not on screen). */
    static void openTopic(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.lv);
        View label = withText(list, name);
        if (label == null) {
            TestSupport.swipe(list, 0, -list.getHeight());
            label = withText(list, name);
        }
        ((ViewGroup) label.getParent()).getChildAt(0).performClick();
        waitForGrid(main);
    }

    static void waitForGrid(final MainActivity main) {
        TestSupport.waitFor("image grid", () -> main.findViewById(R.id.waterFlow) != null
                && main.findViewById(R.id.proBar).getVisibility() == View.GONE);
    }

    /** The images the WaterFlow grid on screen holds. */
    static int gridSize(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.waterFlow)).getAdapter().getItemCount();
    }

    /** The shown view under {@code root} whose text is exactly {@code text}, or null. */
    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        return null;
    }

    /** The shown dialog that holds a view {@code id}. */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        throw new AssertionError("no dialog shown with view " + id);
    }
}
