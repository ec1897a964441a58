/*
 * Drives DQService end to end against a test FTP server with three uploads: one with the right
 * account, one with a wrong password, and one cancelled while its source is a named pipe that is
 * still being written. A local broadcast receiver collects the codes and progress values, and the
 * test waits on those lists before it checks the stored file and the notifications.
 */
package com.welvitra.common;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welvitra.welvitra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.AgencyServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** DQService's rules: the zip named by SPUtils goes by FTP with the signed-in account; SUCCESS, ERROR, CANCEL. */
@RunWith(RobolectricTestRunner.class)
public class DQServiceTest {
    /**
     * Result codes in arrival order, one per finished upload.
     */
    private final List<String> codes = new ArrayList<>();
    private final List<Double> progress = new ArrayList<>();

    @Test
    public void uploadReportsSuccessRefusedLoginAndCancel() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Result broadcasts carry "code" and progress broadcasts do not, which matches how
                // DQService fills its intents.
                if (intent.hasExtra("code")) codes.add(intent.getStringExtra("code"));
                else progress.add(intent.getDoubleExtra("progress", -1));
            }
        }, new IntentFilter("com.welvitra.UPLOAD_PROGRESS"));
        // Calls onBind directly to get the binder, with no bound connection in between.
        DQService.MyBinder binder = (DQService.MyBinder) Robolectric.buildService(DQService.class).create().get()
                .onBind(new Intent(app, DQService.class));
        File home = new File(AgencyServer.dataDir(), "ftp/lisi");
        File zip = new File(app.getFilesDir(), "dqservicetest.zip");
        byte[] content = new byte[100000];
        // The bytes cycle through 0..255, so an upload that is reordered or shifted fails the
        // array comparison.
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        Files.write(zip.toPath(), content);
        SPUtils.put(app, "upload_zip", zip.getAbsolutePath());

        try {
            account("lisi", "ls123456");                      // the account the sign-in saved
            binder.upload();
            TestSupport.waitFor("SUCCESS", () -> codes.contains("SUCCESS"));
            assertArrayEquals(content, Files.readAllBytes(new File(home, zip.getName()).toPath()));
            // The last report must be exactly sent/total, 100000 of 100000.
            assertEquals(1.0, progress.get(progress.size() - 1), 0);
            // 100000 bytes give reports at 32768, 65536, 98304 and 100000, hence four.
            assertEquals(4, progress.size());                 // one report per 32 KiB sent

            // Removed first, so the absence check below shows that the refused login wrote
            // nothing.
            new File(home, zip.getName()).delete();
            account("lisi", "wrong");                         // login refused
            binder.upload();
            TestSupport.waitFor("ERROR", () -> codes.contains("ERROR"));
            assertFalse(new File(home, zip.getName()).exists());

            // a zip that is still being written: cancel while the upload waits for the rest
            File pipe = new File(app.getFilesDir(), "dqservicetest-pipe.zip");
            // A FIFO lets the test decide when data reaches the uploader; this needs a system that
            // has mkfifo.
            new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
            SPUtils.put(app, "upload_zip", pipe.getAbsolutePath());
            account("lisi", "ls123456");
            // Cleared so that the wait below sees only this upload's first report.
            progress.clear();
            // On Linux, opening the FIFO read-write does not block while no reader is open, and
            // keeping it open stops the uploader from reaching the end of the data.
            try (RandomAccessFile writer = new RandomAccessFile(pipe, "rw")) {
                writer.write(content, 0, 1000);
                binder.upload();
                TestSupport.waitFor("first part sent", () -> !progress.isEmpty());
                NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                binder.setNotify(true);                       // upload screen stopped: progress in the status bar
                // setNotify(true) during an upload shows the progress notification at once.
                assertEquals(1, shadowOf(notes).size());
                binder.setNotify(false);
                assertEquals(0, shadowOf(notes).size());
                // The writer closes only after this call, so the upload is still waiting for data
                // when the cancel is asked.
                binder.cancleUpload();
            }
            TestSupport.waitFor("CANCEL", () -> codes.contains("CANCEL"));
            // One code per upload: SUCCESS, ERROR and CANCEL, with nothing extra.
            assertEquals(3, codes.size());
        } finally {
            new File(home, zip.getName()).delete();
            new File(home, "dqservicetest-pipe.zip").delete();
        }
    }

    /**
     * commit writes before it returns, so the next upload() reads these values.
     */
    private static void account(String user, String pwd) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CREATER_DFIC", Context.MODE_PRIVATE).edit()
                .putString("UserName", user).putString("PassWord", pwd).commit();
    }
}
