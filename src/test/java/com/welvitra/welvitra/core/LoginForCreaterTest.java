/*
 * Tests signing in and out of the creative/news account. MainActivity's side menu shows who is
 * signed in, and the menu entry or the news tab's login button opens LoginForCreaterActivity. A
 * successful sign-in finishes that activity with result code 22 and sets the static
 * Common1.isLoginForCreater. Each test first signs out through the menu, so it starts from a known
 * state whatever the setup restored. The second test also imitates a process restart by resetting
 * the static sign-in fields. It checks that a saved account then signs in silently, and that after
 * a logout only the account name is prefilled.
 */
package com.welvitra.welvitra.core;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitra.common.Common1;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginForCreaterTest {

    /**
     * The cast assumes the id names a TextView or a subclass; the text is copied to a String so
     * assertions compare values.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the menu and taps 退出登录: whoever was signed in is signed out, the menu closes again. */
    private static void logoutFromMenu(MainActivity main, int menuButton) {
        // Callers pass whichever menu button the activity shows, such as R.id.item or
        // R.id.userCenter; the quit entry is only reachable once that menu is open.
        main.findViewById(menuButton).performClick();
        main.findViewById(R.id.quit_creater).performClick();
        TestSupport.waitForToast("退出成功");
        // The toast only shows the message; asserting the static flag confirms the in-memory
        // sign-out really happened.
        assertFalse(Common1.isLoginForCreater);
    }

    private static void signIn(LoginForCreaterActivity login, String account, String pwd) {
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.pwd)).setText(pwd);
        // Both fields are filled before the click because the click reads them; the answer arrives
        // later, so callers wait for a toast rather than asserting at once.
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** As a new process starts: no one signed in in memory, the saved preferences kept. */
    private static void newProcess() throws ReflectiveOperationException {
        // getDeclaredField with setAccessible reaches the field despite its access modifier, and
        // set(null, ...) works because the field is static; saved preferences are left alone, so
        // the next MainActivity reads them as after a real restart.
        java.lang.reflect.Field type = UserLoginInstance.class.getDeclaredField("createrUserType");
        type.setAccessible(true);
        type.set(null, UserLoginInstance.NONEBODY);
        Common1.isLoginForCreater = false;
    }

    @Test
    public void newsUserSignsInFromMenuAccountAndOut() {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signing out first makes the menu read "未登录" and "游客" regardless of any account restored
        // at start.
        logoutFromMenu(main, R.id.item);
        main.findViewById(R.id.item).performClick();
        assertEquals("未登录", text(main, R.id.account_creater));
        assertEquals("游客", text(main, R.id.userType));
        main.findViewById(R.id.account_creater).performClick();

        // Robolectric does not launch the requested activity, so the test builds
        // LoginForCreaterActivity itself from the very intent MainActivity asked for.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        LoginForCreaterActivity login = Robolectric.buildActivity(LoginForCreaterActivity.class, asked.intent).setup().get();
        signIn(login, "news01", "news123");
        TestSupport.waitForToast("登录成功");
        assertTrue(login.isFinishing());
        // 22 is the result code the login screen sets on success; the same code is handed back to
        // MainActivity below.
        assertEquals(22, shadowOf(login).getResultCode());
        assertTrue(Common1.isLoginForCreater);
        // Robolectric does not deliver results by itself; receiveResult routes code 22 to
        // MainActivity so its menu shows the new account and user type.
        shadowOf(main).receiveResult(asked.intent, 22, null);
        assertEquals("news01", text(main, R.id.account_creater));
        assertEquals("新闻用户", text(main, R.id.userType));

        main.findViewById(R.id.quit_creater).performClick();
        TestSupport.waitForToast("退出成功");
        assertFalse(Common1.isLoginForCreater);
        main.findViewById(R.id.item).performClick();
        assertEquals("未登录", text(main, R.id.account_creater));
    }

    @Test
    public void wrongPasswordLeavesScreenUsableAndSavedCreativeAccountSignsInAtNextStart() throws Exception {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logoutFromMenu(main, R.id.item);
        main.findViewById(R.id.tabBar1).performClick();   // news tab: signed out, so its login button shows
        TestSupport.waitFor("login button", () -> main.findViewById(R.id.loginBtn).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.loginBtn).performClick();
        LoginForCreaterActivity login = TestSupport.next(main, LoginForCreaterActivity.class);

        signIn(login, "ad01", "wrong");
        TestSupport.waitForToast("用户名或密码错误");
        // After a wrong password the progress bar is gone and the button and password field are
        // enabled again, so the user can retry on the same screen.
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled() && login.findViewById(R.id.pwd).isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(Common1.isLoginForCreater);

        signIn(login, "ad01", "ad123");
        TestSupport.waitForToast("登录成功");
        assertTrue(login.isFinishing());

        newProcess();   // the account stays saved: the next start signs it in without asking
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The silent sign-in runs after start in the background, so both the flag and the user
        // type are polled rather than asserted.
        TestSupport.waitFor("silent sign-in", () -> Common1.isLoginForCreater);
        TestSupport.waitFor("user type", () -> UserLoginInstance.getCreaterUserType() == UserLoginInstance.CREATER);
        next.findViewById(R.id.item).performClick();
        assertEquals("ad01", text(next, R.id.account_creater));
        assertEquals("创意用户", text(next, R.id.userType));

        logoutFromMenu(main, R.id.userCenter);   // after a logout the next start asks again, the password not filled in
        // A fresh MainActivity after the logout: the account entry opens the login screen again,
        // with the saved account name filled in and the password empty.
        MainActivity last = Robolectric.buildActivity(MainActivity.class).setup().get();
        last.findViewById(R.id.account_creater).performClick();
        LoginForCreaterActivity asked = TestSupport.next(last, LoginForCreaterActivity.class);
        assertEquals("ad01", ((EditText) asked.findViewById(R.id.account)).getText().toString());
        assertEquals("", ((EditText) asked.findViewById(R.id.pwd)).getText().toString());
    }
}
