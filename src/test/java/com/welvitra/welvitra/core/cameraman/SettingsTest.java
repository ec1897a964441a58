/*
 * Drives the settings tab of a signed-in photographer's home screen under Robolectric, after
 * TestSupport.server(). It covers the Wi-Fi-only checkbox, the two contact rows that open and act,
 * and the about screen's version check. It then clears the stored account and logs out back to the
 * login button. A freshly built MainActivity at the end must show empty account and password
 * fields.
 */
package com.welvitra.welvitra.core.cameraman;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, tab 4 of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Tabs are found by their view tag inside tab_bg. Idling the main looper runs whatever the
     * click queued, so the new tab's views exist before the caller looks them up.
     */
    private static void tab(HomeActivity home, String tag) {
        home.findViewById(R.id.tab_bg).findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsKeepWifiRowsClearAboutAndLogout() {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = TestSupport.photographerHome(main, "zhangsan", "zs123456");
        tab(home, "4");
        CheckBox wifi = home.findViewById(R.id.onlyWifi);
        assertTrue(wifi.isChecked());
        wifi.performClick();
        // The checkbox is looked up again after leaving tab 4 and coming back, so the unchecked
        // state must have been kept rather than merely left on the old view.
        tab(home, "1");
        tab(home, "4");
        assertFalse(((CheckBox) home.findViewById(R.id.onlyWifi)).isChecked());

        // qq_ toggles its row: the first click shows the row with the open arrow drawable, and the
        // second click hides it again.
        home.findViewById(R.id.qq_).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.qq).getVisibility());
        assertEquals(R.drawable.open,
                shadowOf(((ImageView) home.findViewById(R.id.qqImg)).getDrawable()).getCreatedFromResId());
        // The test installs nothing for this contact, so tapping the row only shows the
        // not-installed toast.
        home.findViewById(R.id.qq).performClick();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.qq_).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.qq).getVisibility());
        home.findViewById(R.id.phone_).performClick();
        // The call permission is granted after the row opens and before it is tapped, so the tap
        // is expected to start the ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.phone).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02155550100", call.getDataString());
        home.findViewById(R.id.phone_).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.phone).getVisibility());

        // The about screen is a new activity. Its version check answers asynchronously, so the
        // toast is awaited rather than read at once.
        home.findViewById(R.id.aboutApp).performClick();
        AboutApp about = TestSupport.next(home, AboutApp.class);
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.curVersion)).getText().toString());
        about.findViewById(R.id.checkNewVersion).performClick();
        TestSupport.waitForToast("当前已是最新版本");

        // Clearing the account info comes before logout, which is why the restarted MainActivity
        // later finds nothing to fill in.
        home.findViewById(R.id.clean).performClick();
        assertEquals("帐号信息已清除", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.logout).performClick();
        assertTrue(home.isFinishing());
        // Robolectric does not pass results between activities by itself, so HomeActivity's result
        // code is handed to MainActivity by hand, as if MainActivity had started it for a result.
        shadowOf(main).receiveResult(new Intent(main, HomeActivity.class), shadowOf(home).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.loginBtn).isShown());

        // A new MainActivity reads the stored state from scratch; tabBar3 leads to the account and
        // password fields that must now be empty.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        restarted.findViewById(R.id.tabBar3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) restarted.findViewById(R.id.account)).getText().toString());
        assertEquals("", ((TextView) restarted.findViewById(R.id.pwd)).getText().toString());
    }
}
