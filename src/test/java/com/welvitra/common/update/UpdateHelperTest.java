/*
 * Checks when the about screen's update check reports its outcome, with answers coming from the
 * local server. A check the user asks for with a tap reports both "up to date" and failure by
 * toast. A check run with Common1.autoUpdate set stays silent unless the descriptor is newer.
 * Common1.autoUpdate is static state read by every check, so each section sets it before its
 * calls. After the silent checks, settle waits a fixed time before the test asserts that nothing
 * was shown.
 */
package com.welvitra.common.update;

import android.os.Looper;
import android.widget.TextView;

import com.welvitra.common.Common1;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.cameraman.AboutApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    /**
     * One descriptor that is not newer, one path that answers 404, and one page that is not JSON.
     */
    private static final String NOT_NEWER = "http://photo.example/forapp/apkUpdate.html";
    private static final String MISSING = "http://photo.example/forapp/none.html";   // 404
    private static final String NOT_JSON = "http://photo.example/find/a1.html";

    /**
     * Builds a new helper for each URL, with auto-install off, and starts it; the answer arrives
     * later, so callers must wait afterwards.
     */
    private static void check(AboutApp host, String url) {
        new UpdateHelper.Builder(host).checkUrl(url).isAutoInstall(false).build().check();
    }

    /** Lets the answers of the local server arrive and be handled (about a second). */
    private static void settle() throws InterruptedException {
        // The looper advances 60 × 20 ms = 1.2 s and the thread sleeps 60 × 25 ms = 1.5 s. The
        // sleep lets network threads deliver, and idleFor runs the callbacks they post.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
    }

    @Test
    public void upToDateAndFailureAreToldOnlyWhenAsked() throws InterruptedException {
        TestSupport.server();
        AboutApp about = Robolectric.buildActivity(AboutApp.class).setup().get();
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.curVersion)).getText().toString());
        about.findViewById(R.id.checkNewVersion).performClick();   // asked, descriptor version 1
        TestSupport.waitForToast("当前已是最新版本");
        // An up-to-date answer offers no install dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Reset so that the count below covers only the silent checks.
        ShadowToast.reset();
        Common1.autoUpdate = true;   // the automatic check at start: silent unless newer
        check(about, NOT_NEWER);
        check(about, MISSING);
        check(about, NOT_JSON);
        // Waiting for a condition cannot prove that nothing was shown, so a fixed wait is used
        // here.
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Common1.autoUpdate = false;  // asked: a failed fetch and an unreadable descriptor both say so
        check(about, MISSING);
        TestSupport.waitForToast("检查更新失败");
        // Without this reset the latest toast already reads the failure text, and the next wait
        // would pass at once.
        ShadowToast.reset();
        check(about, NOT_JSON);
        TestSupport.waitForToast("检查更新失败");

        about.findViewById(R.id.backBtn).performClick();
        assertTrue(about.isFinishing());
    }
}
