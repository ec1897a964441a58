/*
 * Opens tab 2 of MainActivity, checks its four cards and the first card's texts, and checks that a
 * pull refresh keeps four cards. A tap on the second card is counted by the server and opens the
 * article in a WebView. The share button stays hidden until the page reports it has finished.
 * Share hands a send intent, inside a chooser, the article's title, summary and address. Back
 * removes the WebView and shows the cards again.
 */
package com.welvitra.welvitra.core;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welvitra.welvitra.R;
import com.welvitra.welvitra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.AgencyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover cards, a tap that is logged and opens the article, share, back. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Test
    public void cardOpensLoggedArticleToShare() {
        TestSupport.server();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabBar2).performClick();
        // The list is filled asynchronously, so the test waits for it to exist and to have
        // children.
        TestSupport.waitFor("cards", () -> main.findViewById(R.id.rlv_FD) != null
                && ((RecyclerView) main.findViewById(R.id.rlv_FD)).getChildCount() > 0);
        final RecyclerView cards = main.findViewById(R.id.rlv_FD);
        assertEquals(4, cards.getAdapter().getItemCount());
        // texts returns shown texts in layout order: the title, then the summary.
        assertEquals(Arrays.asList("镜头里的长城", "摄影师十年记录长城四季。"), TestSupport.texts(cards.getChildAt(0)));
        TestSupport.waitFor("card image", () -> ((ImageView) cards.getChildAt(0).findViewById(R.id.pic_FD)).getDrawable() != null);
        final SwipeRefreshLayout pull = main.findViewById(R.id.pullToRefresh);
        TestSupport.pullToRefresh(pull);
        TestSupport.waitFor("refreshed", () -> !pull.isRefreshing());
        assertEquals(4, cards.getAdapter().getItemCount());

        // The count is read before the tap, so the wait compares against this tap alone and not
        // against an absolute number.
        final int taps = AgencyServer.clickCount();
        cards.getChildAt(1).performClick();
        TestSupport.waitFor("click logged", () -> AgencyServer.clickCount() == taps + 1);
        assertTrue(AgencyServer.clicks().containsKey("http://m.imagehub.example/find/a2.html"));
        TestSupport.waitFor("article", () -> main.findViewById(R.id.webView) != null);
        WebView page = main.findViewById(R.id.webView);
        assertEquals("http://m.imagehub.example/find/a2.html", shadowOf(page).getLastLoadedUrl());
        // a link tapped in the article (or a redirect): the WebView is let go on to it
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.imagehub.example/find/a3.html"));
        // Share stays hidden while the page is still loading.
        assertFalse(main.findViewById(R.id.btnShare).isShown());
        // The shadow WebView loads nothing, so the finish callback is invoked by hand.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());   // as the engine reports it
        assertTrue(main.findViewById(R.id.btnShare).isShown());

        main.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT carries the actual send intent.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("夜景拍摄技巧", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the summary, a space, then the article address.
        assertEquals("三脚架、长曝光与白平衡。 http://m.imagehub.example/find/a2.html", send.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.backToFD).performClick();
        // Both conditions are checked: the WebView is gone and the card list is back.
        TestSupport.waitFor("cards again", () -> main.findViewById(R.id.webView) == null && main.findViewById(R.id.rlv_FD) != null);
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.rlv_FD)).getAdapter().getItemCount());
    }
}
