/*
 * Starts the app from the launcher intent the manifest declares rather than from a named class. It
 * grants storage as a user would, lets the guide run out, and checks the main screen it opens. The
 * guide's permission request is answered through the same request code it used. Ten seconds of
 * looper time pass before the started MainActivity is built, and the test then waits for the
 * creative home's progress bar to go.
 */
package com.welvitra.welvitra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.welvitra.welvitra.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the manifest's launcher activity, storage granted as a user grants it, the guide left
 * to run out, then the main screen. Run alone (README) it prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToMainScreenWithFourTabs() throws Exception {
        TestSupport.server();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The component's class name is turned into a Class so that Robolectric can build the
        // launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made on the application before the callback, so that later permission
        // checks agree with the result delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        guide.onRequestPermissionsResult(shadowOf(guide).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // This is simulated looper time, not a real ten-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // next fails unless the guide's last started activity is MainActivity.
        final MainActivity main = TestSupport.next(guide, MainActivity.class);
        final List<String> shown = TestSupport.texts(main.getWindow().getDecorView());
        // The whole list is used as the failure message, so a failing run shows what was on
        // screen.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("创意", "新闻", "发现", "摄影师")));
        TestSupport.waitFor("creative home", () -> main.findViewById(R.id.pb_HM).getVisibility() == View.GONE);
        System.out.println("Main screen: " + TestSupport.texts(main.getWindow().getDecorView()));
    }
}
