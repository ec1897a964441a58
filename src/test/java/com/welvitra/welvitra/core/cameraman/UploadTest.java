/*
 * Runs one photographer upload through the real screens under Robolectric. It answers the storage
 * question on the upload tab and builds albums from pictures registered in the test's media store
 * provider. It then picks and previews pictures against the 20-picture cap and passes the
 * not-on-Wi-Fi confirmation and the channel and description checks. Finally it opens the zip that
 * lands in the AgencyServer FTP home and compares its entry names, one picture's byte length and
 * the GBK-decoded XML exactly. MediaStoreProvider, picture and uploadTab prepare the device; tap
 * and confirm drive the UI.
 */
package com.welvitra.welvitra.core.cameraman;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitra.common.DQService;
import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;
import com.welvitra.welvitra.core.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's albums, pictures chosen and previewed, channel, description, the zip by FTP. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The device's media store: the media scanner inserts a row per picture; Tab2_fgm queries them. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Paths in insert order. query ignores URI, projection, selection and sort order and
         * returns every path under the single DATA column.
         */
        private final List<String> paths = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The row URI ends in the 1-based insert count, so the third insert gives a URI ending
            // in /3.
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) cursor.addRow(new Object[]{p});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/*"; }
        @Override public int delete(Uri uri, String s, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] args) { return 0; }
    }

    @Test
    public void photographerUploadsChosenPicturesOfAnAlbum() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // Registering under MediaStore.AUTHORITY makes the app's content-resolver calls on the
        // images table reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The shadow application hands the binder of a DQService actually created here to the
        // app's bindService for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DQService.class),
                Robolectric.buildService(DQService.class).create().get().onBind(null)); // bound as Android binds it
        HomeActivity home = TestSupport.photographerHome(
                Robolectric.buildActivity(MainActivity.class).setup().get(), "zhangsan", "zs123456");

        uploadTab(home, false);                                   // storage denied: no scan
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        uploadTab(home, true);                                    // granted, no picture on the device yet
        TestSupport.waitForToast("没有图片");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Twenty-one camera pictures are made so the cap can be hit. IMG_1 is the only .PNG; after
        // the deselections below it becomes the first picture, which is why the zip's _00 entry
        // alone ends in .PNG.
        for (int i = 0; i < 21; i++) picture(new File(camera, "IMG_" + i + (i == 1 ? ".PNG" : ".jpg")));
        picture(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/s.jpg"));
        uploadTab(home, true);
        RecyclerView albums = home.findViewById(R.id.rv);
        // The album list fills in after an asynchronous scan, so the test waits for two rows
        // instead of reading at once.
        TestSupport.waitFor("albums", () -> albums.getChildCount() == 2);
        assertEquals(Arrays.asList("Camera(21)", "Screenshots(1)"), TestSupport.texts(albums));

        albums.getChildAt(0).performClick();
        SelectPic_uploadActiviy select = TestSupport.next(home, SelectPic_uploadActiviy.class);
        select.findViewById(R.id.okBtn).performClick();           // nothing chosen: upload does nothing
        UploadXMLActivity empty = TestSupport.next(select, UploadXMLActivity.class);
        // The toast count is taken before the click, so any toast at all, not only a particular
        // text, would fail the check.
        int toasts = ShadowToast.shownToastCount();
        empty.findViewById(R.id.uploadBtn).performClick();
        confirm();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(View.GONE, empty.findViewById(R.id.progressBar).getVisibility());
        // Cancel leaves the empty upload screen so that the selection grid is used next.
        empty.findViewById(R.id.cancelBtn).performClick();

        RecyclerView grid = select.findViewById(R.id.rv);
        for (int i = 0; i < 21; i++) tap(grid, i);                // the 21st is refused
        assertEquals("一次最多上传20张图片!", ShadowToast.getTextOfLatestToast());
        // Tapping position 0 again deselects it: the 20 accepted picks minus one give the 19 in
        // the button label.
        tap(grid, 0);
        assertEquals("确定(19)", ((TextView) select.findViewById(R.id.okBtn)).getText().toString());
        select.findViewById(R.id.previewBtn).performClick();
        PrePicActivity preview = TestSupport.next(select, PrePicActivity.class);
        ((ViewPager) preview.findViewById(R.id.vp_PT)).setCurrentItem(1);
        assertEquals("2/19", ((TextView) preview.findViewById(R.id.counterTv)).getText().toString());
        preview.findViewById(R.id.selectedSign).performClick();  // IMG_2 out: 18 left
        preview.findViewById(R.id.okBtn).performClick();
        UploadXMLActivity upload = TestSupport.next(preview, UploadXMLActivity.class);

        EditText description = upload.findViewById(R.id.uploadDescription);
        // The description holds &, < and > so that the XML check can see them escaped.
        description.setText("春&夏<雨>");
        // The first real attempt has no channel yet, so after confirming, the app answers with the
        // select-channel message.
        upload.findViewById(R.id.uploadBtn).performClick();
        confirm();
        assertEquals(app.getString(R.string.msg_select_channel), ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.channelBar).performClick();
        Intent toChannel = shadowOf(upload).getNextStartedActivity();
        // ChannelActivity is built from the intent the upload screen started, and its result is
        // fed back by hand, because Robolectric does not run started activities on its own.
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, toChannel).setup().get();
        channel.findViewById(R.id.guojiBar).performClick();
        assertTrue(channel.isFinishing());
        shadowOf(upload).receiveResult(toChannel, shadowOf(channel).getResultCode(), null);
        assertEquals("国际", ((TextView) upload.findViewById(R.id.channelTv)).getText().toString());
        // cleanBtn empties the description, so with the channel now set the next attempt fails on
        // the missing description instead.
        upload.findViewById(R.id.cleanBtn).performClick();
        upload.findViewById(R.id.uploadBtn).performClick();
        confirm();
        assertEquals(app.getString(R.string.msg_add_description), ShadowToast.getTextOfLatestToast());

        File ftp = new File(AgencyServer.dataDir(), "ftp/zhangsan");
        // Names already in the FTP home are remembered so that the new zip can be told apart from
        // leftovers of earlier runs.
        List<String> before = Arrays.asList(ftp.list());
        // The same EditText is filled again after cleanBtn emptied it.
        description.setText("春&夏<雨>");
        upload.findViewById(R.id.uploadBtn).performClick();
        confirm();
        ProgressBar bar = upload.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Success is shown in a dialog; the wait polls until the latest dialog is showing and its
        // text contains the success message.
        TestSupport.waitFor("上传成功", () -> ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("上传成功"));
        assertEquals(100, bar.getProgress());

        // Only files absent before the upload count, and exactly one must be new.
        File[] zips = ftp.listFiles((d, name) -> !before.contains(name));
        assertEquals(1, zips.length);
        // The zip's name without .zip is the upload id: 16 lowercase hex digits that also prefix
        // every entry and fill story and title in the XML.
        String uuid = zips[0].getName().replace(".zip", "");
        assertTrue(uuid, uuid.matches("[0-9a-f]{16}"));
        List<String> names = new ArrayList<>();
        String xml = null;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zips[0]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Each entry is read fully into memory so it can be checked by size or decoded.
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                names.add(e.getName());
                // GBK is used to decode the XML; it covers gb2312, the encoding the XML
                // declaration names.
                if (e.getName().endsWith(".xml")) xml = bytes.toString("GBK");
                // The test expects the PNG entry to have exactly the byte length of its source
                // file.
                if (e.getName().endsWith("_00.PNG")) assertEquals(new File(camera, "IMG_1.PNG").length(), bytes.size());
            }
        } finally {
            // Deleted in finally, so a failing check still leaves the FTP home as it was.
            zips[0].delete();
        }
        List<String> expected = new ArrayList<>();
        // Eighteen pictures numbered 00 to 17 keep their source extension, so only 00 is .PNG, and
        // the XML comes last. Order matters because the lists are compared with assertEquals.
        for (int i = 0; i < 18; i++) expected.add(String.format("%s_%02d%s", uuid, i, i == 0 ? ".PNG" : ".jpg"));
        expected.add(uuid + ".xml");
        assertEquals(expected, names);
        // The description appears in both article and context with &, < and > escaped, and batch
        // holds the picture count, 18.
        assertEquals("<?xml version=\"1.0\" encoding=\"gb2312\"?><root><story>" + uuid + "</story><title>" + uuid
                + "</title><category>1</category><byline>Zhang San</byline><article>春&amp;夏&lt;雨&gt;</article>"
                + "<context>春&amp;夏&lt;雨&gt;</context><batch>18</batch></root>", xml);
    }

    /** Leaves tab 2 of the photographer's home and comes back; answers the storage question. */
    private static void uploadTab(HomeActivity home, boolean grant) {
        ((View) home.findViewById(R.id.imgItem0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) home.findViewById(R.id.imgItem1).getParent()).performClick();
        // The permission request shows up as a started activity; the wait ends once it is queued.
        TestSupport.waitFor("storage question", () -> shadowOf(home).peekNextStartedActivity() != null);
        // The shadow application's permission state is set before the result is delivered, so a
        // later permission check agrees with the answer passed back.
        if (grant) shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        else shadowOf(home.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The names and results extras use the keys of Android's permission result, so the app
        // sees READ_EXTERNAL_STORAGE with the chosen answer.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** A real small picture on external storage, registered in the media store as the scanner does. */
    private static void picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        String name = file.getName();
        // A 4×4 RGB image is written in the format named by the file's extension, so IMG_1.PNG
        // holds PNG data and the others JPEG.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), name.substring(name.lastIndexOf('.') + 1), file);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Inserting into EXTERNAL_CONTENT_URI reaches MediaStoreProvider, which keeps the path for
        // the app's later query.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static void tap(RecyclerView grid, int position) {
        // RecyclerView only binds cells near the visible area, so the cell is scrolled to first,
        // and the wait lasts until a view holder exists for that position.
        grid.scrollToPosition(position);
        TestSupport.waitFor("cell " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgView).performClick();
    }

    /** "Not on Wi-Fi, upload anyway?": yes. */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the message makes any other dialog on top fail the test instead of being
        // confirmed blindly.
        assertEquals("当前非wifi环境，是否继续上传？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets the next check see the app's reaction to the yes
        // answer.
        TestSupport.waitFor("answer", () -> !dialog.isShowing());
    }
}
