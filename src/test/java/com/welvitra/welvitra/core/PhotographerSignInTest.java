/*
 * One test walks the photographer sign-in form on MainActivity's third tab. It covers empty
 * fields, a server error, a wrong password, and then a success that opens HomeActivity.
 * HomeActivity's result code 20, handed back to MainActivity, resets the main screen's first tab
 * item. A later tap on tab 3 then starts HomeActivity straight away.
 */
package com.welvitra.welvitra.core;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.cameraman.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Photographer sign-in on tab 3 of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhotographerSignInTest {

    @Test
    public void signInOpensHomeAndLaterTapsGoStraightThere() {
        TestSupport.server();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.photographerSignedOut(main);
        TextView account = main.findViewById(R.id.account), pwd = main.findViewById(R.id.pwd);

        account.setText("");
        pwd.setText("zs123456");
        main.findViewById(R.id.loginBtn).performClick();
        // An empty account is refused before any request, so the toast is read at once without
        // waiting.
        assertEquals("请输入账号或密码！", ShadowToast.getTextOfLatestToast());

        account.setText("zhangsan");
        pwd.setText("zs000000");
        // An HTTP 500 from the login path must give the network-error toast. The finally block
        // then restores the path.
        AgencyServer.failFor("/user/login", 500, "Internal Server Error");
        try {
            main.findViewById(R.id.loginBtn).performClick();
            TestSupport.waitForToast("网络连接出错！");
        } finally {
            AgencyServer.answerAgain("/user/login");
        }
        // With the stub restored, the same wrong password reaches the server and is refused, and
        // no activity starts.
        main.findViewById(R.id.loginBtn).performClick();
        TestSupport.waitForToast("密码错误或账号未激活！");
        assertNull(shadowOf(main).getNextStartedActivity());

        pwd.setText("zs123456");
        main.findViewById(R.id.loginBtn).performClick();
        TestSupport.waitFor("HomeActivity", () -> shadowOf(main).peekNextStartedActivity() != null);
        // peek leaves the intent in place, so it can be handed back as the request in
        // receiveResult, while next() takes it to build HomeActivity.
        Intent request = shadowOf(main).peekNextStartedActivity();
        HomeActivity home = TestSupport.next(main, HomeActivity.class);

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back in HomeActivity ends it with result code 20.
        assertEquals(20, shadowOf(home).getResultCode());
        shadowOf(main).receiveResult(request, 20, null);
        // Receiving result 20 colours the first tab label 0xFF1E90FF.
        assertEquals(0xFF1E90FF, ((TextView) main.findViewById(R.id.tvItem0)).getCurrentTextColor());

        // Now that the user is signed in, tab 3 starts HomeActivity without showing the form.
        main.findViewById(R.id.tabBar3).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
