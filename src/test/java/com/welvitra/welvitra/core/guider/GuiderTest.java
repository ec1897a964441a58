/*
 * Covers Guider's start-up. A first run answers the write-storage question and shows the launch
 * image with a short countdown while the guide images download into external storage. A second
 * run, already granted, pages through the three downloaded images. A denied answer goes straight
 * to MainActivity. launch answers the question, and assertOpensMain checks the hand-off.
 */
package com.welvitra.welvitra.core.guider;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuiderTest {

    /** The user's answer to the storage question Guider asks at start. */
    private static Guider launch(int answer) {
        Guider g = Robolectric.buildActivity(Guider.class).setup().get();
        // The request Robolectric recorded supplies the request code and permission names to hand
        // back to onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest asked = shadowOf(g).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Only a grant changes the shadow application's permissions; for a denial nothing is set
        // and the result array alone says no.
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calling the callback directly takes the place of the system dialog's answer.
        g.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
        return g;
    }

    private static void assertOpensMain(Guider g) {
        // The next started intent must target MainActivity, and Guider must be finishing so it
        // does not stay on the back stack.
        Intent next = shadowOf(g).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(g.isFinishing());
    }

    @Test
    public void secondLaunchShowsDownloadedGuideAndSkipOpensMain() {
        TestSupport.server();
        Guider first = launch(PackageManager.PERMISSION_GRANTED);
        // nothing downloaded yet: launchimg, one dot, 2 seconds
        assertEquals("跳转 2", ((Button) first.findViewById(R.id.btn)).getText().toString());
        assertEquals(1, ((LinearLayout) first.findViewById(R.id.pointbg)).getChildCount());
        final File guid = new File(Environment.getExternalStorageDirectory(), "welvitra/guid");
        final File served = new File(AgencyServer.dataDir(), "www/img");
        // The wait passes once each guide file has the byte length of the served image it comes
        // from: 1.jpg matches c4.jpg, 2.jpg matches c5.jpg and 3.jpg matches c6.jpg, as the i + 3
        // gives.
        TestSupport.waitFor("three guide images", () -> {
            for (int i = 1; i <= 3; i++)   // /crtv/cover lists c4, c5, c6
                if (new File(guid, i + ".jpg").length() != new File(served, "c" + (i + 3) + ".jpg").length()) return false;
            return true;
        });

        Guider second = Robolectric.buildActivity(Guider.class).setup().get();   // granted now: no question
        assertEquals(null, shadowOf(second).getLastRequestedPermission());
        assertEquals("跳转 6", ((Button) second.findViewById(R.id.btn)).getText().toString());
        final ViewPager pages = second.findViewById(R.id.vp);
        assertEquals(3, pages.getAdapter().getCount());
        LinearLayout dots = second.findViewById(R.id.pointbg);
        assertEquals(3, dots.getChildCount());
        // Three downloaded images give three pages and three dots: the first dot is drawn from
        // point1 and the other two from point2.
        int[] want = {R.drawable.point1, R.drawable.point2, R.drawable.point2};
        for (int i = 0; i < 3; i++) {
            ImageView dot = (ImageView) ((RelativeLayout) dots.getChildAt(i)).getChildAt(0);
            assertEquals(want[i], shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        // The countdown is live, so the label must drop from 6 to 5 before the skip is pressed.
        TestSupport.waitFor("countdown", () -> "跳转 5".equals(((Button) second.findViewById(R.id.btn)).getText().toString()));
        // The first page's image loads asynchronously, so its drawable is awaited before skipping.
        TestSupport.waitFor("first guide image drawn", () -> ((ImageView) pages.getChildAt(0)).getDrawable() != null);
        second.findViewById(R.id.btn).performClick();
        assertOpensMain(second);
    }

    @Test
    public void deniedStorageGoesStraightToMain() {
        TestSupport.server();
        Guider g = launch(PackageManager.PERMISSION_DENIED);
        assertEquals(null, ((ViewPager) g.findViewById(R.id.vp)).getAdapter());   // no guide, no countdown
        assertOpensMain(g);
    }
}
