/*
 * Covers the side menu's tools. The version check runs by itself at start and again from the menu;
 * the menu also opens the about page and downloads the newer APK to external storage. It further
 * shows the cache size, which is cleaned on request. nextDialog polls ShadowAlertDialog for a
 * showing dialog other than a given one, so the offer made at start and the one asked for from the
 * menu can be told apart. clickText finds buttons by label in views without ids.
 */
package com.welvitra.welvitra.core;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuToolsTest {

    /**
     * before may be null for the first dialog; the wait ends only once the latest dialog differs
     * from it and is showing, since the version check answers after the click.
     */
    private static AlertDialog nextDialog(final AlertDialog before) {
        TestSupport.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutVersionAndNewerVersionDownloadedFromMenu() {
        TestSupport.server();
        // The permission is granted before start so that the download can write to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog atStart = nextDialog(null);   // the start checks by itself and offers 2.0
        assertEquals("发现新版本", shadowOf(atStart).getTitle().toString());
        // Dismissing the start-up offer makes the dialog from the menu check a separate one that
        // nextDialog can tell apart.
        atStart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // 以后再说

        main.findViewById(R.id.item).performClick();
        assertEquals("1.0", text(main, R.id.versionInfo));
        main.findViewById(R.id.aboutMe).performClick();
        AboutMeActivity about = TestSupport.next(main, AboutMeActivity.class);
        assertTrue(TestSupport.texts(about.getWindow().getDecorView()).contains("关于我们"));
        clickText(about.getWindow().getDecorView(), "返回");
        assertTrue(about.isFinishing());

        main.findViewById(R.id.checkNewVersion).performClick();
        AlertDialog offer = nextDialog(atStart);
        assertEquals("2.0\n修复若干问题，提升上传速度。", shadowOf(offer).getMessage().toString());
        assertEquals("下载", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected target under external storage; the success toast must name its absolute
        // path.
        File apk = new File(Environment.getExternalStorageDirectory(), "welvitra/welvitra_2.0.apk");
        TestSupport.waitForToast("已下载到：" + apk.getAbsolutePath());
        // Comparing with the stub server's own file proves the whole APK was written, not just
        // that a file exists.
        assertEquals(new File(AgencyServer.dataDir(), "www/apk/welvitra_2.0.apk").length(), apk.length());
    }

    @Test
    public void cacheSizeShownAsKbOrMbAndCleared() throws IOException {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item).performClick();
        // Cleaning first gives a known zero ("0K") regardless of files left by earlier steps.
        main.findViewById(R.id.clean).performClick();
        assertEquals("0K", text(main, R.id.cache));

        write(new File(main.getCacheDir(), "a"), 12800);                 // 12.5 * 1024
        main.findViewById(R.id.cover).performClick();                  // close and open the menu again
        main.findViewById(R.id.item).performClick();
        // 12800 / 1024 = 12.5, shown with a KB suffix.
        assertEquals("12.5KB", text(main, R.id.cache));

        write(new File(main.getExternalCacheDir(), "b/c"), 1593836 - 12800);   // 1.52 * 1024 * 1024 in all
        main.findViewById(R.id.cover).performClick();
        main.findViewById(R.id.item).performClick();
        // The files add up to 1593836 bytes, and 1593836 / 1048576 ≈ 1.52, shown as "1.52MB": the
        // size counts both cache directories and nested folders.
        assertEquals("1.52MB", text(main, R.id.cache));

        main.findViewById(R.id.clean).performClick();
        assertEquals("0K", text(main, R.id.cache));
        // Clean also empties the external cache, including the nested folder b.
        assertEquals(0, main.getExternalCacheDir().list().length);
    }

    private static void write(File f, int bytes) throws IOException {
        // mkdirs creates the nested folder b when needed; for a file directly in a cache directory
        // the parent already exists.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The bytes are all zero; only the file size matters to the cache display.
            out.write(new byte[bytes]);
        }
    }

    /**
     * Depth-first search that clicks every TextView whose text equals label, not just the first;
     * views that are neither TextViews nor groups are ignored.
     */
    private static void clickText(View root, String label) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) clickText(g.getChildAt(i), label);
        }
    }
}
