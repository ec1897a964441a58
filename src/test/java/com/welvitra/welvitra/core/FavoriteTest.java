/*
 * Tests the favourites reached from the menu. A signed-in user sees the folder list, adds a folder
 * and opens a folder's images. Tapping an image opens the viewer at that image with the whole
 * folder. When signed out, the menu first leads to sign-in. In the folder dialog an empty name
 * leaves the dialog open with no new toast, and a name already in use is refused. Two server
 * failures are then forced: a dropped connection on a folder's contents and a 500 error on the
 * folder list. Each failure override is cleared in a finally block.
 */
package com.welvitra.welvitra.core;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The favourites of the menu's "我的收藏". */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Test
    public void foldersListedAddedAndOpenedIntoTheViewer() {
        MainActivity main = CreativeSteps.home();
        CreativeSteps.signIn(main, "ad01", "ad123");
        final FavoriteActivity favorites = open(main);
        assertTrue(shown(favorites).containsAll(java.util.Arrays.asList("我的收藏", "待选")));

        add(favorites, "风景");
        TestSupport.waitForToast("添加文件夹成功");
        // The list refreshes asynchronously after the add, so the test waits for the new name.
        TestSupport.waitFor("new folder listed", () -> shown(favorites).contains("风景"));

        CreativeSteps.withText(favorites.findViewById(R.id.recyclerView), "我的收藏").performClick();
        final FavoriteContentActivity folder = TestSupport.next(favorites, FavoriteContentActivity.class);
        assertEquals("我的收藏", ((TextView) folder.findViewById(R.id.title)).getText().toString());
        final RecyclerView images = folder.findViewById(R.id.recyclerView);
        // At least three children are needed because the third one is tapped next.
        TestSupport.waitFor("its images", () -> images.getChildCount() >= 3);      // CR0001, CR0007, CR0019
        images.getChildAt(2).performClick();
        Photo1Activity viewer = TestSupport.next(folder, Photo1Activity.class);
        // The viewer opens at the tapped position, index 2.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.vp_PT)).getCurrentItem());
        // The viewer gets every image in the folder, not only the rows on screen.
        assertEquals(images.getAdapter().getItemCount(), viewer.jsonArray.length());
    }

    @Test
    public void signedOutMenuAsksToSignInEmptyNameIgnoredTakenNameRefused() {
        MainActivity main = CreativeSteps.home();
        CreativeSteps.signOut(main);
        // While signed out, the tap opens the sign-in screen; login sends its result back to main.
        main.findViewById(R.id.favorite).performClick();
        CreativeSteps.login(main, "ad01", "ad123");
        FavoriteActivity favorites = open(main);

        Dialog dialog = add(favorites, "");
        assertTrue(dialog.isShowing());
        // The latest toast is still the sign-in one, so the empty name raised no toast of its own.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.tv)).setText("我的收藏");
        dialog.findViewById(R.id.addBtn).performClick();
        // The toast is read right after the click, with no wait.
        assertEquals("我的收藏已存在", ShadowToast.getTextOfLatestToast());
        // A refused name leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancelBtn).performClick();

        AgencyServer.failFor("/user/showCart", 0, "");            // a folder opened as the network drops
        try {
            CreativeSteps.withText(favorites.findViewById(R.id.recyclerView), "待选").performClick();
            FavoriteContentActivity folder = TestSupport.next(favorites, FavoriteContentActivity.class);
            TestSupport.waitForToast("网络连接出错");
            // After the failure the spinner is hidden, not left turning.
            assertEquals(View.GONE, folder.findViewById(R.id.progressBar).getVisibility());
        } finally {
            AgencyServer.answerAgain("/user/showCart");
        }
        AgencyServer.failFor("/user/showCartCategory", 500, "Internal Server Error");   // the list, the server at fault
        try {
            main.findViewById(R.id.favorite).performClick();
            FavoriteActivity failed = TestSupport.next(main, FavoriteActivity.class);
            // A failed folder list gives a different toast text from a failed folder content load.
            TestSupport.waitForToast("网络连接错误");
            assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
        } finally {
            AgencyServer.answerAgain("/user/showCartCategory");
        }
    }

    /** Menu "我的收藏" of a signed-in user: the folder list, once loaded. */
    private static FavoriteActivity open(MainActivity main) {
        main.findViewById(R.id.favorite).performClick();
        final FavoriteActivity favorites = TestSupport.next(main, FavoriteActivity.class);
        // Both tests rely on the folder named "待选" being in the loaded list.
        TestSupport.waitFor("folder list", () -> shown(favorites).contains("待选"));
        return favorites;
    }

    /** "新建", a name, "添加": the dialog. */
    private static Dialog add(FavoriteActivity favorites, String name) {
        // Searches the whole window, because the "新建" button is not inside the list.
        CreativeSteps.withText(favorites.getWindow().getDecorView(), "新建").performClick();
        // dialogWith throws when no shown dialog holds the add button.
        Dialog dialog = CreativeSteps.dialogWith(R.id.addBtn);
        ((TextView) dialog.findViewById(R.id.tv)).setText(name);
        dialog.findViewById(R.id.addBtn).performClick();
        return dialog;
    }

    private static List<String> shown(FavoriteActivity favorites) {
        // Only shown, non-empty TextViews of the list are read.
        return TestSupport.texts(favorites.findViewById(R.id.recyclerView));
    }
}
